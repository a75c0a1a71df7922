/*
 * Read-only profile flags with no setters; the primitive ones default to false.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.profile;

public class Data {

	private Boolean activityVisibility;
	private boolean newsletters;
	private boolean promotion;
	private boolean terms;

	public boolean isActivityVisibility() {
		// A missing (null) visibility value counts as visible, so absent data yields true.
		return activityVisibility == null || activityVisibility.booleanValue();
	}

	public boolean isNewsletters() {
		return newsletters;
	}

	public boolean isPromotion() {
		return promotion;
	}

	public boolean isTerms() {
		return terms;
	}

}
