/*
 * Describes who sent a comment: profile and photo URLs, display name, login provider and an isSelf
 * flag. isSelf is a Boolean object, so it stays null when the source omits it, and a caller
 * unboxing it must check for null first. The accessors are plain and do no checks.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programnews;

public class Sender {

	private String profileURL;
	private String photoURL;
	private Boolean isSelf;
	private String name;
	private String loginProvider;

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIsSelf(Boolean isSelf) {
		this.isSelf = isSelf;
	}

	public Boolean getIsSelf() {
		return isSelf;
	}

	public void setProfileURL(String profileURL) {
		this.profileURL = profileURL;
	}

	public String getProfileURL() {
		return profileURL;
	}

	public void setLoginProvider(String loginProvider) {
		this.loginProvider = loginProvider;
	}

	public String getLoginProvider() {
		return loginProvider;
	}
}
