/*
 * Signs in, opens settings from the drawer and picks its entries by list position, then checks the
 * terms page, the feedback e-mail, the account toggles, the profile form and logout. The backend's
 * side of each change is read back with Device.post from the replacement service and the sign-in
 * account service, so assertions cover what the services kept, not only the screen. Every test
 * first calls openSettings, which sets main; list, open, page, text and save all read from it.
 */
package com.evvitix.mbc2ndscreenandroid;

import static com.evvitix.mbc2ndscreenandroid.Device.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.LoginActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.AccountSettingsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UpdateUserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.ui.view.CustomDatePicker;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

/** Settings: terms page, feedback e-mail, account settings, update profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Positions in the settings list, passed to performItemClick as both the position and the id.
	 */
	private static final int TERMS = 0, FEEDBACK = 1, ACCOUNT = 2, PROFILE = 3, LOGOUT = 4;
	@Rule
	public final Device device = new Device();
	private MainActivity main;

	@Test
	public void entriesOpenTermsAccountSettingsAndUpdateProfile() {
		openSettings();
		open(TERMS);
		// The terms entry shows a WebView, and the URL it last loaded is compared.
		assertEquals("http://www.broadcaster.example/en/terms-and-conditions.html",
				shadowOf((WebView) page().getView()).getLastLoadedUrl());
		// Going back returns to the settings list, which the next open needs.
		main.onBackPressed();
		open(ACCOUNT);
		assertEquals(AccountSettingsFragment.class, page().getClass());
		main.onBackPressed();
		open(PROFILE);
		assertEquals(UpdateUserProfileFragment.class, page().getClass());
		assertEquals("Drama fan.", text(R.id.f_update_user_profile_bioEdittext));
	}

	@Test
	public void feedbackWritesAnEmailOnlyWithAnEmailAccount() {
		openSettings();
		open(FEEDBACK);
		// No e-mail account exists yet, so the entry shows this toast instead of starting a mail
		// intent.
		assertEquals(main.getString(R.string.msg_no_email_account_available), ShadowToast.getTextOfLatestToast());

		shadowOf(AccountManager.get(main)).addAccount(new Account("ann@example.com", "com.google"));
		// The settings list is still on screen after the toast, so the entry is clicked again
		// directly.
		list().performItemClick(null, FEEDBACK, FEEDBACK);
		Intent mail = shadowOf(main).peekNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto URI the scheme-specific part is the recipient address.
		assertEquals("feedback@broadcaster.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void visibilityOffIsKeptByTheServiceAndHidesAnnFromBen() throws Exception {
		openSettings();
		open(ACCOUNT);
		ToggleButton visibility = (ToggleButton) main.findViewById(R.id.f_account_settings_privacyToggleButton);
		assertTrue(visibility.isChecked()); // as the service has it
		// Before the toggle, the other user's friends feed still includes u-ann.
		assertTrue(post("http://www.broadcaster.example/middle_api/UserActivity.GetFriendsActivity", "UID=u-ben").contains("u-ann"));
		visibility.performClick();
		// The stored visibility turns false only after the service call, so the test waits for it
		// before checking the account and the feed.
		device.settleUntil(() -> !AppUtil.getCfg(main).getProfileVisibility(), 20000);
		assertTrue(account().contains("\"activityVisibility\": false"));
		assertFalse(post("http://www.broadcaster.example/middle_api/UserActivity.GetFriendsActivity", "UID=u-ben").contains("u-ann"));
	}

	@Test
	public void visibilityGoesBackWithAMessageWhenTheServiceFails() {
		openSettings();
		open(ACCOUNT);
		ToggleButton visibility = (ToggleButton) main.findViewById(R.id.f_account_settings_privacyToggleButton);
		// With the replacement server stopped, the toggle's request fails; the button must return
		// to checked and show the network message.
		ReplacementServer.stop();
		visibility.performClick();
		device.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		assertTrue(visibility.isChecked());
		assertEquals(main.getString(R.string.msg_network_issue), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedBioShowsOnTheOwnProfile() throws Exception {
		openSettings();
		open(PROFILE);
		((EditText) main.findViewById(R.id.f_update_user_profile_bioEdittext)).setText("Tea & penalties");
		save();
		assertSaved();
		assertTrue(account().contains("\"bio\": \"Tea & penalties\""));
		// Drawer position 4 opens the user's own profile, where the saved bio should appear.
		drawer(4);
		assertNotNull(Device.withText(main.getWindow().getDecorView(), "Tea & penalties"));
	}

	@Test
	public void birthDateInTheFutureShowsItsMessageAndSavesNothing() throws Exception {
		openSettings();
		open(PROFILE);
		((EditText) main.findViewById(R.id.f_update_user_profile_bioEdittext)).setText("Quiz nights.");
		Calendar tomorrow = Calendar.getInstance();
		// Calendar.add rolls over months and years, so Dec 31 becomes Jan 1 of the next year; the
		// 0-based Calendar.MONTH matches the 0-based month updateDate takes.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((CustomDatePicker) main.findViewById(R.id.f_update_user_profile_datePicker)).updateDate(
				tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		save();
		assertEquals(main.getString(R.string.msg_date_in_future), ShadowToast.getTextOfLatestToast());
		// The bio is still the one the account started with, so the refused save changed nothing.
		assertTrue(account().contains("\"bio\": \"Drama fan.\""));
	}

	/** Each save used to move the birth month one forward. */
	@Test
	public void savingTwiceKeepsTheBirthMonth() throws Exception {
		openSettings();
		open(PROFILE);
		save();
		assertSaved();
		main.onBackPressed();
		open(PROFILE);
		save();
		assertSaved();
		// Two saves with an untouched date picker must keep the month the account started with.
		assertTrue(account().contains("\"birthMonth\": 4"));
	}

	@Test
	public void logoutLeadsToSignInAndTheNextStartAsksForIt() {
		openSettings();
		// Registration has to exist before logout, or its removal could not be observed.
		device.settleUntil(() -> ReplacementServer.isPushRegistered("u-ann"), 20000);
		assertTrue(ReplacementServer.isPushRegistered("u-ann"));
		open(LOGOUT);
		// Logout asks a question, which SignedIn.answer answers with true.
		SignedIn.answer(device, true);
		device.settleUntil(() -> device.top() instanceof LoginActivity, 60000);
		assertEquals(LoginActivity.class, device.top().getClass());
		device.settleUntil(() -> !ReplacementServer.isPushRegistered("u-ann"), 20000);
		assertFalse(ReplacementServer.isPushRegistered("u-ann"));

		device.top().finish();
		device.settle();
		// Launching again after the login screen is finished must lead back to sign-in, so the
		// logout persisted.
		assertEquals(LoginActivity.class, device.launch().getClass());
	}

	// ---------------------------------------------------------------------------------------

	/** Ann signs in from the app's start (yes to push) and opens settings from the drawer. */
	private void openSettings() {
		main = (MainActivity) SignedIn.start(device);
		// Drawer position 5 is the settings entry.
		drawer(5);
	}

	private void drawer(int position) {
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(null, position, position);
		device.settle();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.f_settings_menuListview);
	}

	private void open(int entry) {
		// Settling first lets the settings list from the previous navigation finish attaching
		// before it is clicked.
		device.settle();
		list().performItemClick(null, entry, entry);
		device.settle();
	}

	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.a_main_container);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void save() {
		main.findViewById(R.id.f_update_user_profile_saveButton).performClick();
		device.settle();
	}

	private void assertSaved() {
		// The confirmation dialog appears only after the save request returns, so the wait checks
		// that it is actually showing.
		device.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		assertEquals(main.getString(R.string.msg_profile_has_been_updated),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// Dismissing the dialog makes a later assertSaved wait for a new one, since
		// getLatestDialog would otherwise still return this one.
		ShadowDialog.getLatestDialog().dismiss();
		device.settle();
	}

	/** Ann's account as the sign-in service keeps it. */
	private static String account() throws IOException {
		return post("https://accounts.gigya.com/accounts.getAccountInfo", "UID=u-ann");
	}
}
