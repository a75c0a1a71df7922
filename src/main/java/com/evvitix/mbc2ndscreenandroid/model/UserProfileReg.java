package com.evvitix.mbc2ndscreenandroid.model;

/**
 * The sign-in service's answer for an account whose registration is pending; its profile fills
 * the registration form.
 */
public class UserProfileReg {

	private UserProfileModel profile;

	public UserProfileModel getProfile() {
		return profile;
	}
}
