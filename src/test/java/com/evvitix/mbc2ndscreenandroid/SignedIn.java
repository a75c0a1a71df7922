package com.evvitix.mbc2ndscreenandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evvitix.mbc2ndscreenandroid.ui.activity.GigyaSignInActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.LoginActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: a user's steps that many tests share, taken through the app's own screens. */
public final class SignedIn {
	/** A seeded user of stubs/server/seed.json. */
	public static final String EMAIL = "ann@example.com", PASSWORD = "annpass1";

	private SignedIn() {
	}

	/**
	 * From the app's start: signs in with e-mail and password on the sign-in screen, answers the
	 * push question (when asked) and returns the screen in front, the main screen when all went well.
	 */
	public static Activity start(Device device, String email, String password, boolean push) {
		device.launch();
		device.settleUntil(() -> device.top() instanceof LoginActivity, 60000);
		((LoginActivity) device.top()).GigyaLoginClicked(null);
		device.settle();
		GigyaSignInActivity signIn = (GigyaSignInActivity) device.top();
		((EditText) signIn.findViewById(R.id.sign_in_email)).setText(email);
		((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
		signIn.SignInClick(null);
		device.settleUntil(() -> device.top() instanceof MainActivity || asking() != null, 60000);
		answer(device, push);
		device.settleUntil(() -> device.top() instanceof MainActivity, 20000);
		return device.top();
	}

	/** Ann, who agrees to push notifications. */
	public static Activity start(Device device) {
		return start(device, EMAIL, PASSWORD, true);
	}

	private static AlertDialog asking() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Taps yes or no on the dialog shown, if there is one, and lets the app go on. */
	public static void answer(Device device, boolean yes) {
		AlertDialog dialog = asking();
		if (dialog != null) {
			dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			device.settle();
		}
	}
}
