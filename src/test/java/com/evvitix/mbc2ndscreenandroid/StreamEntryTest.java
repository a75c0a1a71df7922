/*
 * Drives a signed-in user from the newsfeed into entry details under Robolectric and checks each
 * kind of entry: the photo pager and zoomable image viewer, a video's player, poll voting and its
 * results, an article with its comments and a new comment, and a tweet's link and share actions.
 * Most tests reach the detail through detail(), which opens the newsfeed once per test into the
 * shared field main and taps the entry's row. Touch input is built by hand as MotionEvents, so
 * taps and pinches pass through the views' own gesture handling rather than performClick.
 */
package com.evvitix.mbc2ndscreenandroid;

import static com.evvitix.mbc2ndscreenandroid.NewsfeedTest.open;
import static com.evvitix.mbc2ndscreenandroid.NewsfeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.model.PollOption;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comment;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ImageActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.VideoActivityNew;
import com.evvitix.mbc2ndscreenandroid.ui.activity.WebViewActivity;
import com.evvitix.mbc2ndscreenandroid.ui.view.TouchImageView;
import com.evvitix.mbc2ndscreenandroid.ui.view.TouchableViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A newsfeed entry's detail: media, image viewer, video, polls, article, comments, links. */
@RunWith(RobolectricTestRunner.class)
public class StreamEntryTest {
	@Rule
	public final Device device = new Device();
	/**
	 * The newsfeed screen of the current test. detail() sets it on first use and the tweet tests
	 * set it directly, so a second detail() call in the same test reuses it instead of signing in
	 * again.
	 */
	private Activity main;

	@Test
	public void photoPagerOpensTheZoomableImageViewerWhichReturnsItsPosition() {
		Activity detail = detail("ph-1");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.f_stream_entry_header_mediaPager);
		assertEquals(4, pager.getAdapter().getCount());
		// The next arrow moves the header pager from page 0 to page 1, the position the image
		// viewer must then open at.
		detail.findViewById(R.id.f_stream_entry_header_mediaArrowNext).performClick();
		device.settle();
		assertEquals(1, pager.getCurrentItem());
		// A dispatched tap rather than performClick, so the pager's touch handling decides what
		// opens; tap() also waits out the double-tap window.
		tap(pager);
		device.settle();
		ImageActivity image = (ImageActivity) device.top();
		ViewPager photos = (ViewPager) image.findViewById(R.id.viewPager);
		assertEquals(1, photos.getCurrentItem());
		// Jumps to the last of the four pictures, index 3, before zooming, so the position handed
		// back later differs from the one the viewer opened at.
		photos.setCurrentItem(3);
		device.settle();
		TouchImageView photo = ((TouchableViewPager.TouchImageAdapter) photos.getAdapter()).getTouchImageView();
		// The fingers start 80 pixels off centre on each axis and end 200 off, so their distance
		// grows 2.5 times; a scale above 1.5 is expected from that.
		pinchOut(photo);
		assertTrue(photo.getCurrentScale() > 1.5f);
		// Leaving the viewer on picture 3 must move the detail's pager to the same page, so the
		// viewer hands its position back.
		image.onBackPressed();
		device.settle();
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void videoEntryPlaysTheVideo() {
		Activity detail = detail("v-1");
		tap(detail.findViewById(R.id.f_stream_entry_header_mediaPager));
		device.settle();
		assertEquals(VideoActivityNew.class, device.top().getClass());
	}

