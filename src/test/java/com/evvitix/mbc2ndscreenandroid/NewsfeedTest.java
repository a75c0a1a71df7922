/*
 * Exercises the newsfeed grid after sign-in: what it shows, the filter list, paging against a
 * server whose page size a test sets, pull-to-refresh, and the buttons on rows. Each step that
 * triggers a load ends in settleStream, which waits until the stream model stops loading before an
 * assertion reads the adapter. Rows are reached by scrolling the StaggeredGridView with synthetic
 * drags, because only laid-out children have views that can be clicked.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel.EntryType;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel.UserActivityType;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The newsfeed (drawer position 1) with its filters, paging and row buttons. */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {
	/** The seeded entries and the activities of Ann's friend Ben, newest first. */
	static final int ANN_FEED_SIZE = 16;

	/**
	 * A new Device for each test; the static helpers take it as a parameter so other test classes
	 * can pass theirs.
	 */
	@Rule
	public final Device device = new Device();

	@Test
	public void showsTheServersEntries() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// Compares the grid's entries with ANN_FEED_SIZE, so the whole seeded feed must be in the
		// adapter right after opening.
		assertEquals(ANN_FEED_SIZE, entries(main).size());
		View first = row(main, "a-1");
		assertEquals("\u200fBehind the scenes of Desert Rose",
				((TextView) first.findViewById(R.id.li_stream_entry_image_title)).getText().toString());
	}

	@Test
	public void eachFilterShowsOnlyItsTypeOrItsEmptyTextAndIsKept() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// types is indexed by filter-list position. Position 0 is never picked by the loop, and
		// null marks a position whose list has to be empty and show the no-memes text.
		EntryType[] types = {null, EntryType.ARTICLE, EntryType.PHOTO, EntryType.VIDEO, EntryType.EPISODE,
				EntryType.POLL, null, EntryType.USER_ACTIVITY, EntryType.TWITTER};
		// Walks the filters in order, so position 8 (TWITTER) is the last one chosen, and that
		// choice is what the drawer round trip below must keep.
		for (int i = 1; i < types.length; i++) {
			filter(main, i);
			List<StreamEntryModel> shown = entries(main);
			if (types[i] == null) {
				assertTrue(shown.isEmpty());
				assertEquals(main.getString(R.string.lbl_newsfeed_no_memes), noEntriesText(main));
			}
			for (StreamEntryModel entry : shown) {
				assertEquals(types[i], entry.getType());
			}
		}
		// Leaving for the guide and coming back must keep the tweets filter, both its label and
		// its two entries.
		drawer(device, main, MainActivity.MENU_GRID);
		drawer(device, main, MainActivity.MENU_STREAM);
		assertEquals(main.getString(R.string.lbl_filter_tweets),
				((TextView) main.findViewById(R.id.filter_text)).getText().toString());
		assertEquals(2, entries(main).size());
	}

	@Test
	public void theFilterChosenInAnEarlierRunIsShownFromTheStart() {
		// Saving position 8 in the app's configuration before start stands for a choice made in an
		// earlier run; the newsfeed has to open already filtered to two tweets.
		AppUtil.getCfg(RuntimeEnvironment.getApplication()).setFilterPositionStream(8);
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		assertEquals(main.getString(R.string.lbl_filter_tweets),
				((TextView) main.findViewById(R.id.filter_text)).getText().toString());
		List<StreamEntryModel> shown = entries(main);
		assertEquals(2, shown.size());
		assertEquals(EntryType.TWITTER, shown.get(0).getType());
	}

	@Test
	public void userActivitiesWithoutFriendsShowTheNoFriendsText() {
		// The test expects cara to have no friends, so the user-activity filter at position 7 must
		// show the no-friends text rather than the no-memes one.
		Activity main = open(device, "cara@example.com", "carapass1");
		filter(main, 7);
		assertTrue(entries(main).isEmpty());
		assertEquals(main.getString(R.string.lbl_newsfeed_no_friends), noEntriesText(main));
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() throws Exception {
		// With pages of 10, scrolling to the end loads 10 + 6 = 16 entries, and a refresh must
		// then leave only the first page of 10.
		ReplacementServer.setPageSize(10);
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.f_stream_grid);
		scrollToEnd(main);
		assertEquals(ANN_FEED_SIZE, entries(main).size());
		// Scrolls back to the top with at most 40 drags of 300 px, so the downward pull on the
		// layout starts from the grid's first row.
		for (int i = 0; i < 40 && grid.getFirstVisiblePosition() > 0; i++) {
			drag(grid, -300);
		}
		SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.f_stream_ptr_layout);
		drag(pull, -400);
		// Checked before the listener is called: the drag alone must put the layout into its
		// refreshing state.
		assertTrue(pull.isRefreshing());
		// the layout calls its listener when the spinner's animation ends; Robolectric runs none
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		settleStream(device, main);
		assertEquals(10, entries(main).size());
		// The refreshing state has to end once the reload is answered.
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void scrollingNearTheEndLoadsTheNextPages() {
		// Pages of 5 mean the 16 entries come in four pages: 5, 5, 5 and 1.
		ReplacementServer.setPageSize(5);
		// Signs in without opening the newsfeed, so the receiver below is registered before the
		// first page can arrive.
		Activity main = signIn(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// a frame may come before the newsfeed hears of a new page: this receiver hears first
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Forces a measure and layout at the grid's current size, so the rows of a new
				// page exist as children by the time the grid checks how near the end it is.
				View grid = main.findViewById(R.id.f_stream_grid);
				grid.requestLayout();
				grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
				grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
			}
		}, new IntentFilter("action.network.stream"));
		drawer(device, main, MainActivity.MENU_STREAM);
		scrollToEnd(main);
		List<StreamEntryModel> shown = entries(main);
		assertEquals(ANN_FEED_SIZE, shown.size());
		// The last entry of the newest-first feed must be a friend-joined activity; seeing it
		// shows that the last page arrived.
		assertEquals(UserActivityType.FRIEND_JOINED, shown.get(ANN_FEED_SIZE - 1).getUserActivityType());
	}

	@Test
	public void programRowOpensTheProgram() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// The first check-in row from the top; its program name must open the detail of
		// p-headlines.
		View checkIn = row(main, e -> e.getUserActivityType() == UserActivityType.CHECK_IN);
		checkIn.findViewById(R.id.li_stream_entry_program_name).performClick();
		device.settle();
		assertEquals(ProgramDetailActivity.class, device.top().getClass());
		assertEquals("p-headlines", device.top().getIntent().getStringExtra("program_id"));
	}

	@Test
	public void commentAndShareButtonsOpenTheirDialogs() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		View article = row(main, "a-1");
		article.findViewById(R.id.li_stream_entry_btn_primary).performClick();
		device.settle();
		// The primary button on an article opens the social dialog as a comment for that entry's
		// id, and the secondary button opens it as a share.
		assertEquals(SocialActionsActivity.COMMENT, dialogType(device.top()));
		assertEquals("a-1", device.top().getIntent().getStringExtra(SocialActionsActivity.STREAM_ID));
		// Finishing the dialog and settling brings main back, so the same row view can be clicked
		// again.
		device.top().finish();
		device.settle();
		article.findViewById(R.id.li_stream_entry_btn_secondary).performClick();
		device.settle();
		assertEquals(SocialActionsActivity.SHARE, dialogType(device.top()));
	}

	@Test
	public void tweetReplyAndRetweetOpenTheShareDialogWithTheTweet() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		View tweet = row(main, "tw-2");
		tweet.findViewById(R.id.li_stream_entry_btn_primary).performClick();
		device.settle();
		// For a tweet, reply fills the text with the author's handle, and retweet fills it with
		// RT, the handle and the tweet's text.
		assertEquals("@rosefans", socialText(device.top()));
		device.top().finish();
		device.settle();
		tweet.findViewById(R.id.li_stream_entry_btn_secondary).performClick();
		device.settle();
		assertEquals("RT @rosefans: Who else cried at the end of last night's episode?", socialText(device.top()));
	}

	@Test
	public void tappingACommenterOpensTheirProfile() {
		Activity main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// The first comment activity from the top; its avatar must open the commenter's profile,
		// expected to be u-ben.
		View comment = row(main, e -> e.getUserActivityType() == UserActivityType.COMMENT);
		comment.findViewById(R.id.li_stream_entry_comment_user_avatar).performClick();
		device.settle();
		assertEquals(FriendsProfileActivity.class, device.top().getClass());
		assertEquals("u-ben", device.top().getIntent().getStringExtra(FriendsProfileActivity.FRIEND_ID));
	}

	// ----- the user's steps, shared with StreamEntryTest -----

	/** From the app's start: the user signs in and chooses the newsfeed in the drawer. */
	static Activity open(Device device, String email, String password) {
		Activity main = signIn(device, email, password);
		drawer(device, main, MainActivity.MENU_STREAM);
		return main;
	}

	/** From the app's start: the user signs in and reaches the main screen. */
	private static Activity signIn(Device device, String email, String password) {
		// Fails at once if sign-in ends anywhere other than MainActivity.
		Activity main = SignedIn.start(device, email, password, true);
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	static void drawer(Device device, Activity main, int position) {
		// The navigation fragment's root view is the drawer's ListView; position takes
		// MainActivity's menu constants.
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(null, position, position);
		settleStream(device, main);
	}

	private void filter(Activity main, int position) {
		// Opens the filter list, clicks the position, then waits for the reload the new filter
		// causes.
		main.findViewById(R.id.filter_toggle).performClick();
		((ListView) main.findViewById(R.id.filter_list)).performItemClick(null, position, position);
		settleStream(device, main);
	}

	/** Lets the app run until the newsfeed has its answer from the server. */
	static void settleStream(Device device, Activity main) {
		// Polls the stream model's loading flag for up to 30000 ms; the extra settle lets queued
		// work run after the flag drops and before the views are read.
		device.settleUntil(() -> !AppUtil.getDataModel(main).getStreamModel().isLoading(), 30000);
		device.settle();
	}

	static List<StreamEntryModel> entries(Activity main) {
		ListAdapter adapter = ((StaggeredGridView) main.findViewById(R.id.f_stream_grid)).getAdapter();
		List<StreamEntryModel> entries = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only StreamEntryModel items are kept, so any other item the adapter holds is
			// skipped.
			if (adapter.getItem(i) instanceof StreamEntryModel) {
				entries.add((StreamEntryModel) adapter.getItem(i));
			}
		}
		return entries;
	}

	private static String noEntriesText(Activity main) {
		TextView text = (TextView) main.findViewById(R.id.f_stream_no_entries_text);
		// Visibility is asserted first, so a hidden empty-state view fails the test instead of
		// passing on its text.
		assertEquals(View.VISIBLE, text.getVisibility());
		return text.getText().toString();
	}

	private static int dialogType(Activity social) {
		// Gives 0 when the intent carries no dialog type.
		return social.getIntent().getIntExtra(SocialActionsActivity.SOCIAL_DIALOG_TYPE, 0);
	}

	private static String socialText(Activity social) {
		return ((TextView) social.findViewById(R.id.f_social_dialog_editText)).getText().toString();
	}

	/** The row of the entry with the id, scrolled into view. */
	static View row(Activity main, String id) {
		return row(main, e -> id.equals(e.getId()));
	}

	/** The first row whose entry matches, scrolled into view from the top. */
	static View row(Activity main, Predicate<StreamEntryModel> match) {
		// First scrolls to the top with at most 40 drags of 300 px, so the search always starts
		// from the first row.
		StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.f_stream_grid);
		for (int i = 0; i < 40 && grid.getFirstVisiblePosition() > 0; i++) {
			drag(grid, -300);
		}
		// Checks the visible children and then drags 150 px further, for at most 40 rounds.
		// Entries come from the title view's tag, so rows without a title view are passed over,
		// and if no row matches, an AssertionError is thrown.
		for (int i = 0; i < 40; i++) {
			for (int c = 0; c < grid.getChildCount(); c++) {
				Object entry = grid.getChildAt(c).findViewById(R.id.li_stream_entry_title) == null ? null
						: grid.getChildAt(c).findViewById(R.id.li_stream_entry_title).getTag(R.id.tag_stream_entry_model);
				if (entry != null && match.test((StreamEntryModel) entry)) {
					return grid.getChildAt(c);
				}
			}
			drag(grid, 150);
		}
		throw new AssertionError("no such row");
	}

	/**
	 * Scrolls down until the last row is in view and no more pages come; the grid never jumps back
	 * up on the way.
	 */
	private void scrollToEnd(Activity main) {
		StaggeredGridView grid = (StaggeredGridView) main.findViewById(R.id.f_stream_grid);
		// Stops after 60 drags or once the last adapter position is visible. getCount grows as
		// pages arrive, so the bound moves while scrolling.
		for (int i = 0; i < 60 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; i++) {
			int first = grid.getFirstVisiblePosition();
			drag(grid, 300);
			settleStream(device, main);
			// The first visible position may never decrease; a smaller value would mean the grid
			// jumped back up when a page arrived.
			assertTrue(grid.getFirstVisiblePosition() >= first);
		}
	}

	/** A finger moving dy pixels up the view (down for a negative dy). */
	static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// A positive dy starts three quarters of the way down and moves up, while a negative dy
		// starts an eighth of the way down and moves down. For example, height 800 and dy -400
		// runs from y 100 to y 500.
		float y = dy > 0 ? view.getHeight() * 3 / 4f : view.getHeight() / 8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves in ten equal steps 10 ms apart and idles the main looper after each, so scroll
			// and layout work runs between moves; the up event follows at 500 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
