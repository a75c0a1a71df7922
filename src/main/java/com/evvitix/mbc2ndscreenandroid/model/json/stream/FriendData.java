/*
 * Holds one friend entry from the stream response: a user identifier, a photo URL and a nickname.
 * Each is a string mapped from its annotated JSON key and returned by a plain getter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import com.google.gson.annotations.SerializedName;

/**
 * The entry called "friend_data" in stream response JSON.
 * 
 */
public class FriendData {

    @SerializedName("UID")
    private String userId;

    @SerializedName("photoURL")
    private String photoUrl;

    @SerializedName("nickname")
    private String nickname;

    public String getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNickname() {
        return nickname;
    }

}
