/*
 * Covers popular programs, the programs-by-channel grid and program search after sign-in. Tests
 * seed check-ins directly on the server over HTTP before signing in, then switch sections through
 * the drawer positions GRID, POPULAR and PROGRAMS. Grids are read as "title count" strings, so
 * expectations compare text rather than models. The field main holds the activity being read;
 * signIn sets it, and the search test replaces it with the search activity.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ProgramFragment;
import com.evvitix.replacement.ReplacementServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Popular programs, programs by channel and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopularProgramsTest {
	/**
	 * Base address for the check-ins and populars these tests send or read directly.
	 */
	private static final String HOST = "http://www.broadcaster.example";
	@Rule
	public final Device device = new Device();
	/**
	 * Set by signIn. open, pickFilter, pull, tiles and tile all look their views up in it.
	 */
	private Activity main;

	@Test
	public void popularOfTodayListsMostCheckedInFirst() throws Exception {
		// Space Cubs gets two check-ins and Story Time one, so Space Cubs must be listed earlier,
		// with count 2 against 1.
		checkIn("u-ben", "p-space-cubs");
		checkIn("u-cara", "p-space-cubs");
		checkIn("u-ben", "p-story-time");
		signIn();
		open(POPULAR);
		List<String> tiles = tiles(R.id.populars_grid_view, R.id.program_checkin_count);
		// The list itself is the failure message, so a failure shows the order that was seen.
		assertTrue(tiles.toString(), tiles.indexOf("Space Cubs 2") >= 0 && tiles.indexOf("Space Cubs 2") < tiles.indexOf("Story Time 1"));
		tile(R.id.populars_grid_view, "Space Cubs").performClick();
		device.settle();
		assertDetailOf("p-space-cubs");
	}

	@Test
	public void popularOfWeekAndMonthFollowTheServerAndTheChoiceIsKept() throws Exception {
		checkIn("u-ben", "p-goal-review");
		signIn();
		open(POPULAR);
		// Position 1 is compared with the server's populars since the start of the week, and
		// position 2 with those since the start of the month; the server's answer is the
		// expectation, so the test holds on any day.
		pickFilter(R.id.filter_list, 1);
		assertEquals(serverPopulars(Calendar.DAY_OF_WEEK), tiles(R.id.populars_grid_view, R.id.program_checkin_count));
		pickFilter(R.id.filter_list, 2);
		List<String> month = serverPopulars(Calendar.DAY_OF_MONTH);
		assertEquals(month, tiles(R.id.populars_grid_view, R.id.program_checkin_count));
		open(GRID);
		open(POPULAR);
		// After a round trip through the guide, the filter label must still name the month and the
		// tiles must still match.
		assertEquals(main.getString(R.string.lbl_last_month), text(main.findViewById(R.id.f_populars_filter), R.id.filter_text));
		assertEquals(month, tiles(R.id.populars_grid_view, R.id.program_checkin_count));
	}

	@Test
	public void popularLoadsTheNextPageNearTheEnd() throws Exception {
		ReplacementServer.setPageSize(2);
		// i runs 0 to 4: Space Cubs gets 5 check-ins, Story Time 4 (i below 4) and World Today 3
		// (i below 3).
		for (int i = 0; i < 5; i++) {
			checkIn("u-ben", "p-space-cubs");
			if (i < 4)
				checkIn("u-ben", "p-story-time");
			if (i < 3)
				checkIn("u-ben", "p-world-today");
		}
		signIn();
		open(POPULAR);
		device.settleUntil(() -> titles(R.id.populars_grid_view).size() >= 3, 20000);
		assertEquals(Arrays.asList("Space Cubs 5", "Story Time 4", "World Today 3"), tiles(R.id.populars_grid_view, R.id.program_checkin_count).subList(0, 3));
	}

	/** Coming back used to end the paging: the old list's next page was added to the reloaded first. */
	@Test
	public void popularPagesAgainAfterComingBack() throws Exception {
		// Four programs with one check-in each need two pages of 2; after coming back, the list
		// has to reach 4 again rather than stop at the first page.
		ReplacementServer.setPageSize(2);
		for (String program : Arrays.asList("p-space-cubs", "p-story-time", "p-world-today", "p-headlines"))
			checkIn("u-ben", program);
		signIn();
		open(POPULAR);
		device.settleUntil(() -> titles(R.id.populars_grid_view).size() == 4, 20000);
		assertEquals(4, titles(R.id.populars_grid_view).size());
		open(GRID);
		open(POPULAR);
		device.settleUntil(() -> titles(R.id.populars_grid_view).size() == 4, 20000);
		assertEquals(4, titles(R.id.populars_grid_view).size());
	}

	@Test
	public void popularWithoutNetworkSaysSo() throws Exception {
		signIn();
		open(POPULAR);
		// Stopped after the list has loaded, so only the refresh meets the network failure.
		ReplacementServer.stop();
		pull(R.id.populars_pulltorefresh_layout);
		String message = main.getString(R.string.msg_network_issue);
		device.settleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void programsSortedAndFilteredByChannel() {
		signIn();
		open(PROGRAMS);
		// All programs are expected in alphabetical order. Picking ch-kids leaves its two
		// programs, and that choice must survive a round trip through the guide.
		assertEquals(Arrays.asList("Desert Rose", "Family Ties", "Goal Review", "Headlines", "Match Day", "Space Cubs", "Story Time", "World Today"), titles(R.id.programs_grid_view));
		pickChannel("ch-kids");
		assertEquals(Arrays.asList("Space Cubs", "Story Time"), titles(R.id.programs_grid_view));
		open(GRID);
		open(PROGRAMS);
		assertEquals(Arrays.asList("Space Cubs", "Story Time"), titles(R.id.programs_grid_view));
		tile(R.id.programs_grid_view, "Story Time").performClick();
		device.settle();
		assertDetailOf("p-story-time");
	}

	@Test
	public void channelLogoInTheGuideOpensItsPrograms() {
		signIn();
		open(GRID);
		// The guide's channel logo is found by its channelId tag anywhere in the window; if none
		// matches, withTag returns null and performClick throws.
		withTag(main.getWindow().getDecorView(), R.id.tag_channelId, "ch-news").performClick();
		device.settle();
		assertEquals(Arrays.asList("Headlines", "World Today"), titles(R.id.programs_grid_view));
	}

	@Test
	public void pullToRefreshShowsTheNewGridInTheFilteredList() {
		signIn();
		open(PROGRAMS);
		pickChannel("ch-kids");
		// Renames a program on the server after the channel filter is set; the refreshed list must
		// show the new title and still only the channel's programs, in the order given.
		ReplacementServer.renameProgram("p-story-time", "\u062d\u0643\u0627\u064a\u0627\u062a");
		pull(R.id.programs_pulltorefresh_layout);
		assertEquals(Arrays.asList("\u062d\u0643\u0627\u064a\u0627\u062a", "Space Cubs"), titles(R.id.programs_grid_view));
	}

	@Test
	public void searchFiltersByTitleAsTheUserTypes() {
		signIn();
		main.findViewById(R.id.actionbar_main_searchBtn).performClick();
		device.settle();
		// The search button opens another activity, so main is replaced and later lookups use the
		// search screen.
		main = device.top();
		EditText search = (EditText) main.findViewById(R.id.actionbar_search_edit);
		// One letter matches both titles starting with S, and adding p narrows them to one; after
		// returning from the detail, a text that matches nothing must give an empty grid.
		search.setText("S");
		device.settle();
		assertEquals(Arrays.asList("Space Cubs", "Story Time"), titles(R.id.a_program_search_gridview));
		search.append("p");
		device.settle();
		assertEquals(Arrays.asList("Space Cubs"), titles(R.id.a_program_search_gridview));
		tile(R.id.a_program_search_gridview, "Space Cubs").performClick();
		device.settle();
		assertDetailOf("p-space-cubs");
		device.top().onBackPressed();
		device.settle();
		search.setText("Spy");
		device.settle();
		assertEquals(new ArrayList<String>(), titles(R.id.a_program_search_gridview));
	}

	// ----- the user's steps -----

	private static final int GRID = 0, POPULAR = 2, PROGRAMS = 3;

	private void signIn() {
		main = SignedIn.start(device);
	}

	private void open(int section) {
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// section is a drawer position: 0 is the guide, 2 the populars, 3 the programs.
		drawer.performItemClick(null, section, section);
		device.settle();
	}

	/** Opens the filter and picks the item at the position of its list (or grid). */
	private void pickFilter(int listId, int position) {
		main.findViewById(R.id.filter_toggle).performClick();
		AdapterView<?> list = (AdapterView<?>) main.findViewById(listId);
		list.performItemClick(null, position, position);
		device.settle();
	}

	private void pickChannel(String channelId) {
		AdapterView<?> channels = (AdapterView<?>) main.findViewById(R.id.channel_filter_list);
		for (int i = 0; i < channels.getAdapter().getCount(); i++) {
			// Matches the channel by the filter item's id. Every match is picked, and an unknown
			// id picks nothing.
			if (channelId.equals(((ProgramFragment.ProgramFilterItem) channels.getAdapter().getItem(i)).getChannelId()))
				pickFilter(R.id.channel_filter_list, i);
		}
	}

	/** Pulls the list down as far as the layout starts its refresh. */
	private void pull(int layoutId) {
		try {
			// Calls the layout's private refresh listener directly instead of dragging; a missing
			// field is rethrown as IllegalStateException.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(layoutId))).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		device.settle();
	}

	private List<String> titles(int gridId) {
		// detailId 0 yields bare titles.
		return tiles(gridId, 0);
	}

	/** The tiles of the grid as "title detail", detail being the text of the view detailId (if not 0). */
	private List<String> tiles(int gridId, int detailId) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(gridId);
		List<String> tiles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds a new view for every non-null adapter item, so tiles that are off screen
			// count too, while null items are skipped.
			if (grid.getAdapter().getItem(i) != null) {
				View tile = grid.getAdapter().getView(i, null, grid);
				tiles.add(text(tile, R.id.program_title) + (detailId == 0 ? "" : " " + text(tile, detailId)));
			}
		}
		return tiles;
	}

	private View tile(int gridId, String title) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(gridId);
		// Unlike tiles, only laid-out children are searched, so a tile must be on screen to be
		// found and clicked.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (tile.findViewById(R.id.program_title) != null && title.equals(text(tile, R.id.program_title)))
				return tile;
		}
		throw new AssertionError("no tile " + title);
	}

	private void assertDetailOf(String programId) {
		assertEquals(ProgramDetailActivity.class, device.top().getClass());
		assertEquals(programId, device.top().getIntent().getStringExtra("program_id"));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View withTag(View view, int key, Object tag) {
		// A depth-first search with the root view included; tag.equals is used, so views without a
		// tag under the key never match.
		if (tag.equals(view.getTag(key)))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withTag(((ViewGroup) view).getChildAt(i), key, tag);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The server's populars (as "title count") since local midnight of the first day of this week
	 * (field DAY_OF_WEEK) or month (DAY_OF_MONTH).
	 */
	private static List<String> serverPopulars(int field) throws Exception {
		Calendar start = Calendar.getInstance();
		// DAY_OF_WEEK is set to the calendar's first weekday, and DAY_OF_MONTH to 1. The
		// milliseconds left in place drop out in the seconds-only format.
		start.set(field, field == Calendar.DAY_OF_WEEK ? start.getFirstDayOfWeek() : 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Local midnight is sent in UTC, so in a UTC+2 zone it goes out as 22:00:00 of the
		// previous day; the space becomes '+' so it reads as a space in the query string.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/middle_api/Checkin.GetPopulars?UID=u-ann&startDate="
				+ format.format(start.getTime()).replace(' ', '+')).openConnection();
		List<String> populars = new ArrayList<>();
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
			for (JsonElement popular : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("results").getAsJsonArray("populars")) {
				JsonObject p = popular.getAsJsonObject();
				// Each popular becomes "name count", the same shape tiles produces, so the two
				// lists compare directly.
				populars.add(p.get("programName_t").getAsString() + " " + p.get("checkinCount").getAsInt());
			}
		}
		return populars;
	}

	/** Another user checks in to the program from their device. */
	private static void checkIn(String uid, String programId) throws Exception {
		// Sends the check-in as the given user with airingTime=now; any answer other than HTTP 200
		// fails the test before the app starts.
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/middle_api/Checkin.SetCheckin?UID=" + uid
				+ "&programId=" + programId + "&airingTime=now").openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
