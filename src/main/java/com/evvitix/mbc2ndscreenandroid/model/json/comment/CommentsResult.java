/*
 * Holds the results block of a comments response as decoded by Gson, with counts, paging markers
 * and the comment list; GetComments wraps it and forwards its checks.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.comment;

import com.google.gson.annotations.SerializedName;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.List;

public class CommentsResult {

    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(CommentsResult.class);
    
    @SerializedName("callId")
    private String mCallId; 
    @SerializedName("commentCount")
    private Integer mCommentsCount; 
    @SerializedName("threadCount")
    private Integer mThreadCount; 
    @SerializedName("errorCode")
    private Integer mErrorCode; 
    @SerializedName("statusCode")
    private Integer mStatusCode; 
    @SerializedName("statusReason")
    private String mStatusReason; 
    @SerializedName("next")
    private String mNext; 
    @SerializedName("nextTS")
    private Long mNextTS; 
    @SerializedName("hasMore")
    private Boolean mHasMore; 
    @SerializedName("comments")
    private List<Comment> mComments; 
    
    
    public CommentsResult() {
    }


    /**
     * Goes by the reported commentCount rather than the list, so a missing or zero count reads as
     * no comments even when a list is present.
     */
    public boolean hasComments() {
        return mCommentsCount != null && mCommentsCount > 0;
    }


    /**
     * A missing hasMore key counts as false.
     */
    public boolean hasMore() {
        return mHasMore != null && mHasMore;
    }


    public List<Comment> getComments() {
        return mComments;
    }
}
