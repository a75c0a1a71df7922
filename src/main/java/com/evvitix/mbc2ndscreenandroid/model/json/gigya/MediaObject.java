package com.evvitix.mbc2ndscreenandroid.model.json.gigya;

/**
 * A media item of a shared user action, written by Gson as {"src": ..., "type": ...}. Has setters
 * only.
 */
public class MediaObject {
    private String src;
    private String type;

    public void setSrc(String src) {
        this.src = src;
    }

    public void setType(String type) {
        this.type = type;
    }
}
