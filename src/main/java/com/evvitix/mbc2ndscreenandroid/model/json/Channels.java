/*
 * Holds a channel list response: an array of Channel entries and an error code, set and read
 * through plain accessors with no validation.
 */
package com.evvitix.mbc2ndscreenandroid.model.json;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;

public class Channels {
    private Channel[] channel;
    private Integer errorCode;

    /**
     * 
     * @set errorCode
     *      The error code
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 
     * @get errorCode
     *      The error code
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setChannel(Channel[] channel) {
        this.channel = channel;
    }

    /**
     * Returns the stored array itself, so changes to its elements are visible through this object.
     */
    public Channel[] getChannel() {
        return channel;
    }
}
