/*
 * Names the success and error actions for adding a meme and registers one receiver for both
 * through the local broadcast helpers of AbsBroadcaster.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

public class AddMemeBroadcaster extends AbsBroadcaster {

	public static final String ACTION_ADD_MEME_SUCCESS = "ADD_MEME_SUCCESS";
	public static final String ACTION_ADD_MEME_ERROR = "ADD_MEME_ERROR";

	public static void register(Context ctx, BroadcastReceiver receiver) {
		register(ctx, receiver, ACTION_ADD_MEME_SUCCESS, ACTION_ADD_MEME_ERROR);
	}
}
