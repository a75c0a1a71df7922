/*
 * Accumulates pages of popular items into one list, tracking the highest page loaded and whether
 * another page may follow.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.populars.Populars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopularsModel {

    // =============================== Private Members ===============================
    private int mLastPage = 0;
    List<Populars> mPopulars = new ArrayList<Populars>();

    private boolean hasMore = true;

    // =============================== Public Methods ===============================
    public PopularsModel(List<Populars> populars) {
        // Copies the first page's items, and a non-empty list counts as page 1.
        mPopulars = new ArrayList<Populars>(populars);
        mLastPage = mPopulars.size() > 0 ? 1 : 0;
    }

    public int getLastPage() {
        return mLastPage;
    }

    /**
     * Only a non-empty page numbered above the last one is added, so repeated or out-of-order
     * pages are ignored. hasMore becomes false only for an empty, non-null array; a null array
     * leaves it true.
     */
    public void append(Populars[] popular, int page) {
        if (page > mLastPage && popular != null && popular.length > 0) {
            mLastPage = page;
            mPopulars.addAll(Arrays.asList(popular));
        }
        hasMore = true;
        if (popular != null && popular.length == 0) {
            hasMore = false;
        }
    }

    public List<Populars> getPopulars() {
        return mPopulars;
    }

    public boolean isEmpty() {
        return mPopulars.isEmpty();
    }

    public boolean hasMore() {
        return hasMore;
    }
}
