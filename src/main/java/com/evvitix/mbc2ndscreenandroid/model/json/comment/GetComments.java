/*
 * Top-level comments response decoded by Gson; its methods delegate to the nested CommentsResult
 * and treat a missing results block as empty.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.comment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for get comments
 * 
 */
@SuppressWarnings("unused")
public class GetComments {

    @SerializedName("UID")
    private String mUID; 
    @SerializedName("errorCode")
    private Integer mErrorCode; 
    @SerializedName("results")
    private CommentsResult mCommentsResult; 
    @SerializedName("page")
    private Integer mPage; 

    public GetComments() {

    }


    /**
     * Only an explicit errorCode of 0 is valid, so a missing code also fails.
     */
    public boolean isValid() {
        return mErrorCode != null && mErrorCode == 0;
    }


    public boolean hasMore() {
        return mCommentsResult != null && mCommentsResult.hasMore();
    }

    
    /**
     * A missing page reads as 0.
     */
    public int getPage() {
        return mPage == null ? 0 : mPage;
    }


    public boolean hasComments() {
        return mCommentsResult != null && mCommentsResult.hasComments();
    }


    /**
     * Returns null when either the results block or its list is absent.
     */
    public List<Comment> getComments() {
        return mCommentsResult == null ? null : mCommentsResult.getComments();
    }
}
