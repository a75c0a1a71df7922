/*
 * Exercises the app's chat against an XMPP server on localhost:5222. In start(), Ben connects and
 * logs in with Smack and adds a listener that puts each message body he receives into benGot;
 * tests poll that queue with a timeout, and stop() disconnects him. Ann's presence in Ben's roster
 * shows whether the app is logged in to the chat. The friends list and the message list are read
 * by building each row from the adapter, so what a row says can be checked without it being laid
 * out on screen.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.broadcast.ChatConnectionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ChatMessagesActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat with a friend over the chat server (stubs/chat/start.sh must have started it). Ann
 * uses the app; her friend Ben is a plain XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The rule waits up to 10 s after each test for the app's chat to disconnect, so one test's
	 * login does not carry into the next.
	 */
	@Rule
	public final Device device = new Device();
	/**
	 * The listener fills this queue from Smack's thread; poll() with a timeout blocks the test
	 * until a message comes or returns null.
	 */
	private final BlockingQueue<String> benGot = new LinkedBlockingQueue<>();
	private XMPPConnection ben;
	private Activity main;

	@Before
	public void start() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		// With SASL switched off, login() does not authenticate through SASL.
		config.setSASLAuthenticationEnabled(false);
		ben = new XMPPConnection(config);
		ben.connect();
		ben.login("u-ben", "0000");
		// The listener is added to every chat, whether Ben or the app opened it; messages without
		// a body are left out of the queue.
		ben.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> {
			if (m.getBody() != null)
				benGot.add(m.getBody());
		}));
	}

	@After
	public void stop() {
		ben.disconnect();
	}

	@Test
	public void connectsOnTheMainScreen() {
		signIn();
		// signIn() waits up to 20 s for this alpha but does not fail on timeout, so the assertion
		// catches it here.
		assertEquals(1f, main.findViewById(R.id.actionbar_main_chatBtn).getAlpha(), 0f);
		// settleUntil() returns quietly on timeout; the assertion after it is what fails.
		device.settleUntil(this::annOnline, 5000);
		assertTrue(annOnline());
	}

	@Test
	public void friendsListShowsOnlineFriendAsAvailableWithNoChatOpen() {
		ListView list = openFriends();
		// Row 0 is the group header and row 1 is Ben, with no badge shown.
		assertEquals(Arrays.asList("Available", "Ben Karim"), rows(list));
		// The open-chats tab is empty because no conversation has been opened yet.
		main.findViewById(R.id.f_chat_friends_openChatsBtnLayout).performClick();
		assertEquals(Collections.emptyList(), rows(list));
	}

	@Test
	public void sentMessageShowsSentAndReachesFriend() throws Exception {
		Activity conversation = openConversation(openFriends());
		((TextView) conversation.findViewById(R.id.f_chat_messages_newText)).setText("Hello Ben");
		conversation.findViewById(R.id.f_chat_messages_sendBtn).performClick();
		// Null after 10 s means the message never reached Ben, and the test fails.
		assertEquals("Hello Ben", benGot.poll(10, TimeUnit.SECONDS));
		ListView messages = conversation.findViewById(R.id.f_chat_messages_listView);
		// The row first shows the sending label as its timestamp and changes once the send is
		// done.
		device.settleUntil(() -> messages.getCount() == 1 && !sending(messages), 10000);
		assertEquals("Hello Ben", text(messages.getAdapter().getView(0, null, messages), R.id.li_chat_message_text));
		assertFalse(sending(messages));
	}

	@Test
	public void friendsMessageShowsUnreadBadgesThenInConversation() throws Exception {
		ListView list = openFriends();
		main.findViewById(R.id.f_chat_friends_openChatsBtnLayout).performClick();
		// The chat is created with no listener; only Ben's send matters.
		ben.getChatManager().createChat("u-ann@localhost", null).sendMessage("Hi Ann");
		// Expected rows: "Ben Karim" plus a space and the visible badge text "1" gives "Ben Karim
		// 1".
		device.settleUntil(() -> rows(list).equals(Arrays.asList("Available", "Ben Karim 1")), 10000);
		assertEquals(Arrays.asList("Available", "Ben Karim 1"), rows(list));
		assertEquals("1", text(main.findViewById(R.id.f_chat_friends_unreadCount)));
		assertEquals("1", text(main.findViewById(R.id.actionbar_main_chatBadge)));
		Activity conversation = openConversation(list);
		ListView messages = conversation.findViewById(R.id.f_chat_messages_listView);
		device.settleUntil(() -> messages.getCount() == 1, 10000);
		assertEquals("Hi Ann", text(messages.getAdapter().getView(0, null, messages), R.id.li_chat_message_text));
	}

	@Test
	public void closedChatLeavesOpenChats() {
		ListView list = openFriends();
		Activity conversation = openConversation(list);
		((TextView) conversation.findViewById(R.id.f_chat_messages_newText)).setText("Hello Ben");
		conversation.findViewById(R.id.f_chat_messages_sendBtn).performClick();
		device.settle();
		// The delete button finishes the conversation; settle() lets Device destroy it and resume
		// the main screen.
		conversation.findViewById(R.id.f_chat_messages_deleteBtn).performClick();
		device.settle();
		assertEquals(main, device.top());
		main.findViewById(R.id.f_chat_friends_openChatsBtnLayout).performClick();
		// After the close, the open-chats tab lists no chats and shows its empty view.
		assertEquals(Collections.emptyList(), rows(list));
		assertEquals(View.VISIBLE, main.findViewById(R.id.f_chat_friends_emptyList).getVisibility());
	}

	/** Leaving the app's counted screens logs the chat out; coming back must receive again. */
	@Test
	public void receivesAfterLeavingAndComingBack() throws Exception {
		signIn();
		// Opening search pauses and stops the main screen, which logs the chat out.
		main.findViewById(R.id.actionbar_main_searchBtn).performClick();
		device.settleUntil(() -> !annOnline(), 10000);
		assertFalse(annOnline());
		// A final holder that both the receiver and the wait condition can read and set.
		AtomicBoolean connected = new AtomicBoolean(); // sent once the app listens for messages
		// Registered before going back so the connected broadcast cannot be missed.
		ChatConnectionBroadcaster.register(main, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connected.set(true);
			}
		}, ChatConnectionBroadcaster.ACTION_CONNECTED);
		// Back finishes the search screen; Device then restarts and resumes the main screen.
		device.top().onBackPressed();
		device.settleUntil(() -> device.top() == main && connected.get(), 20000);
		ben.getChatManager().createChat("u-ann@localhost", null).sendMessage("Hi again");
		// The badge reaching 1 proves that messages are received again after reconnecting.
		device.settleUntil(() -> "1".equals(text(main.findViewById(R.id.actionbar_main_chatBadge))), 10000);
		assertEquals("1", text(main.findViewById(R.id.actionbar_main_chatBadge)));
	}

	/** A screen paused and resumed without being stopped still logs the chat out when the app is left. */
	@Test
	public void logsOutOnLeavingAfterADialogCoveredTheScreen() {
		signIn();
		device.settleUntil(this::annOnline, 5000);
		// The pause and resume come without a stop, unlike the path through another screen.
		device.coverFrontWithDialog();
		main.findViewById(R.id.actionbar_main_searchBtn).performClick();
		device.settleUntil(() -> !annOnline(), 10000);
		assertFalse(annOnline());
	}

	/** On tablets the conversation opens beside the friends list and closes there. */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletKeepsConversationBesideFriends() throws Exception {
		ListView list = openFriends();
		// On sw600dp the click opens no activity, so the main screen stays in front and holds the
		// conversation views.
		list.performItemClick(null, 1, 1);
		device.settle();
		assertEquals(main, device.top());
		((TextView) main.findViewById(R.id.f_chat_messages_newText)).setText("Hello Ben");
		main.findViewById(R.id.f_chat_messages_sendBtn).performClick();
		assertEquals("Hello Ben", benGot.poll(10, TimeUnit.SECONDS));
		main.findViewById(R.id.f_chat_messages_deleteBtn).performClick();
		device.settle();
		// Closing the conversation hides the second pane.
		assertEquals(View.GONE, main.findViewById(R.id.a_main_second_pane_container).getVisibility());
	}

	private boolean annOnline() {
		// Reads Ann's presence as Ben's roster reports it.
		return ben.getRoster().getPresence("u-ann@localhost").isAvailable();
	}

	/** Ann signs in; the chat connects once the main screen shows. */
	private void signIn() {
		main = SignedIn.start(device);
		assertEquals(MainActivity.class, main.getClass());
		device.settleUntil(() -> main.findViewById(R.id.actionbar_main_chatBtn).getAlpha() == 1f, 20000);
	}

	/** The chat action, with Ben's presence known. */
	private ListView openFriends() {
		signIn();
		main.findViewById(R.id.actionbar_main_chatBtn).performClick();
		device.settle();
		ListView list = main.findViewById(R.id.f_chat_friends_listView);
		// Waits up to 10 s for the header row, which only appears once Ben's presence is known.
		device.settleUntil(() -> rows(list).contains("Available"), 10000);
		return list;
	}

	/** Opens Ben, the row after the group header. */
	private Activity openConversation(ListView list) {
		// A null view is enough here, since the click goes by position 1 and id 1.
		list.performItemClick(null, 1, 1);
		device.settle();
		assertEquals(ChatMessagesActivity.class, device.top().getClass());
		return device.top();
	}

	/** The rows as shown: a group header, or a friend's name and unread badge. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header rows are plain TextViews; friend rows are layouts with a name and a badge.
			if (row instanceof TextView) {
				rows.add(text(row));
			} else {
				View badge = row.findViewById(R.id.li_chat_friend_badge);
				// The badge text is added after a space only while the badge is visible.
				rows.add(text(row, R.id.li_chat_friend_name) + (badge.getVisibility() == View.VISIBLE ? " " + text(badge) : ""));
			}
		}
		return rows;
	}

	private static boolean sending(ListView messages) {
		String time = text(messages.getAdapter().getView(0, null, messages), R.id.li_chat_message_timestamp);
		// Compared with the app's own sending label, read from the application's resources.
		return time.equals(RuntimeEnvironment.getApplication().getString(R.string.lbl_sending));
	}

	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(View view) {
		// A view that is not a TextView throws ClassCastException.
		return ((TextView) view).getText().toString();
	}
}
