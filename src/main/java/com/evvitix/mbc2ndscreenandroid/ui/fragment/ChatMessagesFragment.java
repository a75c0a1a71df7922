/*
 * Shows the message history with one chat friend and passes send and close actions to the host
 * activity. The friend ID comes from the saved state or the arguments, and onCreate turns it into
 * a friend entry from the friends model plus an entry for the user's own profile. Loader 0, keyed
 * by that ID, feeds a cursor to the messages adapter, which shows each row as written by the user
 * or by the friend. If the friends model is missing at creation, mIsFinishing skips view setup and
 * the loader. changeConversation swaps the friend, resets the UI and restarts loader 0.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

public class ChatMessagesFragment extends Fragment {

	/**
	 * One key serves the creation arguments, the saved state and the loader parameter bundle.
	 */
	private final static String ARG_CHAT_FRIEND_ID = "CHAT_FRIEND_ID";
	private final static String TAG = LogUtil.makeLogTag(ChatMessagesFragment.class);
	private final static boolean LOGD = false;
	private String friendID;
	private MessagesAdapter adapter;
	private EditText newTextView;
	private TextView titleView;
	private ListView listView;
	private View emptyView;
	private View newTextContainer;
	private MbcContract.ChatFriend friend;
	private MbcContract.ChatFriend user;
	private View.OnClickListener onClickListener = new OnChatClick();

	private Button sendBtn;
	private ChatMessagesFragmentListener fragmentListener;
	private MessagesLoaderCallback loaderCallback = new MessagesLoaderCallback();
	/**
	 * Set in onCreate when there is no friends model; the views are then never looked up and the
	 * loader never started, so onStart, onResume and onDestroy check it first.
	 */
	private boolean mIsFinishing = false;

	/**
	 * The friend ID goes into the arguments so the framework can recreate the fragment with it.
	 */
	public static ChatMessagesFragment newInstance(String friendID) {
		ChatMessagesFragment fragment = new ChatMessagesFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ARG_CHAT_FRIEND_ID, friendID);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ChatMessagesFragmentListener, or this cast throws
		// ClassCastException.
		fragmentListener = (ChatMessagesFragmentListener)getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppUtil.getDataModel(getActivity()).getFriendsModel() == null) {
			mIsFinishing = true;
		}

		// Saved state wins over the arguments because changeConversation can replace the friend
		// after creation, and onSaveInstanceState stores the current one.
		if (savedInstanceState != null) {
			friendID = savedInstanceState.getString(ARG_CHAT_FRIEND_ID);
			friend = getFriendObjectByID(friendID);
		} else {
			friendID = getArguments().getString(ARG_CHAT_FRIEND_ID);
			friend = getFriendObjectByID(friendID);
		}

		// Null when there is no user profile; the adapter then binds no rows.
		user = getChatProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_chat_messages, container, false);

		if (!mIsFinishing) {
			titleView = (TextView)view.findViewById(R.id.f_chat_messages_title);

			newTextView = (EditText)view.findViewById(R.id.f_chat_messages_newText);
			newTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						ActivityUtil.showKeyboard(newTextView);
					} else {
						ActivityUtil.hideKeyboard(newTextView);
					}
				}
			});

			newTextContainer = view.findViewById(R.id.f_chat_messages_newTextContainer);
			emptyView = view.findViewById(R.id.f_chat_messages_emptyView);

			view.findViewById(R.id.f_chat_messages_deleteBtn).setOnClickListener(onClickListener);

			sendBtn = (Button)view.findViewById(R.id.f_chat_messages_sendBtn);
			sendBtn.setOnClickListener(onClickListener);

			listView = (ListView)view.findViewById(R.id.f_chat_messages_listView);
			listView.setDividerHeight(0);

			// Runs only after titleView, newTextView and listView are assigned, since updateUI
			// writes to all three.
			updateUI(friend);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mIsFinishing) {
			// initLoader reuses a live loader 0 rather than querying again, so a restart keeps the
			// current cursor.
			getLoaderManager().initLoader(0, newLoaderParams(), loaderCallback);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mIsFinishing) {
			// Also scrolls here so that returning to the screen shows the newest message.
			scrollToEnd();
			TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_chat_message));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current friend, including one set by changeConversation after creation.
		outState.putString(ARG_CHAT_FRIEND_ID, friendID);
	}

	@Override
	public void onDestroy() {
		ActivityUtil.hideKeyboard(newTextView);
		super.onDestroy();
		if (!mIsFinishing) {
			// The loader is destroyed only on the path where onStart created it.
			getLoaderManager().destroyLoader(0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fragmentListener = null;
	}

	/**
	 * Establish a new conversation with a new friend
	 * @param friendID ID of a new friend
	 */
	public void changeConversation(String friendID) {
		// Destroying first makes initLoader build a new loader with the new friend's parameters;
		// initLoader alone would keep the old loader and its old friend ID.
		getLoaderManager().destroyLoader(0);
		this.friendID = friendID;
		friend = getFriendObjectByID(friendID);
		updateUI(friend);
		getLoaderManager().initLoader(0, newLoaderParams(), loaderCallback);
	}

	/**
	 * Returns null when the friends model is missing. An ID not among the friends gives a friend
	 * with that ID and no name or photo.
	 */
	private MbcContract.ChatFriend getFriendObjectByID(String friendID) {
		// no friends model yet: the fragment is finishing
		if (AppUtil.getDataModel(getActivity()).getFriendsModel() == null) {
			return null;
		}
		// The returned entry keeps the requested ID even when no friend matches, so the loader
		// still queries by that ID.
		FriendData chatFriendData = AppUtil.getDataModel(getActivity()).getFriendsModel().getFriendByID(friendID);
		MbcContract.ChatFriend friend = new MbcContract.ChatFriend();
		friend.friendId = friendID;
		if (chatFriendData != null) {
			friend.name = chatFriendData.getNickname();
			friend.thumbnailUrl = chatFriendData.getPhotoUrl();
		}
		return friend;
	}

	private void updateUI(MbcContract.ChatFriend friend) {
		if (friend != null) {
			titleView.setText(friend.name);
		}
		newTextView.setText(null);

		// A fresh adapter starts with no cursor, so the previous conversation's rows disappear
		// until onLoadFinished swaps in the new cursor.
		adapter = new MessagesAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	private Bundle newLoaderParams() {
		Bundle params = new Bundle();
		// Uses friend.friendId rather than the friendID field; onCreate and changeConversation set
		// both from the same value.
		params.putString(ARG_CHAT_FRIEND_ID, friend.friendId);
		return params;
	}

	private void setEmptyViewVisible(boolean visible) {
		emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setNewMessageContainerVisible(boolean visible) {
		newTextContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			newTextView.requestFocus();
		}
	}

	private MbcContract.ChatFriend getChatProfile() {
		MbcContract.ChatFriend user = new MbcContract.ChatFriend();

		UserProfileModel profileModel = AppUtil.getDataModel(getActivity()).getUserProfile();
		if (profileModel == null) {
			user = null;
		} else {
			user.friendId = profileModel.getUID();
			user.thumbnailUrl = profileModel.getThumbnailURL();
			if (user.name == null) {
				// The display name joins first and last name with one space, e.g. "Ann" and "Lee"
				// give "Ann Lee"; a null part appears as "null" through string concatenation.
				user.name = profileModel.getFirstName() + " " + profileModel.getLastName();
			}
		}
		return user;
	}

	private void scrollToEnd() {
		// Posting defers the selection until pending layout has run, so getCount reflects a cursor
		// that was just swapped in; with no rows itemIndex is -1 and nothing is selected.
		listView.post(new Runnable() {
			@Override
			public void run() {
				int itemIndex = adapter.getCount() - 1;
				if (itemIndex >= 0) {
					listView.setSelection(itemIndex);
				}
			}
		});
	}

	/**
	 * A confirmed single tap shows the input container and focuses the text field, and the focus
	 * listener then shows the keyboard.
	 */
	class ListViewClickDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			setNewMessageContainerVisible(true);
			return true;
		}
	}

	class OnChatClick implements View.OnClickListener {

		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.f_chat_messages_deleteBtn:
					onClickCloseChat(v);
					break;
				case R.id.f_chat_messages_sendBtn:
					onClickSendMessage(v);
					break;
				default:
					// Only the delete and send buttons are given this listener, so any other ID is
					// treated as an error.
					throw new RuntimeException("Unsupported button id " + v.getId());
			}
		}

		private void onClickCloseChat(View v) {
			if (fragmentListener != null) {
				fragmentListener.onChatClosed(friend);
			}
		}

		private void onClickSendMessage(View v) {
			Editable editable = newTextView.getText();
			// Empty text, or no attached listener, sends nothing, but the field is cleared and
			// unfocused in every case.
			if (!TextUtils.isEmpty(editable) && fragmentListener != null) {
				fragmentListener.onMessageSend(friend.friendId, editable.toString());
			}
			newTextView.setText("");
			ActivityUtil.removeFocus(newTextView);
		}
	}

	/**
	 * Caches the four child views of a message row; newView stores it as the row's tag and
	 * bindView reads it back.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView timestampView;
		TextView textView;
		ImageView thumbnailView;

		ViewHolder(View view) {
			nameView = (TextView)view.findViewById(R.id.li_chat_message_name);
			timestampView = (TextView)view.findViewById(R.id.li_chat_message_timestamp);
			textView = (TextView)view.findViewById(R.id.li_chat_message_text);
			thumbnailView = (ImageView)view.findViewById(R.id.li_chat_message_thumbnail);
		}

		void bindView(MbcContract.ChatFriend chatFriend, MbcContract.ChatMessage chatMessage, Context context) {
			nameView.setText(chatFriend.name);

			// timestamp -1 marks a message being sent, 0 a failed send
			if (chatMessage.timestamp.longValue() == -1L) {
				timestampView.setText(R.string.lbl_sending);
			} else if (chatMessage.timestamp.longValue() == 0L) {
				timestampView.setText(R.string.lbl_sending_failed);
			} else {
				String readableDate = DateTimeUtil.getReadableLocalDate(context, chatMessage.timestamp);
				timestampView.setText(readableDate);
			}
			textView.setText(chatMessage.text);

			ImageUtil.displayAvatar(thumbnailView, chatFriend.thumbnailUrl);
		}
	}

	class MessagesAdapter extends CursorAdapter {
		private LayoutInflater inflater;

		public MessagesAdapter(Context context) {
			// Created with no cursor and no auto-requery; rows appear only when the loader's
			// cursor is swapped in.
			super(context, null, false);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MbcContract.ChatMessage msg = MbcContract.ChatMessageHelper.fromCursor(cursor);
			ViewHolder holder = (ViewHolder)view.getTag();
			// Without a user profile the row is not bound and keeps whatever a recycled view last
			// showed.
			if (user != null) {
				// direction 2 marks the user's own messages
				holder.bindView((msg.direction.intValue() == 2) ? user : friend, msg, context);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.li_chat_message, parent, false);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// False for every position, so message rows cannot be clicked or selected.
			return false;
		}
	}

	class MessagesLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Marks the conversation read before starting the query; the read update uses the friend
		 * field and the query uses the ID passed in params.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle params) {

			/*
			 * mark messages of the given conversation as read
			 */
			MbcContract.ChatMessageHelper.updateReadStatusByFriendId(getActivity().getContentResolver(), friend.friendId, 1);

			return MbcContract.ChatMessageHelper.loaderMessagesWithFriend(getActivity(), params.getString(ARG_CHAT_FRIEND_ID));

		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (adapter != null) {
				// The loader owns the cursor, so swapCursor is used; it returns the old cursor
				// without closing it.
				adapter.swapCursor(data);
				scrollToEnd();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if (adapter != null) {
				adapter.swapCursor(null);
			}
			// getActivity can be null when the reset comes after detaching; otherwise messages are
			// marked read again, covering ones that arrived while the chat was open.
			if (getActivity() != null) {
				MbcContract.ChatMessageHelper.updateReadStatusByFriendId(getActivity().getContentResolver(), friend.friendId, 1);
			}
		}
	}

	/**
	 * Implemented by the host activity, which onAttach casts to this type.
	 */
	public interface ChatMessagesFragmentListener {
		void onMessageSend(String friendId, String text);
		void onChatClosed(MbcContract.ChatFriend friend);
	}
}
