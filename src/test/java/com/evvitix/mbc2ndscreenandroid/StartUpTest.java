/*
 * Launches the app under Robolectric through the Device rule and checks where start-up lands. A
 * new user reaches the sign-in screen. A newer app version, another API version or a stopped
 * replacement server must instead leave no screen in front and show a toast with the matching
 * message.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evvitix.mbc2ndscreenandroid.ui.activity.LoginActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up from the launcher, with its error messages. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Rule
	public final Device device = new Device();

	@Test
	public void newUserReachesSignIn() {
		Activity front = device.launch();
		assertEquals(LoginActivity.class, front.getClass());
	}

	@Test
	public void newerAppVersionAsksForUpdate() {
		ReplacementServer.setVersions("99.0", null);
		assertFinishesWith(R.string.msg_new_app_version);
	}

	@Test
	public void otherApiVersionAsksForUpdate() {
		ReplacementServer.setVersions(null, "v2");
		assertFinishesWith(R.string.msg_new_api_version);
	}

	@Test
	public void noServerGivesNetworkIssue() {
		ReplacementServer.stop();
		assertFinishesWith(R.string.msg_network_issue);
	}

	private void assertFinishesWith(int message) {
		device.launch();
		// The assertNull below is what fails when a screen is still in front after this wait, so
		// the app must have finished every activity itself.
		device.settleUntil(() -> device.top() == null, 60000);
		assertNull(device.top());
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
	}
}
