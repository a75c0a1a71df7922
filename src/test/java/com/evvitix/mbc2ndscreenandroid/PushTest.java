/*
 * Drives the app through a device rule and a replacement backend to check push registration and
 * incoming pushes. The first test signs in, waits until the backend lists u-ann as registered,
 * then turns notifications off in account settings and waits for both the backend entry and the
 * stored registration id to clear. The second test closes the main screen, broadcasts a push
 * intent and follows the notification it produces back into the app. Both tests rely on signIn
 * setting the main field first.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push registration at GCM and the backend, and incoming push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * JUnit only accepts public rule fields; each test gets its own device instance.
	 */
	@Rule
	public final Device device = new Device();
	private MainActivity main;

	@Test
	public void yesAtFirstStartRegistersAndSwitchingOffInAccountSettingsUnregisters() {
		signIn();
		// Registration finishes asynchronously, so the device settles until the backend reports
		// it, with a limit of 20000; the assert that follows fails the test if the condition still
		// does not hold.
		device.settleUntil(() -> ReplacementServer.isPushRegistered("u-ann"), 20000);
		assertTrue(ReplacementServer.isPushRegistered("u-ann"));

		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Position 5 of the drawer opens settings, the same position SettingsTest's drawer(5)
		// uses.
		drawer.performItemClick(null, 5, 5);
		device.settle();
		((ListView) main.findViewById(R.id.f_settings_menuListview)).performItemClick(null, 2, 2);
		device.settle();
		main.findViewById(R.id.f_account_settings_notificationsToggleButton).performClick();
		device.settleUntil(() -> !ReplacementServer.isPushRegistered("u-ann"), 20000);
		assertFalse(ReplacementServer.isPushRegistered("u-ann"));
		// The locally stored registration id is cleared apart from the backend entry, so it needs
		// a wait of its own.
		device.settleUntil(() -> AppUtil.getCfg(main).getGcmRegistrationId() == null, 20000);
		assertNull(AppUtil.getCfg(main).getGcmRegistrationId());
	}

	@Test
	public void chatMessagePushShowsANotificationThatOpensTheApp() {
		signIn();
		// The main screen is finished before the push arrives, so the notification's intent has to
		// bring the app up again, which the end of the test checks.
		main.finish();
		device.settle();
		receive("Ben: see you at nine", "{\"type\":\"ChatMessage\"}");

		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		device.settleUntil(() -> shadowOf(notifications).size() > 0, 20000);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.lbl_chat), shadowOf(notification).getContentTitle().toString());
		assertEquals("Ben: see you at nine", shadowOf(notification).getContentText().toString());
		device.start(shadowOf(notification.contentIntent).getSavedIntent());
		// Opening goes through the app's start, so this wait gets a longer limit than the others.
		device.settleUntil(() -> device.top() instanceof MainActivity, 60000);
		assertEquals(MainActivity.class, device.top().getClass());
	}

	/** Ann signs in from the app's start and says yes to push notifications. */
	private void signIn() {
		main = (MainActivity) SignedIn.start(device);
	}

	/** A push message as GCM hands it to the app's receiver. */
	private void receive(String text, String extra) {
		// The receive action, the package's category and an explicit package aim the broadcast at
		// the app's own receiver; "text" carries the message shown and "extra" a JSON type that
		// selects the chat kind.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(main.getPackageName())
				.setPackage(main.getPackageName());
		push.putExtra("from", "sender");
		push.putExtra("text", text);
		push.putExtra("extra", extra);
		main.getApplicationContext().sendBroadcast(push);
		device.settle();
	}
}
