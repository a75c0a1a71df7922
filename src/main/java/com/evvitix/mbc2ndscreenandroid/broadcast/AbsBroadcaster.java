/*
 * Static helpers that send and listen for broadcasts through LocalBroadcastManager, so the intents
 * stay inside the app process. Subclasses define action names and a register method bound to them.
 * The three-argument send attaches an int result code under EXTRA_RESULT.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbsBroadcaster {
	/**
	 * Result codes carried in EXTRA_RESULT.
	 */
	public static final int RESULT_NOT_DEFINED = -1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR_NETWORK = 1;
	public static final int RESULT_ERROR_SERVICE = 2;
	public static final String EXTRA_RESULT = "extra.result";

	public static void send(Context ctx, String action, int result) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_RESULT, result);
		send(ctx, intent);
	}

	public static void send(Context ctx, String action) {
		Intent intent = new Intent(action);
		send(ctx, intent);
	}

	public static void send(Context ctx, Intent intent) {
		LocalBroadcastManager vbm = LocalBroadcastManager.getInstance(ctx);
		vbm.sendBroadcast(intent);
	}

	/**
	 * Registers the same receiver once per action, each time with its own filter; a single
	 * unregister call then removes all of them.
	 */
	public static void register(Context ctx, BroadcastReceiver rcvr, String... actions) {
		for (String a : actions) {
			register(ctx, rcvr, a);
		}
	}

	public static void register(Context ctx, BroadcastReceiver rcvr, String action) {
		LocalBroadcastManager vbm = LocalBroadcastManager.getInstance(ctx);
		vbm.registerReceiver(rcvr, new IntentFilter(action));
	}

	/**
	 * Always returns true, whatever unregisterReceiver did.
	 */
	public static boolean unregister(Context ctx, BroadcastReceiver rcvr) {
		LocalBroadcastManager vbm = LocalBroadcastManager.getInstance(ctx);
		vbm.unregisterReceiver(rcvr);
		return true;
	}
}
