/*
 * Sends network update results as local broadcasts carrying a result code. register listens only
 * for ACTION_NETWORK_STREAM, while senders pass any action.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;

public class NetworkBroadcaster extends AbsBroadcaster {

	public static final String ACTION_NETWORK_STREAM = "action.network.stream";

	public static void register(Context ctx, BroadcastReceiver receiver) {
		register(ctx, receiver, ACTION_NETWORK_STREAM);
	}

	public static void sendNetworkAction(Context ctx, String action) {
		sendNetworkAction(ctx, action, null);
	}

	/**
	 * Maps the error to a result code: null gives RESULT_OK, NetworkError gives
	 * RESULT_ERROR_NETWORK, and any other UpdateError gives RESULT_ERROR_SERVICE.
	 */
	public static void sendNetworkAction(Context ctx, String action, NetworkManager.UpdateError netErr) {
		int result = RESULT_OK;
		if (netErr != null) {
			if (netErr == NetworkManager.UpdateError.NetworkError) {
				result = RESULT_ERROR_NETWORK; // network error
			} else {
				result = RESULT_ERROR_SERVICE; // other error
			}
		}
		send(ctx, action, result);
	}
}
