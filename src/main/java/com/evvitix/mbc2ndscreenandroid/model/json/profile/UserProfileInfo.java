/*
 * Holds a user profile response: a nullable error code, a page number, a UID string and the
 * Results wrapper that carries the account info. All values are read and written through plain
 * accessors with no checks.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.profile;

/**
 * Response root object
 *
 */
public class UserProfileInfo {

	private Integer errorCode;
	private Integer page;
	private String UID;
	private Results results;

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

}
