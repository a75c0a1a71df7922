/*
 * Drives ChatClient from the app's lifecycle by counting started activities: while the count is
 * above zero the client is kept logged in, otherwise logged out. Each start, stop or connectivity
 * change spawns a thread that checks the count and connection state under one lock, which also
 * serializes every call into the client. For example, two onStart calls raise the count to 2; one
 * onStop leaves it at 1 and the connection stays; a second onStop reaches 0 and triggers logout.
 */
package com.evvitix.mbc2ndscreenandroid.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evvitix.mbc2ndscreenandroid.util.AndroidUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

public class ChatManager {

	private static final String TAG = LogUtil.makeLogTag(ChatManager.class);

    private static final boolean LOGD = false;

	private final ChatClient mClient;
	private final Object mClientLock;
	private int mActivitiesCount;

	public ChatManager() {
        mClient = new ChatClient();
		mClientLock = new Object();
		mActivitiesCount = 0;
	}

	public void onCreate(Context context) {
        synchronized (mClientLock) {
            mClient.onCreate(context);
        }

		// The receiver reruns the connection check whenever the network comes back online.
		context.registerReceiver(mConnectionReceiver,
			new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void onStart() {
		synchronized (mClientLock) {
			++mActivitiesCount;
			handleConnection();
		}
	}

	public void onStop() {
		synchronized (mClientLock) {
			--mActivitiesCount;
			handleConnection();
		}
	}

	/**
	 * Network work runs off the caller's thread; the decision is made when the thread gets the
	 * lock, so it uses the count at that moment.
	 */
	private void handleConnection() {
		new Thread(new Runnable() {
			@Override public void run() {
				synchronized (mClientLock) {
                    if (mActivitiesCount > 0) {
                        if(!mClient.isConnected())
                            mClient.login();
                    } else {
                        if(mClient.isConnected())
                            mClient.logout();
                    }
                }
			}
		}).start();
	}

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
            if(AndroidUtil.isOnline(context)) {
                handleConnection();
            }
		}
	};

	public void sendMessage(final String gigyaUserId, final String message) {
		new Thread(new Runnable() {
			@Override public void run() {
				synchronized (mClientLock) {
					// The send result is discarded; success or failure is visible only through the
					// message row's timestamp.
					mClient.sendMessage(gigyaUserId, message);
				}
			}
		}).start();
	}

	public boolean isConnectedToServer() {
		// Blocks while a login, logout or send thread holds the lock.
		synchronized (mClientLock) {
			return mClient.isConnected();
		}
	}
    
}
