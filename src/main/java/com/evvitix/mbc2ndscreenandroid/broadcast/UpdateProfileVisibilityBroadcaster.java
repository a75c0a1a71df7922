/*
 * Names the success and error actions for updating profile visibility and registers one receiver
 * for both through the local broadcast helpers of AbsBroadcaster.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

public class UpdateProfileVisibilityBroadcaster extends AbsBroadcaster {
	public static final String ACTION_UPDATE_VISIBILITY_SUCCESS = "UPDATE_VISIBILITY_SUCCESS";
	public static final String ACTION_UPDATE_VISIBILITY_ERROR = "UPDATE_VISIBILITY_ERROR";
	
	public static void register(Context ctx, BroadcastReceiver receiver) {
		register(ctx, receiver, ACTION_UPDATE_VISIBILITY_SUCCESS, ACTION_UPDATE_VISIBILITY_ERROR);
	}
}
