/*
 * Top-level stream response holding the request data, an error code and the result entries.
 * isValid treats only an error code of exactly zero as success.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import java.util.List;

/**
 * Class representing entire stream JSON response.
 * 
 */
public class Stream {
	private Request request;
	private Integer errorCode;
	private List<StreamResult> results;

	public boolean isValid() {
		// Checks for null first, because comparing a null Integer with 0 would unbox it and throw.
		return errorCode != null && errorCode == 0;
	}

	public List<StreamResult> getResults() {
		return results;
	}

	public Request getRequest() {
	    return request;
	}
}
