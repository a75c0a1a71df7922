/*
 * Signs Ann in under Robolectric, lets the guide settle and checks the TV guide on a phone and on
 * a tablet-size landscape screen: the day bar and time marker, which airing each channel row shows
 * for the picked time, moving to another day and back to now, channel and program taps, and
 * favourites added, removed or refused at the replacement server. Expected airings come from the
 * app's own program model via AppUtil.getDataModel, so the screen is compared with the schedule
 * the app loaded. Time moves only through pass(), which advances the main looper's clock in 100 ms
 * steps.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleElement;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ProgramFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.TabletGridFragment;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleView;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The guide: days, hours, now, rows of airings, channel and program, favourites. */
@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {
	/**
	 * Day labels indexed by Calendar.DAY_OF_WEEK − 1, since Calendar numbers Sunday as 1 and
	 * Saturday as 7.
	 */
	private static final int[] WEEKDAYS = {R.string.lbl_sunday, R.string.lbl_monday, R.string.lbl_tuesday,
			R.string.lbl_wednesday, R.string.lbl_thursday, R.string.lbl_friday, R.string.lbl_saturday};

	@Rule
	public final Device device = new Device();

	@Test
	public void phoneGuideShowsTodaysAiringsNow() {
		// The times before and after the guide opened bound the time it picked, so a row may show
		// the airing on air at either end.
		long before = System.currentTimeMillis();
		MainActivity main = guide();
		ViewGroup days = (ViewGroup) main.findViewById(R.id.f_grid_daysButtonBar);
		// On the phone the day bar runs backwards: child 6 is today, child 5 tomorrow and child 4
		// the day after, which weekday(main, 2) names.
		assertEquals(7, days.getChildCount());
		assertEquals(main.getString(R.string.lbl_grid_today), text(days.getChildAt(6)));
		assertEquals(main.getString(R.string.lbl_grid_tomorrow), text(days.getChildAt(5)));
		assertEquals(weekday(main, 2), text(days.getChildAt(4)));
		assertTrue(days.getChildAt(6).isSelected());
		assertEquals(main.getString(R.string.lbl_grid_time_now), text(main.findViewById(R.id.f_grid_timeIndicator)));

		// the hour under the marker, in the middle of the hour bar, is the current time
		ViewGroup hours = (ViewGroup) main.findViewById(R.id.f_grid_hourIndicatorScroller);
		// The hour bar holds 27 cells of hourWidth pixels each; 1440 − scrollX·60/hourWidth turns
		// its scroll into the marker's minute of the day.
		int hourWidth = ((ViewGroup) hours.getChildAt(0)).getChildAt(0).getWidth();
		assertEquals(27, ((ViewGroup) hours.getChildAt(0)).getChildCount());
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// E.g. a scroll of 6 cells gives 1440 − 360 = 1080, 18:00, which must lie within 5 minutes
		// of the current time.
		assertEquals(minutes, 1440 - hours.getScrollX() * 60 / hourWidth, 5);

		assertRowsShow(main, before, System.currentTimeMillis());
	}

	@Test
	public void anotherDayMovesTheRowsAndNowBringsThemBack() {
		MainActivity main = guide();
		ViewGroup days = (ViewGroup) main.findViewById(R.id.f_grid_daysButtonBar);
		// Child 4 is two days ahead; the guide is expected to jump to that day's midnight and
		// label the marker 00:00.
		days.getChildAt(4).performClick();
		pass(1000);
		assertTrue(days.getChildAt(4).isSelected());
		assertEquals("00:00", text(main.findViewById(R.id.f_grid_timeIndicator)));
		// Midnight two days ahead in the default time zone, so the Dubai variant checks that the
		// guide's days stay local.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// With from equal to to, each row must show the airing on air exactly at that midnight.
		assertRowsShow(main, day.getTimeInMillis(), day.getTimeInMillis());

		long before = System.currentTimeMillis();
		// The now button must reselect today, child 6, and bring the rows back to the current
		// time.
		main.findViewById(R.id.f_grid_nowBtn).performClick();
		pass(1000);
		assertTrue(days.getChildAt(6).isSelected());
		assertRowsShow(main, before, System.currentTimeMillis());
	}

	/** The same on a device in Dubai (UTC+4), where the guide's days and hours are still local. */
	@Test
	public void anotherDayMovesTheRowsAndNowBringsThemBackInDubai() {
		// The default zone is swapped for this run and restored in finally, so later tests keep
		// the machine's zone even when an assertion fails.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
		try {
			anotherDayMovesTheRowsAndNowBringsThemBack();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void channelLogoOpensItsPrograms() {
		MainActivity main = guide();
		// Child 1 of a row is taken as its channel logo, child 0 being the airings pager that
		// shown() reads; the first row is expected to be channel ch-drama.
		row(main, 0).getChildAt(1).performClick();
		device.settle();

		// The program list must replace the guide in the main container, with the channel's id in
		// its arguments.
		Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.a_main_container);
		assertEquals(ProgramFragment.class, section.getClass());
		assertEquals("ch-drama", section.getArguments().getString("CHANNEL_ID"));
	}

	@Test
	public void programOpensItsDetail() {
		MainActivity main = guide();
		ScheduleElement.ScheduleProgram shown = shown(main, 0);
		// page() picks the pager child by its airing-time tag rather than by child index, so the
		// thumbnail tapped is that of the airing shown().
		page(main, 0).findViewById(R.id.gi_grid_program_thumbnail).performClick();
		device.settle();

		Activity detail = device.top();
		assertEquals(ProgramDetailActivity.class, detail.getClass());
		// The detail must get the program id and the airing's start as intent extras; 0 is only
		// the fallback for a missing extra.
		assertEquals(shown.getProgramId(), detail.getIntent().getStringExtra("program_id"));
		assertEquals((long) shown.getStartDate(), detail.getIntent().getLongExtra("airing_time", 0));
	}

	@Test
	public void favouriteIsAddedAtTheServerAndASecondTapRemovesIt() {
		MainActivity main = guide();
		String programId = shown(main, 0).getProgramId();
		ToggleButton favourite = (ToggleButton) page(main, 0).findViewById(R.id.gi_grid_program_favoriteBtn);
		assertFalse(favourite.isChecked());

		favourite.performClick();
		// The toast shows the app got the server's answer; only then is the server's record read.
		device.settleUntil(() -> main.getString(R.string.msg_added_to_favorites).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(ReplacementServer.isFavourite("u-ann", programId));
		assertTrue(favourite.isChecked());

		favourite.performClick();
		device.settleUntil(() -> main.getString(R.string.msg_removed_from_favorites).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertFalse(ReplacementServer.isFavourite("u-ann", programId));
		assertFalse(favourite.isChecked());
	}

	@Test
	public void favouriteRefusedByTheServerRollsBackWithMessage() {
		MainActivity main = guide();
		String programId = shown(main, 0).getProgramId();
		ToggleButton favourite = (ToggleButton) page(main, 0).findViewById(R.id.gi_grid_program_favoriteBtn);
		// The replacement server is told to refuse the set-favourite function before the click.
		ReplacementServer.refuse("Favourite.SetFavourite");

		favourite.performClick();
		device.settleUntil(() -> main.getString(R.string.msg_program_favorites_add_failed).equals(ShadowToast.getTextOfLatestToast()), 20000);
		// One more settle after the failure toast, then the toggle, the app's favourites model and
		// the server must all show the program as not favourite.
		device.settle();
		assertFalse(favourite.isChecked());
		assertFalse(AppUtil.getDataModel(main).getFavoritesModel().isProgramFavorite(programId));
		assertFalse(ReplacementServer.isFavourite("u-ann", programId));
	}

	/** Each channel's last airing is among its program's next airtimes, as the other ones are. */
	@Test
	public void lastAiringOfEachChannelIsAmongTheNextAirtimes() {
		MainActivity main = guide();
		for (List<ScheduleElement> row : schedule(main)) {
			ScheduleElement.ScheduleProgram last = row.get(row.size() - 1).getItem();
			boolean listed = false;
			// The |= keeps scanning after a match; one airtime with the same start and channel is
			// enough to count as listed.
			for (AirTime airTime : AppUtil.getDataModel(main).getProgramModel().getProgramByID(last.getProgramId()).getNextAirTimes())
				listed |= last.getStartDate() == airTime.getStartTime() && last.getChannel().equals(airTime.getChannel());
			assertTrue(listed);
		}
	}

	/**
	 * The qualifiers give a 1280 by 800 dp landscape screen, on which the main screen is expected
	 * to use TabletGridFragment.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tabletScreenShowsTheTabletGrid() {
		MainActivity main = guide();
		assertEquals(TabletGridFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.a_main_container).getClass());
		// The tablet's day buttons run forwards: date0 is today and selected, date6 six days on.
		assertEquals(weekday(main, 0), text(main.findViewById(R.id.f_grid_date0)));
		assertEquals(weekday(main, 6), text(main.findViewById(R.id.f_grid_date6)));
		assertTrue(main.findViewById(R.id.f_grid_date0).isSelected());

		// the news airing on air now is on the screen; tomorrow's button moves to tomorrow's first one
		ScheduleView schedule = (ScheduleView) main.findViewById(R.id.f_grid_schedule);
		// Row 1 of the app's schedule is taken as the news channel's; onScreen needs a view
		// carrying both the airing's program id and its start.
		assertEquals(4, schedule.getAdapter().getRowCount());
		assertTrue(onScreen(schedule, onAir(schedule(main).get(1), System.currentTimeMillis())));

		main.findViewById(R.id.f_grid_date1).performClick();
		pass(500);
		assertTrue(main.findViewById(R.id.f_grid_date1).isSelected());
		// Seconds and milliseconds are left as now, so the time lies within midnight's first
		// minute and onAir gives the airing on air at midnight.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		assertTrue(onScreen(schedule, onAir(schedule(main).get(1), tomorrow.getTimeInMillis())));
	}

	// ---------------------------------------------------------------- a user's steps

	/** Ann signs in from the app's start and waits on the TV guide until it has picked the time. */
	private MainActivity guide() {
		// The 3 seconds of looper time let the guide pick the current time after sign-in before
		// anything is read from it.
		SignedIn.start(device);
		pass(3000);
		return (MainActivity) device.top();
	}

	/** Time passes on the device: its main looper's clock moves on in steps, as on a device. */
	private void pass(int millis) {
		// Each step idles the main looper's clock by 100 ms, so 1000 ms gives 10 steps; between
		// steps the test thread sleeps 10 ms of real time so work on other threads can run.
		for (int t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is turned into an unchecked exception that fails the test.
				throw new IllegalStateException(e);
			}
		}
		device.settle();
	}

	// ---------------------------------------------------------------- what the screen shows

	/** Each row shows the airing on air at the time picked (from..to), where the channel has one. */
	private void assertRowsShow(MainActivity main, long from, long to) {
		List<List<ScheduleElement>> schedule = schedule(main);
		// Four channel rows are expected on screen.
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.f_grid_channelPrograms)).getChildCount());
		for (int r = 0; r < schedule.size(); r++) {
			ScheduleElement.ScheduleProgram first = onAir(schedule.get(r), from), last = onAir(schedule.get(r), to);
			Long shown = shown(main, r).getStartDate();
			// A row passes when its shown start equals that of the airing on air at from or at to;
			// a row with nothing on air at either time is not checked.
			if (first != null || last != null)
				assertTrue((first != null && first.getStartDate().equals(shown)) || (last != null && last.getStartDate().equals(shown)));
		}
	}

	private static ScheduleElement.ScheduleProgram onAir(List<ScheduleElement> row, long time) {
		ScheduleElement.ScheduleProgram onAir = null;
		// The interval is half-open, start ≤ time < start + duration: start 1000 with duration 600
		// covers 1000 through 1599. If airings overlap, the later one in row order wins; null
		// means none is on air.
		for (ScheduleElement e : row)
			if (e.getItem().getStartDate() <= time && time < e.getItem().getStartDate() + e.getItem().getDuration())
				onAir = e.getItem();
		return onAir;
	}

	private static boolean onScreen(ScheduleView schedule, ScheduleElement.ScheduleProgram airing) {
		boolean shown = false;
		// Views are tagged with the program id and, under tag_airing_time, the airing's start;
		// both must match, as the id alone can match several airings.
		for (View v : schedule.findViewsWithTag(airing.getProgramId()))
			shown |= airing.getStartDate().equals(v.getTag(R.id.tag_airing_time));
		return shown;
	}

	private static List<List<ScheduleElement>> schedule(Activity main) {
		// Rows come in the order the schedule map gives its values, which the tests take as the
		// rows' order on screen.
		return new ArrayList<>(AppUtil.getDataModel(main).getProgramModel().getSchedule().values());
	}

	private static ViewGroup row(Activity main, int r) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.f_grid_channelPrograms)).getChildAt(r);
	}

	/** The airing on the row's current page (pages run from the latest airing to the first). */
	private static ScheduleElement.ScheduleProgram shown(Activity main, int r) {
		// Pages run backwards, so page p shows row element size − 1 − p: with 5 airings page 0 is
		// index 4, the last, and page 4 is index 0.
		List<ScheduleElement> row = schedule(main).get(r);
		ViewPager pager = (ViewPager) row(main, r).getChildAt(0);
		return row.get(row.size() - 1 - pager.getCurrentItem()).getItem();
	}

	private static View page(Activity main, int r) {
		ViewPager pager = (ViewPager) row(main, r).getChildAt(0);
		Long start = shown(main, r).getStartDate();
		// Looks through the pager's laid-out children for the one whose thumbnail carries the
		// shown airing's start; the test fails when no such page is laid out.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (start.equals(pager.getChildAt(i).findViewById(R.id.gi_grid_program_thumbnail).getTag(R.id.tag_airing_time)))
				return pager.getChildAt(i);
		throw new AssertionError("no page for the airing shown");
	}

	private static String weekday(Activity main, int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromToday);
		// E.g. two days from a Friday gives Sunday, DAY_OF_WEEK 1, index 0 and lbl_sunday.
		return main.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
