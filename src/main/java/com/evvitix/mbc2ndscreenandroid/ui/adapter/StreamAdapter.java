/*
 * Feeds stream entries to a list through an ArrayAdapter and binds each row via a
 * StreamEntryViewHolder built once per inflated row. The holder receives one shared click listener
 * and two clickable spans. Each of them reads the entry from the clicked view's tag and forwards
 * user, program, detail and button-action clicks to the StreamEntryListener given at construction.
 * setStreamEntries replaces the contents in one step, and increaseCommentCountForStreamId updates
 * one entry in place and refreshes the list.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.ui.view.ClickableSpan;
import com.evvitix.mbc2ndscreenandroid.ui.view.StreamEntryViewHolder;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for stream entries.
 */
public class StreamAdapter extends ArrayAdapter<StreamEntryModel> {
	private static final String TAG = LogUtil.makeLogTag(StreamAdapter.class);
	private static final boolean LOGD = false;
	
	/**
	 * Values expected in a button's tag_stream_entry_action tag; they choose which callback a
	 * primary or secondary button click fires.
	 */
	private static final String ACTION_COMMENT = "comment";
	private static final String ACTION_SHARE = "share";
	private static final String ACTION_TWEET_REPLY = "tweet.reply";
	private static final String ACTION_TWEET_RETWEET = "tweet.retweet";
	
	private List<StreamEntryModel> mStreamEntries = null;

	private StreamEntryListener mAdapterCallbacks;
	/**
	 * Image height, computed from the first parent seen and cached; 0 means it is not yet
	 * computed.
	 */
	private int mImageViewHeight = 0;

	/* Main click listener for list item stuff: program name, program image, user image,
	 * comment, share, retweet etc.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// A view clicked without an entry in this tag is ignored.
			StreamEntryModel streamEntry = (StreamEntryModel) view.getTag(R.id.tag_stream_entry_model);
			if (streamEntry == null) {
				return;
			}
			// The avatar and name open the user, the two containers open the detail, and the
			// program name opens the program; ids outside these cases do nothing.
			switch(view.getId()) {
				case R.id.li_stream_entry_comment_user_avatar:
				case R.id.li_stream_entry_comment_user_name: {
					String userId = streamEntry.getUserId();
					// A null id skips the callback rather than passing null on.
					if (userId != null) {
						mAdapterCallbacks.onUserClick(userId);
					}
					break;
				}
				case R.id.li_stream_entry_comment_container:
				case R.id.li_stream_entry_image_container: {
					mAdapterCallbacks.onDetail(streamEntry);
					break;
				}
				case R.id.li_stream_entry_program_name: {
					String programId = streamEntry.getProgramId();
					if (programId != null) {
						mAdapterCallbacks.onProgramClick(programId);
					}
					break;
				}
				case R.id.li_stream_entry_btn_primary:
				case R.id.li_stream_entry_btn_secondary: {
					// The same two buttons serve different actions per entry, so the action is
					// read from the button's tag. An unknown or missing action fires nothing.
					String action = (String) view.getTag(R.id.tag_stream_entry_action);
					if (ACTION_COMMENT.equals(action)) {
						mAdapterCallbacks.onComment(streamEntry);
					} else if (ACTION_SHARE.equals(action)) {
						mAdapterCallbacks.onShareClick(streamEntry);
					} else if (ACTION_TWEET_REPLY.equals(action)) {
						mAdapterCallbacks.onTweetReply(streamEntry);
					} else if (ACTION_TWEET_RETWEET.equals(action)) {
						mAdapterCallbacks.onTweetRetweet(streamEntry);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/*
	 * Clickable span for user name
	 */
	private ClickableSpan mUserClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View view) {
			// Same lookup as the main listener, used for taps on the user-name span.
			StreamEntryModel streamEntry = (StreamEntryModel) view.getTag(R.id.tag_stream_entry_model);
			if (streamEntry == null) {
				return;
			}
			String userId = streamEntry.getUserId();
			if (userId != null) {
				mAdapterCallbacks.onUserClick(userId);
			}
		}
	};

	/*
	 * Clickable span for program name
	 */
	private ClickableSpan mProgramClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View view) {
			StreamEntryModel streamEntry = (StreamEntryModel) view.getTag(R.id.tag_stream_entry_model);
			if (streamEntry == null) {
				return;
			}
			String programId = streamEntry.getProgramId();
			if (programId != null) {
				mAdapterCallbacks.onProgramClick(programId);
			}
		}
	};
	
	public StreamAdapter(Context context, List<StreamEntryModel> streamEntries, StreamEntryListener adapterCallbacks) {
		super(context, R.layout.li_stream_entry, streamEntries);
		// mStreamEntries is the list handed to super, so entries the caller adds later are found.
		mStreamEntries = streamEntries;
		mAdapterCallbacks = adapterCallbacks;
	}

	public void setStreamEntries(List<StreamEntryModel> streamEntries) {
		// Copying first keeps the new entries intact even if the caller passes the adapter's own
		// backing list, which clear() would empty.
		List<StreamEntryModel> entries = new ArrayList<StreamEntryModel>(streamEntries);
		// The grid is told once, when the new entries are all in.
		setNotifyOnChange(false);
		clear();
		addAll(entries);
		// ArrayAdapter's notifyDataSetChanged also turns notify-on-change back on, so later add or
		// remove calls refresh the list again.
		notifyDataSetChanged();
	}

	public void increaseCommentCountForStreamId(String streamId) {
		// A null id matches nothing, so the method returns early.
		if (streamId == null) {
			return;
		}
		for (StreamEntryModel streamEntry : mStreamEntries) {
			// Only the first entry with this id is updated, and the list is refreshed only when
			// such an entry is found.
			if (streamId.equals(streamEntry.getId())) {
				streamEntry.increaseCommentCount();
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StreamEntryViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.li_stream_entry, parent, false);

			// initialize the view holder
			holder = new StreamEntryViewHolder(view, mOnClickListener, mUserClickableSpan, mProgramClickableSpan);

			view.setTag(holder);
		} else {
			holder = (StreamEntryViewHolder) view.getTag();
		}

		// Computed from the first parent only; later rows reuse the value.
		if (mImageViewHeight == 0) {
			mImageViewHeight = ImageUtil.calculateImageHeight(parent);
		}
		// Reapplied on every bind, including to recycled rows.
		ImageUtil.setImageHeight(holder.getImage(), mImageViewHeight);

		// bind data from selected element to view through view holder
		holder.bindEntry(this.getItem(position));

		return view;
	}

	
	/**
	 * Receives every click the adapter handles; each method matches one click target or button
	 * action dispatched above.
	 */
	public static interface StreamEntryListener {
		public void onDetail(StreamEntryModel entry);
		public void onProgramClick(String programId);
		public void onUserClick(String userId);
		public void onComment(StreamEntryModel entry);
		public void onShareClick(StreamEntryModel entry);
		public void onTweetReply(StreamEntryModel entry);
		public void onTweetRetweet(StreamEntryModel entry);
	}
}
