package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

/**
 * The results of a check-in count request.
 */
public class Results {

	private Integer checkinsCount;

	public Integer getCheckinsCount() {
		return checkinsCount;
	}
}
