/*
 * Holds one comment that Gson decodes from JSON. The JSON keys map onto the m-prefixed fields
 * through SerializedName, and the sender and any replies become nested Sender and Reply objects.
 * Readers use the getters, and the null-safe helpers give counts and hash values without first
 * checking for absent keys.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.comment;

import com.google.gson.annotations.SerializedName;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Model for comment
 * 
 */
@SuppressWarnings("unused")
public class Comment {

    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Comment.class);

    public final static String POST_PROVIDER_FACEBOOK = "facebook";
    public final static String POST_PROVIDER_TWITTER = "twitter";

    public final static String STATUS_PUBLISHED = "published";
    
    @SerializedName("ID")
    private String mId; 
    @SerializedName("streamId")
    private String mStreamId; 
    @SerializedName("commentText")
    private String mText; 
    /**
     * Numeric fields are boxed, so a key missing from the JSON stays null instead of becoming
     * zero.
     */
    @SerializedName("posVotes")
    private Integer mPositiveVotes; 
    @SerializedName("TotalVotes")
    private Integer mTotalVotes; 
    @SerializedName("sender")
    private Sender mSender; 
    @SerializedName("replies")
    private List<Reply> mReplies; 
    @SerializedName("timestamp")
    private Long mTimestamp; 
    @SerializedName("threadTimestamp")
    private Long mThreadTimestamp; 
    @SerializedName("threadID")
    private String mThreadId; 
    @SerializedName("status")
    private String mStatus; 
    @SerializedName("providerPostIDs")
    private Map<String, String> mProviderPostIds; 
    @SerializedName("flagCount")
    private Integer mFlagCount;
    
    public Comment() {
    }

    public String getId() {
        return mId;
    }
    
    /**
     * A missing ID yields 0, so every comment without an ID shares that hash value.
     */
    public int getIdHashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
    
    /**
     * Returns 0 when the replies key was absent, while getReplies returns null in that same case.
     */
    public int getRepliesCount() {
        return mReplies == null ? 0 : mReplies.size();
    }
    
    public Sender getSender() {
        return mSender;
    }

    public String getText() {
        return mText;
    }

    public List<Reply> getReplies() {
        return mReplies;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }
}