	@Test
	public void pollVoteShowsTheResultsCountedAtTheServiceAndStaysVoted() {
		Activity detail = detail("poll-1");
		ListView options = (ListView) detail.findViewById(R.id.f_stream_entry_header_pollList);
		// Votes for the second option; results show only once the vote is counted, so the wait is
		// on that option's result view becoming visible.
		options.getChildAt(1).performClick();
		device.settleUntil(() -> result(options, 1).getVisibility() == View.VISIBLE, 30000);
		// 12, 5 + 1 and 8 votes
		assertEquals("47 %", result(options, 0).getText().toString());
		assertEquals("23 %", result(options, 1).getText().toString());
		assertEquals("30 %", result(options, 2).getText().toString());
		// the vote is kept in the provider's poll table, which tells of the new row's URI
		assertTrue(shadowOf(detail.getContentResolver()).getNotifiedUris().stream()
				.anyMatch(n -> n.uri.toString().startsWith(MbcContract.PollHelper.CONTENT_URI + "/")));
		// Going back and opening the same entry again must show the results without a new vote,
		// from the vote kept on the device.
		detail.onBackPressed();
		device.settle();
		detail = detail("poll-1");
		ListView again = (ListView) detail.findViewById(R.id.f_stream_entry_header_pollList);
		device.settleUntil(() -> result(again, 1).getVisibility() == View.VISIBLE, 30000);
		// A click on another option after voting must not count: option 1 must still read 23 %.
		again.getChildAt(0).performClick();
		device.settle();
		assertEquals("23 %", result(again, 1).getText().toString());
	}

	@Test
	public void aScrolledPollRowVotesForItsOwnOption() {
		Activity detail = detail("poll-2");
		ListView options = (ListView) detail.findViewById(R.id.f_stream_entry_header_pollList);
		// Drags the option list 300 pixels, so the last visible row shows a later option than at
		// the start; the click on it must vote for the option it shows now.
		NewsfeedTest.drag(options, 300);
		View last = options.getChildAt(options.getChildCount() - 1);
		assertEquals("The clock", ((TextView) last.findViewById(R.id.poll_option_text)).getText().toString());
		last.performClick();
		device.settleUntil(() -> result(options, options.getChildCount() - 1).getVisibility() == View.VISIBLE, 30000);
		// getItem(7) is the eighth option, "The clock"; holding 100 % means the vote went to it
		// and to no other option.
		assertEquals(100, (int) ((PollOption) options.getAdapter().getItem(7)).getPercent());
	}

