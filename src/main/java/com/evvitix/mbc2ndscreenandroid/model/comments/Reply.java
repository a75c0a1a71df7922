/*
 * Models one reply, built either from a parsed JSON reply or locally from text the user just
 * typed. A locally built reply gets a random id hash, the current user's profile name and photo,
 * and the current time. This lets a caller add it to a Comment before any server copy exists.
 */
package com.evvitix.mbc2ndscreenandroid.model.comments;

import android.content.Context;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.json.comment.Sender;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.Random;

public class Reply {
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Reply.class);

    /**
     * One shared generator supplies the temporary id hashes. Two values can collide, because
     * nothing checks them for uniqueness.
     */
    private static final Random TMP_REPLY_ID_GENERATOR = new Random();

    private long mIdHashCode;
    private String mText;
    private Long mTime;
    private String mUserAvatarUrl;
    private String mUserName;

    public Reply(com.evvitix.mbc2ndscreenandroid.model.json.comment.Reply jsonReply) {
        if (jsonReply == null) {
            mIdHashCode = 0;
            mText = "";
            mTime = null;
            // Unlike Comment, a null source here sets the avatar URL to an empty string instead of
            // null.
            mUserAvatarUrl = "";
            mUserName = "";
        } else {
            mIdHashCode = jsonReply.getIdHashCode();
            // set reply text
            mText = jsonReply.getText();
            // set timestamp
            mTime = jsonReply.getTimestamp();

            Sender sender = jsonReply.getSender();
            // When the sender is null, mUserName and mUserAvatarUrl stay at their default null,
            // not the empty strings used for a null reply.
            if (sender != null) {
                mUserName = sender.getUserName();
                mUserAvatarUrl = sender.getUserAvatarUrl();
            }
        }
    }

    /**
     * The context must give a data model with a non-null user profile, otherwise the profile
     * lookups throw.
     */
    public Reply(Context ctx, String replyText) {
        mIdHashCode = TMP_REPLY_ID_GENERATOR.nextLong();
        mText = replyText;
        UserProfileModel profileData = AppUtil
                .getDataModel(ctx).getUserProfile();
        mUserName = profileData.getUserName();
        mUserAvatarUrl = profileData.getPhotoURL();
        // This is the wall-clock time in milliseconds since the epoch.
        mTime = System.currentTimeMillis();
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

    public long getIdHashCode() {
        return mIdHashCode;
    }
}
