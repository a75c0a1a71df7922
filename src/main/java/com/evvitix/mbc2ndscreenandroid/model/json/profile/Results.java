/*
 * Wraps the AccountInfo object of a profile response with a plain getter and setter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.profile;

public class Results {

	private AccountInfo AccountInfo;

	public AccountInfo getAccountInfo() {
		return AccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		AccountInfo = accountInfo;
	}

}
