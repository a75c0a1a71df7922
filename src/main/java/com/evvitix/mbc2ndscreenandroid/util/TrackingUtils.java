package com.evvitix.mbc2ndscreenandroid.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;

import java.util.Map;

/**
 * Utility class to encapsulate analytic tracking functionality
 *
 */
public class TrackingUtils {

	/** If this value is true the Google Analytics is enabled and active. If this value is false
	 * the tracking methods in this class do not do anything.
	 */
	public static Boolean IS_TRACKING_ENABLED = null;


    /** If this value is true the Google Play services is available. If this value is false
     * the tracking methods in this class do not do anything.
     */
    public static Boolean IS_PLAY_SERVICE_AVAILABLE = null;


	/**
	 * Both flags are checked once and cached in static fields, so a later change in Play services
	 * availability is not seen until the process restarts.
	 */
	public static boolean isTrackingEnabled(Context context) {

		return context != null && getTrackingEnabled(context) && isPlayServiceAvailable(context);
	}

	
	public static void trackScreen(Context context, String screenName) {

		if (isTrackingEnabled(context)) {
			Tracker tracker = AppUtil.getTracker(context);
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}


	public static void trackScreen(Context context, String screenName, String subScreenName) {

		// A null name skips the hit instead of sending "null" in the screen name.
		if (isTrackingEnabled(context) && screenName != null && subScreenName != null) {
	        Tracker tracker = AppUtil.getTracker(context);
	        tracker.setScreenName(screenName + " - " + subScreenName);
	        tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}


    public static void trackGridLoadingTime(Context context, long loadingTime) {

		// Times of zero or below are dropped.
		if (isTrackingEnabled(context) && loadingTime > 0L) {
		    Map<String, String> timing = new HitBuilders.TimingBuilder()
		    .setCategory("resources")
		    .setVariable(context.getString(R.string.analytics_tv_guide))
		    .setValue(loadingTime)
		    .setLabel("d+p")
		    .build();
	        AppUtil.getTracker(context).send(timing);
		}
    }

	
	public static void trackActivityDetailScreen(Context context, String activityName) {
		if (context != null) {
			String activity = context.getString(R.string.analytics_detail_activity);			
			trackScreen(context, activity, activityName);
		}
	}
	
	
	private static boolean getTrackingEnabled(Context context) {
		
		// Lazy and unsynchronized. Concurrent first calls may both read the resource, and they
		// store the same value.
		if (IS_TRACKING_ENABLED == null) {
			IS_TRACKING_ENABLED = context.getResources().getBoolean(R.bool.is_tracking_enabled);
		}
		return IS_TRACKING_ENABLED;
	}


    private static boolean isPlayServiceAvailable(Context context) {

        // Any result other than SUCCESS, including a service that only needs an update, disables
        // tracking for the rest of the process.
        if (IS_PLAY_SERVICE_AVAILABLE == null) {
        	IS_PLAY_SERVICE_AVAILABLE = GooglePlayServicesUtil.
                    isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        }
        return IS_PLAY_SERVICE_AVAILABLE;
    }
}
