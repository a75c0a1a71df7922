/*
 * Describes who posted a comment or reply, decoded by Gson from the sender object; only the name
 * and avatar URL are exposed through getters.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.comment;

import com.google.gson.annotations.SerializedName;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

/**
 * Model for sender
 * 
 */

@SuppressWarnings("unused")
public class Sender {

    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(Sender.class);
    
    /**
     * Capitalised, unlike Comment's lowercase post provider constants, so a case-sensitive equals
     * against loginProvider needs this exact form.
     */
    public final static String LOGIN_PROVIDER_FACEBOOK = "Facebook";
    
    @SerializedName("photoURL")
    private String mUserAvatarUrl; 
    @SerializedName("name")
    private String mUserName; 
    @SerializedName("loginProvider")
    private String mLoginProvider; 
    @SerializedName("profileURL")
    private String mProfileUrl; 
    @SerializedName("isSelf")
    private Boolean mIsSelf; 
    
    
    public Sender() {
    }


    public String getUserName() {
        return mUserName;
    }


    public String getUserAvatarUrl() {
        return mUserAvatarUrl;
    }
}
