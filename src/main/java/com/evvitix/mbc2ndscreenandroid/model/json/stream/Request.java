/*
 * Holds the request part of a stream response: lists of favorites, friends and check-ins. Each
 * list is mapped from its annotated JSON key into the matching entry type.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "request" entry in stream response JSON.
 * 
 */
public class Request {

    /* ======================================================================================= */

    // ::::: Member definitions :::::

    /* ======================================================================================= */
    @SerializedName("fav_data")
    private List<FavoriteData> favorites;

    @SerializedName("friend_data")
    private List<FriendData> friends;

    @SerializedName("checkins_data")
    private List<CheckInData> checkins;

    /* ======================================================================================= */

    // ::::: Getters :::::

    /* ======================================================================================= */

    public List<FavoriteData> getFavorites() {
        // The lists are returned as stored, not copied, so a key missing from the JSON leaves its
        // getter returning null.
        return favorites;
    }

    public List<FriendData> getFriends() {
        return friends;
    }

    public List<CheckInData> getCheckins() {
        return checkins;
    }

}
