package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import com.evvitix.mbc2ndscreenandroid.model.json.profile.AccountInfo;

import java.util.List;

/**
 * The friends who checked in to a program, each as an account with UID and profile.
 */
public class PhotoCheckins {

	private List<AccountInfo> results;

	public List<AccountInfo> getResults() {
		return results;
	}
}
