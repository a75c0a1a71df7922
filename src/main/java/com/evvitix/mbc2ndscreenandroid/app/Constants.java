/*
 * Shared constants: a list-or-grid filter type and two fixed strings.
 */
package com.evvitix.mbc2ndscreenandroid.app;

public class Constants {
	public enum FilterType {
		LIST_VIEW, GRID_VIEW
	}
	
	public static final String TESTFLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";
	public static final String UNKNOWN_SECTION = "Unknown Section";
}
