/*
 * Stand-in for Google Play services' GoogleAnalytics (the served play-services-analytics needs
 * play-services-basement, which asks the device for the Play services app that can't be had
 * here): hands out trackers that keep their hits on the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** A tracker for the given tracker configuration; its hits are kept, not sent. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
