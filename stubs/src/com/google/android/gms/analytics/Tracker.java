/*
 * Stand-in for Google Play services' analytics Tracker (the served play-services-analytics needs
 * the Play services app, which can't be had here): keeps every hit it is sent, with the
 * tracker's own fields (the screen name as "&cd"), so a test can read them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public synchronized void setScreenName(String screenName) {
		mFields.put("&cd", screenName);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		mHits.add(hit);
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(mHits);
	}
}
