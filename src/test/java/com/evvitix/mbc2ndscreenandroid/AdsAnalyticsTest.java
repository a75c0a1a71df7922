/*
 * Drives the main screen through the Device rule: guide() signs in, runs the main looper past the
 * guide's delayed setup and settles, and each test then checks the banner after scrolls, a close
 * click and a section change, or reads the screen and timing hits that the tracker keeps.
 * addChannels runs after the rule has restarted the replacement server, so the extra channels are
 * in place before the app asks for them.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The main screen's banner and the analytics hits, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
	/**
	 * Restarts the replacement server before each test; afterwards it stops the front screen,
	 * waits up to 10 s for the chat to disconnect and stops the server.
	 */
	@Rule
	public final Device device = new Device();

	@Before
	public void addChannels() {
		// enough rows for the guide to scroll
		for (int i = 1; i <= 3; i++) {
			// The loop adds three channels, ch-more-1 to ch-more-3.
			ReplacementServer.addChannel("ch-more-" + i, "More " + i, 120, "p-desert-rose");
		}
	}

	@Test
	public void bannerShowsAfterLoadHidesOnScrollDownShowsOnScrollUp() {
		MainActivity main = guide();
		// The banner must already show, with an ad, right after the first load.
		assertTrue(banner(main));

		View guide = main.findViewById(R.id.f_grid_channelProgramsScrollView);
		// Scrolling 100 px down should hide the banner; settle() lets the app react before the
		// check.
		guide.scrollTo(0, 100);
		device.settle();
		assertFalse(banner(main));

		guide.scrollTo(0, 0);
		device.settle();
		assertTrue(banner(main));
	}

	@Test
	public void closedBannerStaysHiddenOnScrollUntilAnotherSection() {
		MainActivity main = guide();
		// Closing the banner by hand must outlast later scrolling in the same section.
		main.findViewById(R.id.f_advertisement_close_layout).performClick();
		device.settle();
		assertFalse(banner(main));

		View guide = main.findViewById(R.id.f_grid_channelProgramsScrollView);
		guide.scrollTo(0, 100);
		device.settle();
		guide.scrollTo(0, 0);
		device.settle();
		assertFalse(banner(main));

		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// The drawer fragment's view is a ListView; clicking the Popular row switches section,
		// which brings the banner back.
		drawer.performItemClick(drawer.getChildAt(MainActivity.MENU_POPULAR), MainActivity.MENU_POPULAR, MainActivity.MENU_POPULAR);
		device.settle();
		assertTrue(banner(main));
	}

	@Test
	public void guideAndProgramDetailSendTheirHits() {
		MainActivity main = guide();
		// withId() also returns hidden views, so the tag picks the one program; the loop stops
		// after the first click.
		for (View thumbnail : Device.withId(main.getWindow().getDecorView(), R.id.gi_grid_program_thumbnail)) {
			if ("p-match-day".equals(thumbnail.getTag())) {
				thumbnail.performClick();
				break;
			}
		}
		// Opening the detail screen waits on the network, so this waits up to 30 s for its screen
		// hit instead of a plain settle().
		device.settleUntil(() -> screens(main).contains("p-match-day - Match Day"), 30000);
		assertEquals(ProgramDetailActivity.class, device.top().getClass());

		List<Map<String, String>> hits = AppUtil.getTracker(main).getHits();
		assertEquals("TV Guide", screens(main).get(0));
		assertTrue(screens(main).contains("p-match-day - Match Day"));
		Map<String, String> timing = null;
		for (Map<String, String> hit : hits) {
			// The loop keeps the last timing hit; if there is none, timing stays null and the
			// assertions below fail with a NullPointerException.
			if ("timing".equals(hit.get("&t"))) {
				timing = hit;
			}
		}
		assertEquals("TV Guide", timing.get("&utv"));
		// The timing value is parsed as a long and must be above 0.
		assertTrue(Long.parseLong(timing.get("&utt")) > 0);
	}

	/** Ann signs in from the app's start, answers the push question and lets the guide load. */
	private MainActivity guide() {
		SignedIn.start(device);
		// the guide picks the current time two seconds after its rows are built
		for (int t = 0; t < 3000; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// settle() then returns after 1.5 s with nothing new to run.
		device.settle();
		return (MainActivity) device.top();
	}

	/** The banner is on screen and holds an ad. */
	private static boolean banner(MainActivity main) {
		ViewGroup ad = (ViewGroup) main.findViewById(R.id.f_advertisement_ad_view);
		// isShown() also needs every parent to be visible, and the child count tells whether an ad
		// view was added.
		return ad.isShown() && ad.getChildCount() > 0;
	}

	/** The screen names of the screen hits the tracker holds, oldest first. */
	private static List<String> screens(MainActivity main) {
		List<String> names = new ArrayList<>();
		for (Map<String, String> hit : AppUtil.getTracker(main).getHits()) {
			// Only hits whose &t is screenview are kept, and &cd gives each one's name.
			if ("screenview".equals(hit.get("&t"))) {
				names.add(hit.get("&cd"));
			}
		}
		return names;
	}
}
