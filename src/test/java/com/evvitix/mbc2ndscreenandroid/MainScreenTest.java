/*
 * Checks the end of start-up and the main screen through the Device rule. Each test signs in with
 * signIn(), answering the push question yes or no, and then looks at the downloaded data, the
 * saved push setting, the section fragment in a_main_container, the action bar popups and badges,
 * or the question shown on back. Views are clicked directly and device.settle() runs after each
 * click, so fragment changes and started activities are followed before anything is checked.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramSearchActivity;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.FriendsActivitiesPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.RemindersPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.PhoneGridFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.PopularFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ProgramFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.SettingsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.StreamFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UserProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The end of start-up and the main screen: data download, push question, drawer, action bar and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The rule restarts the replacement server before each test and logs the app's chat out after
	 * it.
	 */
	@Rule
	public final Device device = new Device();

	@Test
	public void signInDownloadsDataAndYesToPushLeadsToMainScreen() {
		MainActivity main = signIn(true);

		// The latest dialog is still the push question that was answered during sign-in.
		assertEquals(main.getString(R.string.msg_enable_push_notification),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// The schedule holds exactly four entries from the replacement server's data.
		assertEquals(4, AppUtil.getDataModel(main).getProgramModel().getSchedule().size());
		assertTrue(AppUtil.getCfg(main).isGcmEnabled());
		assertEquals(PhoneGridFragment.class, section(main).getClass());
	}

	@Test
	public void noToPushLeadsOnAndIsKeptForTheNextStart() {
		signIn(false);
		// The setting is read through the application, with no activity needed.
		assertFalse(AppUtil.getCfg(RuntimeEnvironment.getApplication()).isGcmEnabled());

		// A second launch on the same Device must go straight to the main screen with the saved no
		// kept.
		Activity again = device.launch();
		assertEquals(MainActivity.class, again.getClass());
		assertFalse(AppUtil.getCfg(again).isGcmEnabled());
	}

	@Test
	public void drawerOpensEachSection() {
		MainActivity main = signIn(true);
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// The order matches the drawer positions 0 to 5.
		Class<?>[] sections = {PhoneGridFragment.class, StreamFragment.class, PopularFragment.class, ProgramFragment.class,
				UserProfileFragment.class, SettingsFragment.class};
		// The loop runs backwards from the settings section, so every click moves away from the
		// section that is showing; the guide at position 0 is already shown after sign-in.
		for (int i = sections.length - 1; i >= 0; i--) {
			// getChildAt(i) passes the row currently laid out at that position.
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			device.settle();
			assertEquals(sections[i], section(main).getClass());
		}
	}

	@Test
	public void searchOpensProgramSearch() {
		MainActivity main = signIn(true);
		main.findViewById(R.id.actionbar_main_searchBtn).performClick();
		device.settle();

		assertEquals(ProgramSearchActivity.class, device.top().getClass());
	}

	@Test
	public void actionBarButtonsOpenTheirPopupsAndShowBadges() {
		MainActivity main = signIn(true);
		// The friends' activities arrive after the main screen, so this waits up to 20 s until the
		// model is no longer null.
		device.settleUntil(() -> AppUtil.getDataModel(main).getFriendsActivitiesModel() != null, 20000);
		int badge = AppUtil.getDataModel(main).getFriendsActivitiesModel().getBadge();
		assertTrue(badge > 0);
		// The action bar badge shows the model's count as text.
		assertEquals(String.valueOf(badge), ((TextView) main.findViewById(R.id.actionbar_main_notificationBadge)).getText().toString());

		main.findViewById(R.id.actionbar_main_remainderBtn).performClick();
		device.settle();
		// The reminders popup is a dialog fragment, found by its tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(RemindersPopUp.FRG_DIALOG) instanceof RemindersPopUp);
		((RemindersPopUp) main.getSupportFragmentManager().findFragmentByTag(RemindersPopUp.FRG_DIALOG)).dismiss();
		// Dismissed and settled so the next popup is not opened over this one.
		device.settle();

		main.findViewById(R.id.actionbar_main_notificationBtn).performClick();
		device.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(FriendsActivitiesPopUp.FRG_DIALOG) instanceof FriendsActivitiesPopUp);
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = signIn(true);
		// Back is called on the activity itself, so Device does not take part.
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.msg_leaving_app_question),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.settle();
		// The negative answer closes the dialog and leaves the main screen in front.
		assertFalse(dialog.isShowing());
		assertEquals(main, device.top());
	}

	/** A settings page, then another section: back still asks. */
	@Test
	public void backAsksAfterASettingsPageAndAnotherSection() {
		MainActivity main = signIn(true);
		// Drawer position 5 opens settings; an entry is then opened inside it.
		drawer(main, 5);
		settingsEntry(main, 2);
		// Position 0 switches back to the guide before back is pressed.
		drawer(main, 0);
		assertBackAsks(main);
	}

	/** On tablets a settings page opens in the second pane, with nothing to go back to. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletBackAsksFromASettingsPage() {
		MainActivity main = signIn(true);
		drawer(main, 5);
		settingsEntry(main, 2);
		assertBackAsks(main);
	}

	private void drawer(MainActivity main, int position) {
		((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView())
				.performItemClick(null, position, position);
		device.settle();
	}

	private void settingsEntry(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.f_settings_menuListview)).performItemClick(null, position, position);
		device.settle();
	}

	private void assertBackAsks(MainActivity main) {
		main.onBackPressed();
		device.settle();
		// Back must ask first rather than finish the main screen or only pop a page.
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.msg_leaving_app_question),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	/** Ann signs in from the app's start, waits for the data download and answers the push question. */
	private MainActivity signIn(boolean push) {
		// Uses the shared sign-in with the stored address and password, plus the push answer.
		return (MainActivity) SignedIn.start(device, SignedIn.EMAIL, SignedIn.PASSWORD, push);
	}

	private static Fragment section(MainActivity main) {
		// The fragment in a_main_container is the section being shown.
		return main.getSupportFragmentManager().findFragmentById(R.id.a_main_container);
	}
}
