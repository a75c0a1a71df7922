/*
 * Carries a user message, a link-back string and an array of MediaObject items. It has setters and
 * no getters, so the class offers no way to read the values back.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.gigya;

public class UserAction{
    private String linkBack;
    private MediaObject[] mediaItems;
    private String userMessage;

    public void setUserMessage(String userMessage){
        this.userMessage = userMessage;
    }

    public void setLinkBack(String linkBack){
        this.linkBack = linkBack;
    }

    public void setMediaItems(MediaObject[] mediaItems){
        this.mediaItems = mediaItems;
    }
}
