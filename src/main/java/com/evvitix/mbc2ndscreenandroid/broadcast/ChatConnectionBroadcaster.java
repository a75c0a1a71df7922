/*
 * Sends chat connect and disconnect events inside the app through LocalBroadcastManager and
 * registers receivers for them. Unlike the AbsBroadcaster subclasses, it attaches no result extra
 * and has its own register, unregister and send.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Utility class to send broadcasts about Chat connection changes.
 * 
 */
public class ChatConnectionBroadcaster {
	public static final String ACTION_CONNECTED = "ChatConnectionBroadcaster.ACTION_CONNECTED";
	public static final String ACTION_DISCONNECTED = "ChatConnectionBroadcaster.ACTION_DISCONNECTED";
	
	/**
	 * The receiver gets two separate filters, and unregister removes both at once.
	 */
	public static final void registerAll(Context c, BroadcastReceiver rcvr) {
		register(c, rcvr, ACTION_CONNECTED);
		register(c, rcvr, ACTION_DISCONNECTED);
	}
	
	public static final void register(Context c, BroadcastReceiver rcvr, String action) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
		lbm.registerReceiver(rcvr, new IntentFilter(action));
	}
	
	public static final void unregister(Context c, BroadcastReceiver rcvr) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
		lbm.unregisterReceiver(rcvr);
	}
	
	public static final void send(Context c, String action) {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
		lbm.sendBroadcast(new Intent(action));
	}
}
