package com.evvitix.mbc2ndscreenandroid.model.json.profile;

import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;

/**
 * A user's account as the sign-in service keeps it: UID, profile and settings data.
 */
public class AccountInfo {

	private String UID;
	private UserProfileModel profile;
	private Data data;

	public String getUID() {
		return UID;
	}

	public UserProfileModel getProfile() {
		return profile;
	}

	public Data getData() {
		return data;
	}
}
