/*
 * Builds one page of Comment models from a GetComments response. It keeps the page number and the
 * has-more flag, which tell the caller whether to request another page. A null response, or one
 * whose isValid() is false, gives an empty list, page 0 and no more comments.
 */
package com.evvitix.mbc2ndscreenandroid.model.comments;

import com.evvitix.mbc2ndscreenandroid.model.json.comment.GetComments;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Comments {
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Comments.class);

    private ArrayList<Comment> mComments;
    private boolean mHasMoreComments;
    private int mPage;

    public Comments(GetComments jsonComments) {
        if (jsonComments == null || !jsonComments.isValid()) {
            mComments = new ArrayList<Comment>();
            mHasMoreComments = false;
            mPage = 0;
        } else {
            // These flags are copied before the list is built, so they come from the response even
            // when it holds no comments.
            mHasMoreComments = jsonComments.hasMore();
            mPage = jsonComments.getPage();
            if (jsonComments.hasComments()) {
                List<com.evvitix.mbc2ndscreenandroid.model.json.comment.Comment> comments = jsonComments
                        .getComments();
                if (comments != null) {
                    // The capacity is the raw list size, but null entries are skipped, so the
                    // result can hold fewer comments. For example, a list of [c1, null, c2] gives
                    // 2.
                    mComments = new ArrayList<Comment>(comments.size());
                    for (com.evvitix.mbc2ndscreenandroid.model.json.comment.Comment jsonComment : comments) {
                        if (jsonComment != null) {
                            mComments.add(new Comment(jsonComment));
                        }
                    }
                }
            } else {
                mComments = new ArrayList<Comment>();
            }
        }
    }

    public int getPage() {
        return mPage;
    }

    /**
     * Returns the internal list itself, so any change the caller makes to it changes this object.
     */
    public ArrayList<Comment> getComments() {
        return mComments;
    }

    public boolean hasMoreComments() {
        return mHasMoreComments;
    }

}
