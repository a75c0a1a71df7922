/*
 * Holds an error code, a UID and a Results object; with no import, Results here is the class of
 * that name in this same package, not the profile one.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

public class CheckinsCount {
	private Integer errorCode;
	private String UID;
	private Results results;

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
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
