package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;

import java.util.List;

/**
 * The signed-in user's profile, in the field names of the sign-in service's profile object. The
 * social networks the user is connected with come from identities, one per provider.
 */
public class UserProfileModel {

	private String UID;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * "m" or "f".
	 */
	private String gender;
	private String country;
	private String bio;
	private String photoURL;
	private String thumbnailURL;
	private int birthDay;
	/**
	 * 1-based: January is 1.
	 */
	private int birthMonth;
	private int birthYear;
	private List<Identity> identities;

	public UserProfileModel() {
	}

	public String getUID() {
		return UID;
	}

	/**
	 * First and last name joined by one space, e.g. "Ann" and "Lee" give "Ann Lee".
	 */
	public String getUserName() {
		return firstName + " " + lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public boolean isUserLoggedInWithFacebook() {
		return getIdentity(GigyaManager.FB_PROVIDER_ID) != null;
	}

	public boolean isUserLoggedInWithTwitter() {
		return getIdentity(GigyaManager.TW_PROVIDER_ID) != null;
	}

	/**
	 * Null when the user is not connected with facebook.
	 */
	public String getFacebookPhotoURL() {
		Identity identity = getIdentity(GigyaManager.FB_PROVIDER_ID);
		return identity == null ? null : identity.photoURL;
	}

	public String getFacebookThumbnailURL() {
		Identity identity = getIdentity(GigyaManager.FB_PROVIDER_ID);
		return identity == null ? null : identity.thumbnailURL;
	}

	/**
	 * Null when the user is not connected with twitter.
	 */
	public String getTwitterPhotoURL() {
		Identity identity = getIdentity(GigyaManager.TW_PROVIDER_ID);
		return identity == null ? null : identity.photoURL;
	}

	public String getTwitterThumbnailURL() {
		Identity identity = getIdentity(GigyaManager.TW_PROVIDER_ID);
		return identity == null ? null : identity.thumbnailURL;
	}

	/**
	 * The first identity of the given provider, or null when there is none.
	 */
	private Identity getIdentity(String provider) {
		if (identities != null) {
			for (Identity identity : identities) {
				if (identity != null && provider.equals(identity.provider)) {
					return identity;
				}
			}
		}
		return null;
	}

	/**
	 * The user's account at one social network, with the photo it gives.
	 */
	private static class Identity {
		private String provider;
		private String photoURL;
		private String thumbnailURL;
	}
}
