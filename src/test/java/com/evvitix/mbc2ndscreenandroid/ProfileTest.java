/*
 * Robolectric tests that drive the app as Ann, signed in, through her own profile, a friend's
 * profile and the friends' activity popup and push. Each check compares the screen with what the
 * replacement server answers to direct posts. The Device rule gives settle, settleUntil and the
 * top activity, and every user step ends with a settle so background loads finish before anything
 * is read. Device.post lets a test read or change server state as another device would. Some tests
 * seed the server before signing in so that the app's first load already sees the data. The
 * private helpers at the end simulate taps and swipes and read tab counts, texts and JSON numbers.
 */
package com.evvitix.mbc2ndscreenandroid;

import static com.evvitix.mbc2ndscreenandroid.Device.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The own profile, a friend's profile, friends' activities. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Base of the middle API; each call appends its method name, e.g. API +
	 * "Profile.GetProfileCounts".
	 */
	private static final String API = "http://www.broadcaster.example/middle_api/";
	/**
	 * Base of the account service, whose getAccountInfo and setAccountInfo read and change a
	 * user's linked networks and data.
	 */
	private static final String ACCOUNTS = "https://accounts.gigya.com/";
	/**
	 * JUnit applies this rule around each test; the tests use it to settle pending work, wait on
	 * conditions, start intents and find the top activity.
	 */
	@Rule
	public final Device device = new Device();

	@Test
	public void ownProfileShowsTheServersCountsAndRows() throws Exception {
		Activity main = openOwnProfile();
		// Expected counts come from the server's own answer, not fixed numbers, so the check holds
		// for any fixture.
		String counts = post(API + "Profile.GetProfileCounts", "UID=u-ann");
		assertEquals(number(counts, "activitiesCount"), count(main, R.id.user_profile_header_tab_user_activity));
		assertEquals(number(counts, "favouritesCount"), count(main, R.id.user_profile_header_tab_favorites));
		assertEquals(number(counts, "friendsCount"), count(main, R.id.user_profile_header_tab_friends));
		// Each tap settles, so the tab's list is loaded before find looks for its row.
		tap(main.findViewById(R.id.user_profile_header_tab_user_activity));
		assertNotNull(find(main, "The sand story is funny."));
		tap(main.findViewById(R.id.user_profile_header_tab_favorites));
		assertNotNull(find(main, "Match Day"));
		tap(main.findViewById(R.id.user_profile_header_tab_friends));
		assertNotNull(find(main, "Ben Karim"));
	}

	@Test
	public void removingAFavouriteAfterConfirmingDropsIt() throws Exception {
		Activity main = openOwnProfile();
		tap(main.findViewById(R.id.user_profile_header_tab_favorites));
		// The favourite row's close button asks for confirmation in an AlertDialog, which is the
		// latest dialog shown.
		tap(main.findViewById(R.id.close_image_button));
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// After confirming, Ann's favourites must be empty both at the server and in the tab's
		// count.
		assertEquals(0, number(post(API + "Favourite.GetFavourites", "UID=u-ann"), "totalCount"));
		assertEquals(0, count(main, R.id.user_profile_header_tab_favorites));
		assertNull(find(main, "Match Day"));
	}

	@Test
	public void twitterIconConnectsAndDisconnects() throws Exception {
		Activity main = openOwnProfile();
		View twitter = main.findViewById(R.id.user_profile_header_tw_icon);
		tap(twitter);
		// The selected state marks a connected network; the account info is then checked by a
		// plain substring search for the quoted network name.
		assertTrue(twitter.isSelected());
		assertTrue(post(ACCOUNTS + "accounts.getAccountInfo", "UID=u-ann").contains("\"twitter\""));
		tap(twitter);
		assertFalse(twitter.isSelected());
		assertFalse(post(ACCOUNTS + "accounts.getAccountInfo", "UID=u-ann").contains("\"twitter\""));
	}

	/** Coming back to the profile after paging used to append the last page again. */
	@Test
	public void returningAfterPagingShowsEachActivityOnce() throws Exception {
		// Thirty comments by Ann on a-1 make her activity list run past its first page of 25 rows.
		for (int i = 0; i < 30; i++) {
			post(API + "Comments.SetComment", "UID=u-ann&streamId=a-1&commentText=c" + i);
		}
		Activity main = openOwnProfile();
		tap(main.findViewById(R.id.user_profile_header_tab_user_activity));
		// The grid's adapter counts a header and a footer row besides the activities, hence the +
		// 2 below.
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.grid_view);
		// the first page is on the screen before the user scrolls on
		device.settleUntil(() -> grid.getAdapter().getCount() == 25 + 2, 20000);
		// Twelve swipes go far enough down to ask for the further pages; the wait below allows for
		// slow answers.
		for (int i = 0; i < 12; i++) {
			swipeUp(grid);
		}
		device.settleUntil(() -> grid.getAdapter().getCount() == 34 + 2, 20000); // the last page's answer
		// The row count before leaving is what the screen must not exceed on return.
		int rows = grid.getAdapter().getCount();
		assertEquals(34 + 2, rows); // every activity, the header and the footer
		// Opening search and finishing it pauses and resumes the main screen without leaving the
		// profile.
		tap(main.findViewById(R.id.actionbar_main_searchBtn));
		device.top().finish();
		device.settle();
		assertEquals(main, device.top());
		// The check allows the list to restart shorter on return but not to gain rows.
		assertTrue(grid.getAdapter().getCount() <= rows);
	}

	@Test
	public void friendsProfileShowsMutualFriendsAndFavouritesOrHidden() throws Exception {
		// Cara is made a friend of both Ann and Ben, so she appears as a mutual friend on Ben's
		// profile.
		ReplacementServer.addFriendship("u-ann", "u-cara");
		ReplacementServer.addFriendship("u-ben", "u-cara");
		Activity main = openOwnProfile();
		tap(main.findViewById(R.id.user_profile_header_tab_friends));
		// Tapping Ben's row in Ann's friends tab opens his profile as the new top activity.
		tap(find(main, "Ben Karim"));
		Activity friend = device.top();
		assertEquals(FriendsProfileActivity.class, friend.getClass());
		tap(friend.findViewById(R.id.user_profile_header_tab_friends));
		assertNotNull(find(friend, "Cara Nasser"));
		tap(friend.findViewById(R.id.user_profile_header_tab_favorites));
		assertEquals(2, count(friend, R.id.user_profile_header_tab_favorites));
		assertNotNull(find(friend, "Desert Rose"));
		// Finishing Ben's profile and settling returns to Ann's profile with her friends tab still
		// showing Ben.
		friend.finish();
		device.settle();

		// Ben turns his activity visibility off in his account settings
		post(ACCOUNTS + "accounts.setAccountInfo", "UID=u-ben&data=" + URLEncoder.encode("{\"activityVisibility\":false}", "UTF-8"));
		// Reopening after the account change makes the app fetch Ben's profile again; the hidden
		// text must show instead of his favourites.
		tap(find(main, "Ben Karim"));
		friend = device.top();
		assertEquals(View.VISIBLE, friend.findViewById(R.id.f_friends_profile_hidden_text).getVisibility());
		assertNull(find(friend, "Desert Rose"));
	}

	@Test
	public void friendsNewFavouriteRaisesTheBadgeAndOpensFromThePopup() throws Exception {
		Activity main = signIn();
		// The popup is opened and dismissed once before Ben acts, so the expected badge of 1 is
		// taken after that visit.
		tap(main.findViewById(R.id.actionbar_main_notificationBtn));
		ShadowDialog.getLatestDialog().dismiss();
		device.settle();
		// friendFavourite acts as Ben through the server while Ann's app stays on the main screen.
		String id = friendFavourite("p-headlines");
		tap(main.findViewById(R.id.actionbar_main_searchBtn)); // the main screen resumes on return
		device.top().finish();
		device.settle();
		assertEquals("1", ((TextView) main.findViewById(R.id.actionbar_main_notificationBadge)).getText().toString());
		tap(main.findViewById(R.id.actionbar_main_notificationBtn));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_bar_popup_listview);
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.li_friends_activities_popup_text)).getText().toString().contains("Headlines"));
		// performItemClick with the first child and position 0 imitates a tap on the row; the
		// detail screen it opens carries the entry in its intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		device.settle();
		assertEquals(id, shownEntry().getId());
	}

	@Test
	public void pushAboutAFriendsActivityOpensIt() throws Exception {
		// Here Ben's favourite exists before Ann signs in.
		String id = friendFavourite("p-headlines");
		Activity main = signIn();
		// The intent has the cloud messaging receive action and the app's own package, so it
		// reaches the app's receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName());
		push.putExtra("text", "Ben added Headlines to his favourites");
		push.putExtra("extra", "{\"type\":\"FriendActivity\",\"user_activity\":\"" + id + "\"}");
		main.sendBroadcast(push);
		device.settle();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification's content intent is a PendingIntent; its saved intent is
		// started as a tap would, and the wait allows up to a minute for the detail screen.
		device.start(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
		device.settleUntil(() -> device.top() instanceof StreamEntryDetailActivity, 60000);
		assertEquals(id, shownEntry().getId());
	}

	/** A failed further page used to go unreported: the popup's toast was never shown. */
	@Test
	public void popupLoadsMoreAndReportsANetworkError() throws Exception {
		// Ben's thirty comments make Ann's friends' activity popup run past its first page.
		for (int i = 0; i < 30; i++) {
			post(API + "Comments.SetComment", "UID=u-ben&streamId=a-1&commentText=c" + i);
		}
		signIn();
		tap(device.top().findViewById(R.id.actionbar_main_notificationBtn));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.action_bar_popup_listview);
		// The footer is not an entry, so the first page holds 25 entries.
		assertEquals(25, list.getAdapter().getCount() - 1); // the footer is a row
		// Swiping stops as soon as the count changes, after at most ten swipes, so exactly one
		// further page is loaded.
		for (int i = 0; i < 10 && list.getAdapter().getCount() - 1 == 25; i++) {
			swipeUp(list);
		}
		assertEquals(7 + 30, list.getAdapter().getCount() - 1);
		// With the replacement server stopped, the next page request can get no answer.
		ReplacementServer.stop();
		swipeUp(list);
		swipeUp(list);
		device.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 45000); // the request times out
		// The toast must be the app's network-issue text, resolved from the application's
		// resources.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_network_issue), ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------------------------------

	private Activity openOwnProfile() {
		Activity main = signIn();
		// The navigation drawer fragment's view is itself the ListView, so it is cast directly.
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Drawer item 4 is clicked by position and id without a row view; the profile tests rely
		// on this landing on Ann's own profile.
		drawer.performItemClick(null, 4, 4);
		device.settle();
		return main;
	}

	/** Ann signs in (yes to push); answers the main screen once the start-up's downloads are done. */
	private Activity signIn() {
		return SignedIn.start(device);
	}

	/** Ben adds a favourite from his device; answers the id of the activity that it makes. */
	private static String friendFavourite(String programId) throws IOException {
		// Ben's favourite is set first; then the first "id" value in Ann's friends' activity
		// answer is taken, e.g. ..."id":"x-7"... gives x-7, the pattern stopping at the next
		// quote.
		post(API + "Favourite.SetFavourite", "UID=u-ben&programId=" + programId);
		Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(post(API + "UserActivity.GetFriendsActivity", "UID=u-ann"));
		// The test fails here when the answer holds no id.
		assertTrue(m.find());
		return m.group(1);
	}

	private StreamEntryModel shownEntry() {
		Activity top = device.top();
		assertEquals(StreamEntryDetailActivity.class, top.getClass());
		// The detail screen gets its entry from the "model" parcelable extra of the intent that
		// started it.
		return (StreamEntryModel) top.getIntent().getParcelableExtra("model");
	}

	/** Taps the view, or the nearest clickable view around it. */
	private void tap(View view) {
		// Walks up through parents until a view with a click listener is found, since a text found
		// by find usually sits inside its clickable row; there is no other stop.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		device.settle();
	}

	/** A finger drags the view's content up by its height. */
	private void swipeUp(View view) {
		// The drag starts 10 px above the bottom and reaches y = 10 in 20 moves 10 ms apart. E.g.
		// height 510: y = 500, each move goes up (500 - 10) / 20 = 24.5 px, and the 20th lands on
		// 10.
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 20, 0));
		}
		// The finger lifts at 210 ms, 10 ms after the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, 10, 0));
		device.settle();
	}

	private static int count(Activity activity, int tabId) {
		// Reads the tab's count text view; a non-numeric text throws NumberFormatException.
		return Integer.parseInt(((TextView) activity.findViewById(tabId).findViewById(R.id.user_profile_tab_count)).getText().toString());
	}

	/** The shown text view with exactly this text, or null. */
	private static View find(Activity activity, String text) {
		return Device.withText(activity.getWindow().getDecorView(), text);
	}

	private static int number(String json, String name) {
		// Matches an unsigned integer after the quoted name, e.g. "favouritesCount":3 gives 3.
		Matcher m = Pattern.compile("\"" + name + "\":(\\d+)").matcher(json);
		// The JSON is the failure message, so a missing field prints the whole answer.
		assertTrue(json, m.find());
		return Integer.parseInt(m.group(1));
	}
}
