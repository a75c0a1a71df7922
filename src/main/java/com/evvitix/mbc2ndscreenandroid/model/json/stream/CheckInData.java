/*
 * Holds one check-in entry of the stream response: a program identifier and an airing time. Both
 * are raw strings mapped from the JSON keys named in the annotations.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import com.google.gson.annotations.SerializedName;

/**
 * The entry called "checkins_data" in stream response JSON.
 * 
 */
public class CheckInData {

    @SerializedName("programID_s")
    private String programId;

    @SerializedName("aired_d")
    private String airingTime;

    public String getProgramId() {
        return programId;
    }

    public String getAiringTime() {
        return airingTime;
    }
}
