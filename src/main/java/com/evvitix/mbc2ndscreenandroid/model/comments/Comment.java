/*
 * Turns a parsed JSON comment into a display model that holds its id, id hash, text, timestamp,
 * sender name and avatar URL, and its replies. The constructor converts each non-null JSON reply
 * into a Reply. The getters read from the state built there, and addReply later grows the same
 * reply list. A null source gives an empty comment rather than an exception.
 */
package com.evvitix.mbc2ndscreenandroid.model.comments;

import com.evvitix.mbc2ndscreenandroid.model.json.comment.Sender;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Comment.class);

    private String mId;
    private long mIdHashCode;
    private ArrayList<Reply> mReplies;
    private String mText;
    private Long mTime;
    private String mUserAvatarUrl;
    private String mUserName;

    public Comment(com.evvitix.mbc2ndscreenandroid.model.json.comment.Comment jsonComment) {
        if (jsonComment == null) {
            // In this branch mId is never assigned, so getId() returns null while text and user
            // name are empty strings.
            mIdHashCode = 0;
            mReplies = new ArrayList<Reply>();
            mText = "";
            mTime = null;
            mUserAvatarUrl = null;
            mUserName = "";

        } else {
            // set comment id and text
            mId = jsonComment.getId();
            mIdHashCode = jsonComment.getIdHashCode();
            // The reported reply count is only a capacity hint; null entries are skipped below, so
            // getRepliesCount() can end up smaller than it.
            mReplies = new ArrayList<Reply>(jsonComment.getRepliesCount());
            List<com.evvitix.mbc2ndscreenandroid.model.json.comment.Reply> jsonReplies = jsonComment
                    .getReplies();
            if (jsonReplies != null) {
                for (com.evvitix.mbc2ndscreenandroid.model.json.comment.Reply jsonReply : jsonReplies) {
                    if (jsonReply != null) {
                        mReplies.add(new Reply(jsonReply));
                    }
                }
            }
            mText = jsonComment.getText();
            // set timestamp
            mTime = jsonComment.getTimestamp();
            // user details
            Sender sender = jsonComment.getSender();
            // A missing sender gives the same defaults as a null comment: an empty name and a null
            // avatar URL.
            if (sender == null) {
                mUserAvatarUrl = null;
                mUserName = "";
            } else {
                mUserAvatarUrl = sender.getUserAvatarUrl();
                mUserName = sender.getUserName();
            }
        }
    }

    public String getId() {
        return mId;
    }

    public long getIdHashCode() {
        return mIdHashCode;
    }

    public int getRepliesCount() {
        return mReplies.size();
    }

    /**
     * The index must lie in 0..getRepliesCount()-1, otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public Reply getReply(int index) {
        return mReplies.get(index);
    }

    public String getText() {
        return mText;
    }

    public Long getTime() {
        return mTime;
    }

    public String getUserAvatarUrl() {
        return mUserAvatarUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * The reply goes to index 0, so a newly added reply comes before all replies loaded from JSON.
     * Null is ignored, which leaves the count unchanged.
     */
    public void addReply(Reply reply) {
        if (reply != null) {
            mReplies.add(0, reply);
        }
    }

}
