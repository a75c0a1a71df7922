package com.evvitix.mbc2ndscreenandroid.app;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.evvitix.mbc2ndscreenandroid.chat.ChatManager;
import com.evvitix.mbc2ndscreenandroid.gcm.GcmClient;

/**
 * 
 * Application utility class
 * 
 * This class provides methods for accessing service class instances.
 * 
 */

public class AppUtil {
	/**
	 * hide constructor
	 */
	private AppUtil() {
	};

	/**
	 * Casts the application context, so the manifest must declare App as the application class.
	 * Otherwise this throws ClassCastException.
	 */
	public static App getApp(Context c) {
		return (App) c.getApplicationContext();
	}

	/**
	 * Each getter returns the single instance built in App.onCreate; it is null until onCreate has
	 * run.
	 */
	public static Cfg getCfg(Context c) {
		return getApp(c).getCfg();
	}

	public static DataModel getDataModel(Context c) {
		return getApp(c).getDataModel();
	}

	public static GigyaManager getGigyaManager(Context c) {
		return getApp(c).getGigyaManager();
	}

	public static NetworkManager getNetworkManager(Context c) {
		return getApp(c).getNetworkManager();
	}

	public static UrlProvider getUrlProvider(Context c) {
		return getApp(c).getUrlProvider();
	}

	public static GcmClient getGcmClient(Context c) {
		return getApp(c).getGcmClient();
	}

	/**
	 * Returns null when tracking was disabled at startup.
	 */
	public static Tracker getTracker(Context c) {
		return getApp(c).getTracker();
	}

	/**
	 * Returns null until the chat settings of the config are stored.
	 */
	public static ChatManager getChatManager(Context c) {
		return getApp(c).getChatManager();
	}
}
