/*
 * Checks reminders end to end. A test signs in, moves the guide to later programs, taps a reminder
 * button and a lead-time choice, then reads the reminder rows through MbcOperations and the alarms
 * through the shadow AlarmManager. Firing a shadow alarm delivers its broadcast, which should post
 * a notification whose content intent opens ProgramDetailActivity for that program. The view
 * helpers read a program's id, airing time and title from the tags and siblings of its reminder
 * button, so every helper call needs a button that is still inside its grid cell.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reminders set, notified, opened, removed and re-armed, with their alarms. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	@Rule
	public final Device device = new Device();
	/**
	 * The managers come from the application context, so the shadows inspected here see the alarms
	 * and notifications the app sets through that same context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void reminderFromTvGuideStoresRowAndAlarm() {
		View button = laterAirings(signIn()).get(0);
		remind(button, 0);

		assertEquals(1, rows());
		// Choice 0 is 15 minutes, so the trigger is the airing minus 15 * 60000 = 900000 ms; an
		// airing at 20:00 gives an alarm at 19:45.
		assertEquals(airing(button) - 15 * 60000, alarms().get(0).getTriggerAtMs());
		assertEquals(app.getString(R.string.lbl_reminder_created_for_PROGRAM_TITLE_at_AIRING_TIME, title(button),
				DateTimeUtil.formatTime(airing(button))), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmNotifiesAndNotificationOpensTheProgram() throws Exception {
		View button = laterAirings(signIn()).get(0);
		remind(button, 0);
		fire(alarms().get(0));

		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.msg_upcoming_program, title(button), DateTimeUtil.formatTime(airing(button))),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// assertOpens sends the content intent, so this also checks that the notification carries
		// the button's program id.
		assertOpens(notification, programId(button));
	}

	@Test
	public void remindersSwitchedOffShowNothing() {
		MainActivity main = signIn();
		remind(laterAirings(main).get(0), 0);
		// Settings and its account entry (index 2) are reached through MainActivity's own
		// handlers, not through the drawer list.
		main.onNavigationDrawerItemSelected(MainActivity.MENU_SETTINGS);
		device.settle();
		main.onSettingsListClick(2);
		device.settle();
		main.findViewById(R.id.f_account_settings_remindersToggleButton).performClick();
		// Switching reminders off leaves the alarm scheduled; the check is that firing it posts
		// nothing.
		fire(alarms().get(0));

		assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
	}

	@Test
	public void removingFromPopupCancelsItsAlarm() {
		MainActivity main = signIn();
		List<View> later = laterAirings(main);
		// otherProgram returns a different program at a different time, so the two reminders own
		// two separate alarms.
		View first = later.get(0), second = otherProgram(later, first);
		remind(first, 0);
		remind(second, 1);
		main.findViewById(R.id.actionbar_main_remainderBtn).performClick();
		device.settle();
		ListView list = (ListView) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG"))
				.getView().findViewById(R.id.action_bar_popup_listview);
		// Row 0 is built straight from the adapter; the title assertion pins it to the first
		// reminder, so the cancel removes that one.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(title(first), ((TextView) row.findViewById(R.id.li_reminders_popup_text)).getText().toString());
		row.findViewById(R.id.li_reminders_popup_cancelBtn).performClick();
		device.settle();

		assertEquals(1, rows());
		assertEquals(1, alarms().size());
		// The remaining alarm is the second reminder's 30-minute one: its airing minus 1800000 ms.
		assertEquals(airing(second) - 30 * 60000, alarms().get(0).getTriggerAtMs());
		// The action bar badge counts the reminders left after the cancel.
		assertEquals("1", ((TextView) main.findViewById(R.id.actionbar_main_reminderBadge)).getText().toString());
	}

	@Test
	public void programDetailSetsReminderAndTappingAgainRemovesIt() {
		View button = laterAirings(signIn()).get(0);
		thumbnail(button).performClick();
		// The detail screen builds its header asynchronously, so the wait checks both that it is
		// on top and that its reminder button exists.
		device.settleUntil(() -> device.top() instanceof ProgramDetailActivity
				&& device.top().findViewById(R.id.f_program_detail_header_reminderButton) != null, 30000);
		View detailButton = device.top().findViewById(R.id.f_program_detail_header_reminderButton);
		remind(detailButton, 1);
		assertEquals(1, rows());
		assertEquals(airing(button) - 30 * 60000, alarms().get(0).getTriggerAtMs());
		// The selected state marks an active reminder; the next click on the same button removes
		// both the row and the alarm.
		assertTrue(detailButton.isSelected());

		detailButton.performClick();
		device.settle();
		assertEquals(0, rows());
		assertEquals(0, alarms().size());
	}

	@Test
	public void profileTabRemovesReminder() {
		MainActivity main = signIn();
		// Choice 2 is 60 minutes; here only the removal of the row and the alarm is checked.
		remind(laterAirings(main).get(0), 2);
		main.onNavigationDrawerItemSelected(MainActivity.MENU_USER_PROFILE);
		device.settle();
		main.findViewById(R.id.user_profile_header_tab_reminders).performClick();
		device.settle();
		List<View> close = new ArrayList<>();
		// The close buttons are collected across the whole window; with a single reminder, the
		// first one found belongs to it.
		find(main.getWindow().getDecorView(), R.id.close_image_button, close);
		close.get(0).performClick();
		device.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.settle();

		assertEquals(0, rows());
		assertEquals(0, alarms().size());
	}

	@Test
	public void rebootSetsTheAlarmsAgain() {
		View button = laterAirings(signIn()).get(0);
		remind(button, 0);
		// Cancelling with the alarm's own PendingIntent empties the shadow alarm list, so only the
		// boot broadcast can bring the alarm back.
		alarmManager.cancel(alarms().get(0).operation); // a reboot drops every alarm
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.settle();

		assertEquals(1, alarms().size());
		// The re-armed alarm must keep the original 15-minute lead, rebuilt from the stored
		// reminder.
		assertEquals(airing(button) - 15 * 60000, alarms().get(0).getTriggerAtMs());
	}

	/** Two programs starting at one time each keep their reminder and their own alarm. */
	@Test
	public void remindersOfTwoProgramsAtOneTimeAreBothKept() {
		List<View> later = laterAirings(signIn());
		View first = null, second = null;
		// Every ordered pair is tried; once second is set the condition stays false, so the first
		// matching pair in list order is kept. If no pair exists, both stay null and remind fails
		// on them.
		for (View a : later)
			for (View b : later)
				if (second == null && airing(a) == airing(b) && !programId(a).equals(programId(b))) {
					first = a;
					second = b;
				}
		remind(first, 0);
		remind(second, 0);

		// The two reminders share a trigger time, yet neither row nor alarm replaces the other.
		assertEquals(2, rows());
		assertEquals(2, alarms().size());
	}

	@Test
	public void passedRemindersAreClearedOnStart() {
		signIn();
		// hourAgo is now minus 3600000 ms; the second time passed to insert is 900000 ms (15
		// minutes) earlier still, so both lie in the past.
		long hourAgo = System.currentTimeMillis() - 3600000;
		MbcOperations.Reminder.insert(app.getContentResolver(),
				AppUtil.getDataModel(app).getProgramModel().getProgramByID("p-headlines"), hourAgo, hourAgo - 900000, "ch-news");
		assertEquals(1, rows());
		// Launching runs the app's start again, and that start is expected to drop the passed row.
		device.launch();

		assertEquals(0, rows());
	}

	/** Two alarms fire: the notification then shown opens the later one's program, not the first's. */
	@Test
	public void latestReminderNotificationOpensItsOwnProgram() throws Exception {
		List<View> later = laterAirings(signIn());
		View first = later.get(0), second = otherProgram(later, first);
		remind(first, 0);
		remind(second, 0);
		// alarmAt finds each alarm by its exact trigger time, so the test does not depend on the
		// order of the scheduled list.
		ScheduledAlarm firstAlarm = alarmAt(airing(first) - 15 * 60000), secondAlarm = alarmAt(airing(second) - 15 * 60000);
		fire(firstAlarm);
		fire(secondAlarm);

		// After both alarms have fired, the notification at index 0 must open the second program.
		assertOpens(shadowOf(notificationManager).getAllNotifications().get(0), programId(second));
	}

	// ---------------------------------------------------------------- a user's steps

	/** Ann signs in from the app's start and reaches the TV guide, which then shows the current time. */
	private MainActivity signIn() {
		MainActivity main = (MainActivity) SignedIn.start(device);
		// the guide picks the current time two seconds after its rows are built
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		device.settle();
		return main;
	}

	/**
	 * Moves every channel of the guide one program past the current one and returns the enabled
	 * reminder buttons, latest airing first: the first ones start well over an hour from now.
	 */
	private List<View> laterAirings(Activity main) {
		List<View> pagers = new ArrayList<>();
		find(main.getWindow().getDecorView(), ViewPager.class, pagers);
		for (View pager : pagers)
			((ViewPager) pager).setCurrentItem(((ViewPager) pager).getCurrentItem() - 1, false);
		device.settle();
		List<View> buttons = new ArrayList<>();
		find(main.getWindow().getDecorView(), R.id.gi_grid_program_reminderBtn, buttons);
		buttons.removeIf(b -> !b.isEnabled());
		// Comparing b to a sorts by descending airing: airings 19:00, 21:30 and 20:00 come out as
		// 21:30, 20:00, 19:00.
		buttons.sort((a, b) -> Long.compare(airing(b), airing(a)));
		return buttons;
	}

	/** The first button of another program at another time (its alarm is then another one). */
	private View otherProgram(List<View> buttons, View first) {
		for (View b : buttons)
			if (!programId(b).equals(programId(first)) && airing(b) != airing(first))
				return b;
		// Reached when every button shares either the program or the airing time of first.
		throw new AssertionError("one program only");
	}

	/** Taps the reminder button, then the choice (0: 15, 1: 30, 2: 60 minutes) in its popup. */
	private void remind(View button, int choice) {
		button.performClick();
		device.settle();
		// The lead-time choices open in a PopupWindow, taken as the application's latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		// The position is the choice index; the id argument is not used to pick the choice.
		list.performItemClick(null, choice, 0);
		device.settle();
	}

	/** The device's alarm goes off: its broadcast reaches the app. */
	private void fire(ScheduledAlarm alarm) {
		// fireAlarm sends the alarm's PendingIntent; the settle lets the receiver run and post its
		// notification.
		shadowOf(alarmManager).fireAlarm(alarm);
		device.settle();
	}

	/** Taps the notification; the app opens the program's detail through its start. */
	private void assertOpens(Notification notification, String programId) throws Exception {
		notification.contentIntent.send();
		device.settle();
		assertEquals(ProgramDetailActivity.class, device.top().getClass());
		// The detail screen receives the program through the "program_id" extra.
		assertEquals(programId, device.top().getIntent().getStringExtra("program_id"));
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	private ScheduledAlarm alarmAt(long time) {
		for (ScheduledAlarm alarm : alarms())
			if (alarm.getTriggerAtMs() == time)
				return alarm;
		throw new AssertionError("no alarm at " + time);
	}

	private int rows() {
		Cursor c = MbcOperations.Reminder.getAll(app.getContentResolver());
		int n = c.getCount();
		// The cursor is closed after counting, so repeated calls leave no cursor open.
		c.close();
		return n;
	}

	private static View thumbnail(View button) {
		// The thumbnail is a sibling of the button in the same grid cell and carries the program
		// id tag and the airing tag.
		return ((View) button.getParent()).findViewById(R.id.gi_grid_program_thumbnail);
	}

	private static long airing(View button) {
		// The airing time is stored as a Long under its own tag key and unboxed here.
		return (Long) thumbnail(button).getTag(R.id.tag_airing_time);
	}

	private static String programId(View button) {
		return (String) thumbnail(button).getTag();
	}

	private static String title(View button) {
		return ((TextView) ((View) button.getParent()).findViewById(R.id.gi_grid_program_name)).getText().toString();
	}

	private static void find(View v, Object what, List<View> out) {
		// what is either a Class, matched with isInstance, or an Integer view id, matched with
		// getId; the walk is depth first with parents before children, so matches come out in view
		// tree order.
		if (what instanceof Class ? ((Class<?>) what).isInstance(v) : v.getId() == (Integer) what)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), what, out);
	}
}
