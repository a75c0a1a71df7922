/*
 * Robolectric tests of the program detail screen: a user signs in, opens a program from the TV
 * guide grid by its thumbnail tag, and the test checks the header, the news and tweets lists,
 * check-in, sharing and the discussion. Fixtures are changed through ReplacementServer before
 * opening, or through the app's network manager. The helpers split into a user's steps (open,
 * write, send, swipe, pull), each ending with a settle of the device, and readers of the screen
 * (text, texts, find, comments, entries). Sending through the social dialog holds the services it
 * starts until the screen below has settled and only then starts them, so the tests see the order
 * a slower network gives.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comment;
import com.evvitix.mbc2ndscreenandroid.model.comments.Reply;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Program detail, check-in, discussion and sharing, on a program opened from the
 * TV guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest {
	/**
	 * Used to resolve expected strings and, through its shadow, to catch and restart the services
	 * the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Device device = new Device();

	@Test
	public void detailShowsAirtimesDescriptionCastCheckinsAndNews() {
		// SignedIn's default account is Ann's.
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-match-day");
		assertEquals("Match Day", text(detail, R.id.f_program_detail_header_programTitle));
		assertTrue(detail.findViewById(R.id.f_program_detail_header_airtime1TextView).isShown());
		assertEquals("Live football with studio analysis.", text(detail, R.id.f_program_detail_header_programDescription));
		// The cast is read from the whole window, in layout order.
		assertEquals(Arrays.asList("Sami Aziz"), texts(detail.getWindow().getDecorView(), R.id.li_cast_text));
		// The label is the count, a space and the check-ins string.
		assertEquals("1 " + app.getString(R.string.lbl_checkins), text(detail, R.id.f_program_detail_header_checkinTextView));
		// Ben, Ann's friend, checked in
		assertEquals("u-ben", detail.findViewById(R.id.f_program_detail_header_checkinThumb1).getTag());
		// entries counts only the wrapped adapter, so header and footer rows are left out.
		assertEquals(2, entries(detail));
	}

	/** With one coming airing the strip was sized to its time alone, so the logo beside it cut the time off. */
	@Test
	public void oneAiringShowsItsWholeTimeBesideTheLogo() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		View strip = detail.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannels);
		View time = detail.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsText);
		// A zero width or a right edge past the strip's width means the time is cut off.
		assertTrue(time.getWidth() > 0 && time.getRight() <= strip.getWidth());
	}

	@Test
	public void manyChannelsOpenAiringTimesDialog() {
		// Two more channels airing Desert Rose make three airings, shown through the
		// three-airtimes image and its dialog.
		ReplacementServer.addChannel("ch-drama-2", "Drama Two", 120, "p-desert-rose");
		ReplacementServer.addChannel("ch-drama-3", "Drama Three", 120, "p-desert-rose");
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		detail.findViewById(R.id.f_program_detail_header_threeAirtimesImage).performClick();
		device.settle();
		ListView airtimes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.f_airing_times_listView);
		assertEquals(3, airtimes.getAdapter().getCount());
	}

	@Test
	public void castMemberOpensBio() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		((View) find(detail.getWindow().getDecorView(), R.id.li_cast_text).get(0).getParent()).performClick();
		// The bio loads after the screen opens, so the wait is on its text before the class is
		// checked.
		device.settleUntil(() -> shows(device.top(), "She started on stage"), 20000);
		assertEquals(StreamEntryDetailActivity.class, device.top().getClass());
		assertTrue(shows(device.top(), "She started on stage"));
	}

	@Test
	public void checkinRaisesCountAtServerOffersShareAndIsRefusedTwice() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		// Desert Rose starts with 2 check-ins in the fixture.
		assertEquals("2 " + app.getString(R.string.lbl_checkins), text(detail, R.id.f_program_detail_header_checkinTextView));
		// The first check-in opens the share screen; cancel closes it without sharing.
		detail.findViewById(R.id.f_program_detail_header_checkinButton).performClick();
		device.settle();
		assertEquals(SocialActionsActivity.class, device.top().getClass());
		device.top().findViewById(R.id.f_social_dialog_cancel).performClick();
		device.settle();

		// A second check-in is refused with an alert whose message is checked.
		detail.findViewById(R.id.f_program_detail_header_checkinButton).performClick();
		device.settle();
		assertEquals(app.getString(R.string.msg_already_checked_in), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		ShadowDialog.getLatestDialog().dismiss();
		detail.finish();
		Activity again = openFromGuide("p-desert-rose");
		// Reopening from the guide reads the count from the server again; 3 shows the check-in was
		// recorded though the share was cancelled.
		assertEquals("3 " + app.getString(R.string.lbl_checkins), text(again, R.id.f_program_detail_header_checkinTextView));
	}

	@Test
	public void shareToSelectedNetworkReportsSuccess() {
		// Ann signed up with facebook: it is selected
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		detail.findViewById(R.id.f_program_detail_header_checkinButton).performClick();
		device.settle();
		write(device.top(), "Headlines + weather at 9");
		device.settleUntil(() -> app.getString(R.string.msg_share_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(app.getString(R.string.msg_share_success), ShadowToast.getTextOfLatestToast());
		// The server records each share as the user's id, a space and the text.
		assertEquals(Arrays.asList("u-ann Headlines + weather at 9"), ReplacementServer.shares());
	}

	@Test
	public void shareWithoutNetworkAsksToSelectOne() {
		// Cara has neither facebook nor twitter
		Activity detail = open("cara@example.com", "carapass1", "p-desert-rose");
		detail.findViewById(R.id.f_program_detail_header_checkinButton).performClick();
		device.settle();
		Activity share = device.top();
		// With no network selected, sending shows a toast and the share screen stays on top.
		share.findViewById(R.id.f_social_dialog_shareButton).performClick();
		device.settle();
		assertEquals(app.getString(R.string.msg_select_some_social_networks_first), ShadowToast.getTextOfLatestToast());
		assertEquals(share, device.top());
	}

	@Test
	public void refreshShowsEachNewsAndTweetOnce() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		// Refresh is done first, so the counts below would double if refreshed items were appended
		// to the old ones.
		pull(detail.findViewById(R.id.f_program_detail__ptr_layout));
		detail.findViewById(R.id.f_program_detail_header_tweetsButton).performClick();
		device.settle();
		assertEquals(1, entries(detail));
		detail.findViewById(R.id.f_program_detail_header_newsfeedButton).performClick();
		device.settle();
		assertEquals(2, entries(detail));
	}

	@Test
	public void newsOfProgramWithoutTweetsPagesAndRefreshStartsOver() {
		// Forty more articles for Match Day, which has 2 entries of its own in the first test.
		ReplacementServer.addArticles("p-match-day", 40);
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-match-day");
		assertEquals(25, entries(detail));
		scrollToEnd((AbsListView) detail.findViewById(R.id.f_program_detail_staggeredGridView));
		// 40 added + 2 = 42 once every page is loaded.
		assertEquals(42, entries(detail));
		pull(detail.findViewById(R.id.f_program_detail__ptr_layout));
		// Refresh drops the loaded pages and shows the first 25 again.
		assertEquals(25, entries(detail));
	}

	@Test
	public void commentOnNewsRaisesItsCount() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		AbsListView news = (AbsListView) detail.findViewById(R.id.f_program_detail_staggeredGridView);
		// Up to five swipes, until an entry with a primary button is laid out.
		for (int i = 0; i < 5 && find(news, R.id.li_stream_entry_btn_primary).isEmpty(); i++) {
			swipeUp(news);
		}
		// the article has a comment with a reply
		assertEquals("[" + app.getString(R.string.lbl_comments_btn) + " (2)]", texts(commentButton(news), 0).toString());
		commentButton(news).performClick();
		device.settle();
		write(device.top(), "Nice one");
		// With id 0 the button itself is collected when it is a text view, so the list reads as
		// [label (n)]; the wait is for the count after the send.
		device.settleUntil(() -> texts(commentButton(news), 0).toString().contains("(3)"), 20000);
		assertEquals("[" + app.getString(R.string.lbl_comments_btn) + " (3)]", texts(commentButton(news), 0).toString());
	}

	@Test
	public void discussionShowsCommentsWithReplies() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		// A comment under parent cm-3, which the test expects to show as a reply to the fixture's
		// one comment.
		AppUtil.getNetworkManager(app).setComment("p-desert-rose", "cm-3", "And the music!", "Desert Rose");
		ExpandableListView comments = discussion(detail);
		assertEquals(Arrays.asList("Best series this year."), texts(comments, R.id.li_comment_text));
		assertEquals("1", texts(comments, R.id.li_comment_repliesCount).get(0));
		// Tapping the replies count expands the comment so its reply is laid out below it.
		find(comments, R.id.li_comment_repliesCount).get(0).performClick();
		device.settle();
		assertEquals(Arrays.asList("Best series this year.", "And the music!"), texts(comments, R.id.li_comment_text));
	}

	@Test
	public void discussionLoadsSecondPageOnScroll() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		// Thirty top-level comments (no parent) are added before the discussion opens.
		for (int i = 1; i <= 30; i++) {
			AppUtil.getNetworkManager(app).setComment("p-desert-rose", null, "Comment " + i, "Desert Rose");
		}
		ExpandableListView comments = discussion(detail);
		scrollToEnd(comments);
		// 30 added + the fixture's one comment = 31 groups after scrolling to the end.
		assertEquals(31, comments.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void newCommentAndReplyAppearAfterSending() {
		Activity detail = open(SignedIn.EMAIL, SignedIn.PASSWORD, "p-desert-rose");
		ExpandableListView comments = discussion(detail);
		// The discussion header opens the social dialog for a new comment.
		detail.findViewById(R.id.f_discussion_header).performClick();
		device.settle();
		write(device.top(), "What a finale");
		device.settleUntil(() -> comments(comments).size() == 2, 20000);
		// The new comment comes first, before the older one.
		assertEquals(Arrays.asList("What a finale", "Best series this year."), comments(comments));

		// Index 1 is the older comment's reply button; the reply must be listed right after that
		// comment.
		find(comments, R.id.li_comment_btnReply).get(1).performClick();
		device.settle();
		write(device.top(), "Agreed");
		device.settleUntil(() -> comments(comments).size() == 3, 20000);
		assertEquals(Arrays.asList("What a finale", "Best series this year.", "Agreed"), comments(comments));
	}

	// ----- a user's steps -----

	/** Signs the user in from the app's start and opens the program from the TV guide. */
	private Activity open(String email, String password, String programId) {
		SignedIn.start(device, email, password, true);
		return openFromGuide(programId);
	}

	private Activity openFromGuide(String programId) {
		// Waits up to a minute for the main screen after sign-in.
		device.settleUntil(() -> device.top() instanceof MainActivity, 60000);
		// Thumbnails carry the program id as their tag; if none matches, nothing is clicked and
		// the wait below runs to its limit.
		for (View thumbnail : find(device.top().getWindow().getDecorView(), R.id.gi_grid_program_thumbnail)) {
			if (programId.equals(thumbnail.getTag())) {
				thumbnail.performClick();
				break;
			}
		}
		// The detail is ready only when the check-in text is filled and the news button is shown,
		// both of which come after loading.
		device.settleUntil(() -> device.top() instanceof ProgramDetailActivity
				&& !text(device.top(), R.id.f_program_detail_header_checkinTextView).isEmpty()
				&& device.top().findViewById(R.id.f_program_detail_header_newsfeedButton).isShown(), 30000);
		return device.top();
	}

	private ExpandableListView discussion(Activity detail) {
		detail.findViewById(R.id.f_program_detail_header_discussionButton).performClick();
		// The progress bar may not exist until the discussion is inflated, so the wait needs it
		// present and then hidden.
		device.settleUntil(() -> detail.findViewById(R.id.f_discussion_no_comments_progressBar) != null
				&& !detail.findViewById(R.id.f_discussion_no_comments_progressBar).isShown(), 20000);
		return (ExpandableListView) detail.findViewById(R.id.f_discussion__listview);
	}

	private static View commentButton(AbsListView news) {
		// The first primary button in the news list is the entry's comment button.
		return find(news, R.id.li_stream_entry_btn_primary).get(0);
	}

	/** Types the text into the social dialog and sends it. */
	private void write(Activity dialog, String text) {
		((EditText) dialog.findViewById(R.id.f_social_dialog_editText)).setText(text);
		send(dialog);
	}

	/**
	 * Taps the social dialog's send button. As on a device, whose network is slower than this
	 * machine's, the screen below is back before the service that sends has an answer.
	 */
	private void send(Activity dialog) {
		// The shadow application records started services; they are drained here, before anything
		// runs.
		dialog.findViewById(R.id.f_social_dialog_shareButton).performClick();
		List<Intent> services = new ArrayList<>();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			services.add(service);
		}
		// This settle lets the dialog close and the screen below resume first.
		device.settle();
		for (Intent s : services) {
			// Only now are the collected intents started again through the application.
			app.startService(s);
		}
		device.settle();
	}

	/** Drags the list up by most of its height, as a finger would. */
	private void swipeUp(View list) {
		long time = SystemClock.uptimeMillis();
		// The drag runs from 90% to 10% of the height in 10 moves 10 ms apart, e.g. height 1000:
		// 900 to 100 in steps of 80 px, lifting at 200 ms.
		float x = list.getWidth() / 2f, from = list.getHeight() * 0.9f, to = list.getHeight() * 0.1f;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, to, 0));
		device.settle();
	}

	private void scrollToEnd(AbsListView list) {
		// At most 100 swipes, stopping once the last position is visible.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			swipeUp(list);
		}
	}

	/** Pulls the layout down: its SwipeRefreshLayout tells its listener, as at the end of a pull. */
	private void pull(View layout) {
		try {
			// Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh
			// directly, with no gesture; a missing field surfaces as IllegalStateException.
			java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		device.settle();
	}

	// ----- reading the screen -----

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(Activity activity, String part) {
		// True when any text view in the window contains the part; the joined list string is
		// searched.
		return texts(activity.getWindow().getDecorView(), 0).toString().contains(part);
	}

	/** The texts of the text views with the id (0: of all) under the root, in order. */
	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<>();
		for (View v : find(root, id)) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}

	/** The comments in the discussion, each followed by its replies. */
	private static List<String> comments(ExpandableListView list) {
		// Reads the adapter's Comment and Reply objects rather than views, so the result does not
		// depend on which rows are laid out.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			texts.add(((Comment) adapter.getGroup(i)).getText());
			for (int j = 0; j < adapter.getChildrenCount(i); j++) {
				texts.add(((Reply) adapter.getChild(i, j)).getText());
			}
		}
		return texts;
	}

	/** The number of entries in the detail's news or tweets list. */
	private static int entries(Activity detail) {
		AbsListView list = (AbsListView) detail.findViewById(R.id.f_program_detail_staggeredGridView);
		// The list's adapter wraps the entries with header and footer rows; the cast fails if it
		// is not wrapped.
		return ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static List<View> find(View root, int id) {
		List<View> found = new ArrayList<>();
		// Id 0 matches any TextView; the search is depth-first with the root before its children,
		// so results follow the layout's order.
		if (id == 0 ? root instanceof TextView : root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}
}
