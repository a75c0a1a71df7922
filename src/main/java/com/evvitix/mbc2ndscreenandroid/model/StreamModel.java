/*
 * Holds one paged stream of entries, built from StreamResult pages through reset and append, as an
 * ordered list for display and an id-keyed map for lookup. mLastPage and mIsLastPage track paging,
 * and mIsValid marks whether content is loaded. A synchronized counter tracks in-flight loaders.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StreamModel {

    private int mLoadersCount = 0;
    private int mLastPage = 0;
    private boolean mIsValid;
    private boolean mIsLastPage;

    private List<StreamEntryModel> mStreamEntryList = new ArrayList<StreamEntryModel>();
    /**
     * Keyed by entry id; a duplicate id replaces the map entry while the list keeps both entries.
     */
    private HashMap<String, StreamEntryModel> mStreamEntryMap = new HashMap<String, StreamEntryModel>();

    public StreamModel() {
    }

    public StreamModel(List<StreamResult> streamEntries, DataModel dm) {
        reset(streamEntries, dm);
    }

    public StreamEntryModel getStreamEntry(String id) {
        return mStreamEntryMap.get(id);
    }

    public List<StreamEntryModel> getStreamEntries() {
        return mStreamEntryList;
    }

    public boolean isIsValid() {
        return mIsValid;
    }

    public int getLastPage() {
        return mLastPage;
    }

    /**
     * Starts over at page 1. A null list means nothing was loaded, so mLastPage becomes 0 and
     * mIsLastPage is set to true.
     */
    public void reset(List<StreamResult> streamEntries, DataModel dm) {
        mIsValid = true;
        mStreamEntryList.clear();
        mStreamEntryMap.clear();
        if (streamEntries == null) {
            mIsLastPage = true;
            mLastPage = 0;
        } else {
            mIsLastPage = false;
            mLastPage = 1;
            for (StreamResult sr : streamEntries) {
                if (sr != null) {
                    StreamEntryModel streamEntryModel = new StreamEntryModel(sr, dm);
                    mStreamEntryList.add(streamEntryModel);
                    mStreamEntryMap.put(streamEntryModel.getId(), streamEntryModel);
                }
            }
        }
    }

    /**
     * Adds a page only if it is newer than the last one. After reset, append with page 2 adds
     * entries and sets mLastPage to 2, and a repeated page 2 is ignored. mIsLastPage still follows
     * whether the list is null, even when the page is ignored.
     */
    public void append(List<StreamResult> streamEntries, int page, DataModel dm) {
        mIsValid = true;
        mIsLastPage = (streamEntries == null);
        if (page > mLastPage && streamEntries != null) {
            mLastPage = page;
            for (StreamResult sr : streamEntries) {
                if (sr != null) {
                    StreamEntryModel streamEntryModel = new StreamEntryModel(sr, dm);
                    mStreamEntryList.add(streamEntryModel);
                    mStreamEntryMap.put(streamEntryModel.getId(), streamEntryModel);
                }
            }
        }
    }

    /**
     * Marks the model invalid but leaves mLastPage and mIsLastPage as they are.
     */
    public void clear() {
        mIsValid = false;
        mStreamEntryList.clear();
        mStreamEntryMap.clear();
    }

    /**
     * Counts concurrent loaders under the object's monitor. finishLoading stops at zero, so an
     * unmatched finish call leaves the count at zero.
     */
    public void startLoading() {
        synchronized (this) {
            mLoadersCount++;
        }
    }

    public void finishLoading() {
        synchronized (this) {
            if (mLoadersCount > 0) {
                mLoadersCount--;
            }
        }
    }

    public boolean isLoading() {
        synchronized (this) {
            return mLoadersCount != 0;
        }
    }

    public boolean isLastPage() {
        return mIsLastPage;
    }
}
