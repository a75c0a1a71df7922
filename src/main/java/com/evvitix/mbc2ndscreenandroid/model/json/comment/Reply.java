/*
 * Holds one reply under a comment, decoded by Gson from the keys named in SerializedName; it
 * reuses the comment key names such as ID and commentText and the same Sender type.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.comment;

import com.google.gson.annotations.SerializedName;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

/**
 * Model for reply
 * 
 */

@SuppressWarnings("unused")
public class Reply {
    
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Reply.class);
    
    @SerializedName("ID")
    private String mId; 
    @SerializedName("threadID")
    private String mThreadId; 
    @SerializedName("posVotes")
    private Integer mPositiveVotes; 
    @SerializedName("commentText")
    private String mText;
    @SerializedName("sender")
    private Sender mSender;
    @SerializedName("timestamp")
    private Long mTimestamp; 
    
    
    public Reply() {
    }

    
    public String getText() {
        return mText;
    }


    public Sender getSender() {
        return mSender;
    }


    /**
     * Same rule as on Comment: an absent ID gives 0, so replies without IDs share a hash value.
     */
    public int getIdHashCode() {
        return mId == null ? 0 : mId.hashCode();
    }


    public Long getTimestamp() {
        return mTimestamp;
    }
}
