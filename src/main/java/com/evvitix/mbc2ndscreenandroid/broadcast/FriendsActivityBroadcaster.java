/*
 * Names the success and error actions for loading friends' activity and registers one receiver for
 * both through the local broadcast helpers of AbsBroadcaster.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;

public class FriendsActivityBroadcaster extends AbsBroadcaster {
    public static final String ACTION_SUCCESS = "FRIENDS_ACTIVITIES_SUCCESS";
    public static final String ACTION_ERROR = "FRIENDS_ACTIVITIES_ERROR";

    public static void register(Context ctx, BroadcastReceiver receiver) {
        register(ctx, receiver, ACTION_ERROR , ACTION_SUCCESS);
    }
}
