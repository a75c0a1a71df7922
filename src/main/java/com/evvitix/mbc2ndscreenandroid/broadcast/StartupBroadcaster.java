/*
 * Names the launch, login and error outcomes of startup and registers one receiver for all three
 * through the local broadcast helpers of AbsBroadcaster.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

public class StartupBroadcaster extends AbsBroadcaster {

	public static final String ACTION_LAUNCH = "STARTUP_LAUNCH";
	public static final String ACTION_LOGIN = "STARTUP_LOGIN";
	public static final String ACTION_ERROR = "STARTUP_ERROR";

	public static void register(Context ctx, BroadcastReceiver receiver) {
		register(ctx, receiver, ACTION_ERROR, ACTION_LAUNCH, ACTION_LOGIN);
	}
}
