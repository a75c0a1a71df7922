/*
 * Holds one favorite entry: a program identifier and a news flag, each mapped from its annotated
 * JSON key.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import com.google.gson.annotations.SerializedName;

/**
 * The entry called "fav_data" in stream response JSON.
 * 
 */
public class FavoriteData {

    @SerializedName("programID_s")
    private String programId;

    @SerializedName("hasNews_b")
    private Boolean hasNews;

    public String getProgramId() {
        return programId;
    }

    /**
     * Returns the boxed flag, which stays null when nothing set it, so callers that unbox it must
     * check for null first.
     */
    public Boolean hasNews() {
        return this.hasNews;
    }
}
