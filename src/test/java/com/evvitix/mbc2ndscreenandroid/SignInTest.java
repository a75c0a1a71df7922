/*
 * Drives the sign-in screens from LoginActivity: the registration form and its local checks,
 * e-mail sign-in with a wrong and then a right password, two social sign-in buttons, and a restart
 * with a kept session. Each successful path ends in assertLeadsIntoApp, which answers the start-up
 * question with false and expects MainActivity on top. fill sets every form field and clicks terms
 * only when its state differs, so one form can be refused several times and then corrected.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.GigyaSignInActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.LoginActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-in, registration with its form checks, social sign-in, the returning user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public final Device device = new Device();

	@Test
	public void registeringLeadsIntoApp() {
		Activity form = openRegistration();
		fill(form, "Dana", "dana@example.com", "danapass1", "danapass1", true);
		register(form);
		assertLeadsIntoApp();
		assertEquals("Dana", AppUtil.getDataModel(form).getUserProfile().getFirstName());
	}

	@Test
	public void formChecksShowTheirMessageAndRegisterNothing() {
		Activity form = openRegistration();
		// Each assertRefused fills the form, taps register, and expects the form to stay on top
		// and show the given toast.
		assertRefused(form, "Dana", "dana@example.com", "danapass1", "danapass1", false, R.string.msg_need_to_accept_terms);
		// A first name of one space counts as missing.
		assertRefused(form, " ", "dana@example.com", "danapass1", "danapass1", true, R.string.msg_first_name_missing);
		// An address whose domain has no dot is refused as invalid.
		assertRefused(form, "Dana", "dana@example", "danapass1", "danapass1", true, R.string.msg_email_not_valid);
		// A 4-character password fails the length check.
		assertRefused(form, "Dana", "dana@example.com", "dana", "dana", true, R.string.msg_password_length);
		assertRefused(form, "Dana", "dana@example.com", "danapass1", "danapass2", true, R.string.msg_password_different);
		// the service refuses a known e-mail: its error, and the form stays
		fill(form, "Dana", SignedIn.EMAIL, "danapass1", "danapass1", true);
		register(form);
		// The service's refusal of an address already in use shows in an alert dialog, not a
		// toast.
		assertEquals(form.getString(R.string.msg_registration_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		SignedIn.answer(device, true);
		// Answering the error dialog leaves the registration form on top.
		assertEquals(form, device.top());
		// nothing was registered: the corrected form registers the e-mail
		fill(form, "Dana", "dana@example.com", "danapass1", "danapass1", true);
		register(form);
		assertLeadsIntoApp();
	}

	@Test
	public void signInShowsErrorOrLeadsIntoApp() {
		GigyaSignInActivity signIn = (GigyaSignInActivity) SignedIn.start(device, SignedIn.EMAIL, "wrongpass", false);
		// The wrong password yields the service's error text as a toast.
		assertEquals("Invalid login ID or password", ShadowToast.getTextOfLatestToast());
		signIn.ForgotAccountClick(null);
		// The forgot link starts an intent whose data string is the forgot-password URL from the
		// URL provider.
		assertEquals(AppUtil.getUrlProvider(signIn).getForgotPasswordUrl(), shadowOf(signIn).getNextStartedActivity().getDataString());
		((EditText) signIn.findViewById(R.id.sign_in_password)).setText(SignedIn.PASSWORD);
		signIn.SignInClick(null);
		device.settle();
		assertLeadsIntoApp();
		// After the correct password, the stored user id is the signed-in account's.
		assertEquals("u-ann", AppUtil.getCfg(signIn).getUserId());
	}

	@Test
	public void knownSocialIdentityLeadsIntoApp() {
		((LoginActivity) device.launch()).facebookBtnClicked(null);
		device.settle();
		assertLeadsIntoApp();
		assertEquals("u-ann", AppUtil.getCfg(device.top()).getUserId());
	}

	@Test
	public void newSocialIdentityCompletesRegistration() {
		((LoginActivity) device.launch()).twitterBtnClicked(null);
		device.settle();
		Activity form = device.top();
		assertEquals("Twitter", ((TextView) form.findViewById(R.id.reg_first_name)).getText().toString());
		((EditText) form.findViewById(R.id.reg_email)).setText("tw@example.com");
		form.findViewById(R.id.reg_terms).performClick();
		register(form);
		assertLeadsIntoApp();
		assertEquals("tw@example.com", AppUtil.getDataModel(form).getUserProfile().getEmail());
	}

	@Test
	public void returningUserGoesPastSignIn() {
		SignedIn.start(device);
		device.top().finish();
		device.settle();
		// a new process: the app starts again from what the device kept
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(MainActivity.class, device.launch().getClass());
	}

	private Activity openRegistration() {
		((LoginActivity) device.launch()).GigyaRegisterClicked(null);
		device.settle();
		return device.top();
	}

	private static void fill(Activity form, String name, String email, String password, String retype, boolean terms) {
		((EditText) form.findViewById(R.id.reg_first_name)).setText(name);
		((EditText) form.findViewById(R.id.reg_last_name)).setText("Haddad");
		((EditText) form.findViewById(R.id.reg_email)).setText(email);
		((EditText) form.findViewById(R.id.reg_pwd)).setText(password);
		((EditText) form.findViewById(R.id.reg_pwd_retype)).setText(retype);
		// performClick flips the checkbox, so it is clicked only when its state differs from the
		// one wanted.
		if (((CheckBox) form.findViewById(R.id.reg_terms)).isChecked() != terms)
			form.findViewById(R.id.reg_terms).performClick();
	}

	private Activity register(Activity form) {
		form.findViewById(R.id.reg_register_btn).performClick();
		device.settle();
		return device.top();
	}

	private void assertRefused(Activity form, String name, String email, String password, String retype, boolean terms, int message) {
		fill(form, name, email, password, retype, terms);
		// register returns the top activity; equality with the form means registration did not
		// navigate.
		assertEquals(form, register(form));
		assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** Start-up goes on past sign-in: data download, push question, main screen. */
	private void assertLeadsIntoApp() {
		// The start-up question is answered with false; MainActivity must then be on top.
		SignedIn.answer(device, false);
		assertEquals(MainActivity.class, device.top().getClass());
	}
}
