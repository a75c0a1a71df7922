/*
 * An interest tag reduced to its title, which has no setter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.common;

public class InterestTag {

	private String title;

	public String getTitle() {
		return title;
	}
}