	@Test
	public void articleShowsItsTextAndCommentsWithRepliesAndTakesANewComment() {
		Activity detail = detail("a-1");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.f_stream_entry_header_articleText).getVisibility());
		// The comments list is the view of the fragment placed in the detail's container.
		ExpandableListView comments = (ExpandableListView) ((FragmentActivity) detail).getSupportFragmentManager()
				.findFragmentById(R.id.a_stream_entry_detail_fragmentContainer).getView();
		Comment thread = (Comment) comments.getExpandableListAdapter().getGroup(0);
		assertEquals("Great to see how they made it!", thread.getText());
		assertEquals(1, thread.getRepliesCount());
		// The add button opens the social screen in front, where the new comment is typed and
		// shared.
		detail.findViewById(R.id.f_stream_entry_header_btnAddComment).performClick();
		device.settle();
		Activity social = device.top();
		((TextView) social.findViewById(R.id.f_social_dialog_editText)).setText("Lovely story");
		social.findViewById(R.id.f_social_dialog_shareButton).performClick();
		// The new thread is expected at group 0, ahead of the existing thread, which makes two
		// groups in all.
		device.settleUntil(() -> "Lovely story".equals(((Comment) comments.getExpandableListAdapter().getGroup(0)).getText()), 30000);
		assertEquals(2, comments.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void tweetLinkOpensTheWebView() {
		// Tweets are checked from their newsfeed row, so the newsfeed is opened here directly
		// rather than through detail().
		main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		TextView text = (TextView) row(main, "tw-1").findViewById(R.id.li_stream_entry_comment_text);
		// The row's text must carry exactly one link span; calling its onClick as the TextView
		// would routes the link into the app's web view screen.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(text);
		device.settle();
		WebViewActivity web = (WebViewActivity) device.top();
		// The page is the view of the fragment tagged WEBVIEW; its shadow records the last URL
		// loaded into it.
		WebView page = (WebView) web.getSupportFragmentManager().findFragmentByTag("WEBVIEW").getView();
		assertEquals("http://www.broadcaster.example/programs/p-headlines.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void tweetDetailReplyAndRetweetOpenTheShareDialogWithTheTweet() {
		main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		// Finds entry tw-2 in the newsfeed's model list; the loop keeps the last match and leaves
		// null when there is none.
		StreamEntryModel tweet = null;
		for (StreamEntryModel entry : NewsfeedTest.entries(main)) {
			tweet = "tw-2".equals(entry.getId()) ? entry : tweet;
		}
		// the newsfeed opens no tweet's detail; other screens do, with the same intent
		main.startActivity(StreamEntryDetailActivity.INTENT_VIEW(main, tweet));
		device.settle();
		Activity detail = device.top();
		// The primary button replies: the share screen must open holding the tweet author's
		// handle.
		detail.findViewById(R.id.f_stream_entry_header_btnPrimary).performClick();
		device.settle();
		assertEquals("@rosefans", socialText(device.top()));
		// Closes the share screen so the secondary button is then pressed on the detail in front
		// again.
		device.top().finish();
		device.settle();
		detail.findViewById(R.id.f_stream_entry_header_btnSecondary).performClick();
		device.settle();
		assertEquals("RT @rosefans: Who else cried at the end of last night's episode?", socialText(device.top()));
	}

	/** From the app's start: the entry's row tapped in the newsfeed, its detail in front. */
	private Activity detail(String id) {
		// JUnit makes a new instance for each test, so main starts null and only the first call in
		// a test signs in.
		if (main == null) {
			main = open(device, SignedIn.EMAIL, SignedIn.PASSWORD);
		}
		// The row is opened by a click on its image container, which must bring the detail to the
		// front.
		row(main, id).findViewById(R.id.li_stream_entry_image_container).performClick();
		device.settle();
		assertEquals(StreamEntryDetailActivity.class, device.top().getClass());
		return device.top();
	}

	private static TextView result(ListView options, int position) {
		// Indexes by child position, that is among the rows laid out on screen, not by adapter
		// position; after a drag the two differ.
		return (TextView) options.getChildAt(position).findViewById(R.id.poll_option_result);
	}

	private static String socialText(Activity social) {
		assertEquals(SocialActionsActivity.class, social.getClass());
		return ((TextView) social.findViewById(R.id.f_social_dialog_editText)).getText().toString();
	}

	/** Two fingers moving apart on the view. */
	private static void pinchOut(View view) {
		// The first finger goes down at (x − 80, y − 80); the second joins at step 0 and both move
		// 12 pixels further apart per axis every 20 ms, reaching 200 pixels off centre at 200 ms;
		// the second lifts at 240 ms and the first at 260 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 80, y - 80, 0));
		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP name the second
		// finger, not the first.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int i = 0; i <= 10; i++) {
			view.dispatchTouchEvent(fingers(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
					: MotionEvent.ACTION_MOVE, x, y, 80 + 12 * i));
		}
		view.dispatchTouchEvent(fingers(t, t + 240, MotionEvent.ACTION_POINTER_UP | second, x, y, 200));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x - 200, y - 200, 0));
	}

	/**
	 * Builds one two-pointer event with finger 0 up-left and finger 1 down-right of (x, y), each
	 * apart pixels off on both axes, with pressure and size 1 as from a touch screen.
	 */
	private static MotionEvent fingers(long down, long time, int action, float x, float y, float apart) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = i == 0 ? x - apart : x + apart;
			coords[i].y = i == 0 ? y - apart : y + apart;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger's tap, and the time the app waits to tell it from a double tap. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// The main looper is advanced 500 ms, past the double-tap timeout (300 ms by default on
		// Android), so a pending single tap is delivered before the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
