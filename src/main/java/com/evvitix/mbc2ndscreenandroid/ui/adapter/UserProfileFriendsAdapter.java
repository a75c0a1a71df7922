/*
 * Lists friends in the li_friend row layout with avatar and nickname, and reports a tapped
 * friend's user id through onFriendSelected. Each row's ViewHolder keeps the friend id from its
 * last bind. One shared click listener reads that id from the clicked row's tag.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.List;

/**
 * Adapter for friend list items in User Profile
 */
public class UserProfileFriendsAdapter extends BaseAdapter {
	/**
	 * Callbacks for Friend list adapter to Fragment
	 */
	private UserProfileFragment.UserProfileFragmentCallbacks mCallbacks;
	/**
	 * Held by reference: setAdapterData clears and refills this same list.
	 */
	private List<FriendData> mFriends;
	private LayoutInflater mInflater;

	public UserProfileFriendsAdapter(Context context, UserProfileFragment.UserProfileFragmentCallbacks callbacks,
			List<FriendData> friends) {
		mCallbacks = callbacks;
		mInflater = LayoutInflater.from(context);
		mFriends = friends;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports type 2 of four declared types, so rows are recycled only with other
		// type-2 rows.
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public FriendData getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		final ViewHolder holder;

		final FriendData friend = getItem(position);
		if (convertView == null) {
			view = mInflater.inflate(R.layout.li_friend, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
			// The listener is attached only when a row is inflated. Recycled rows keep it, and the
			// id it reads is refreshed by bindView.
			view.setOnClickListener(mOnFriendClickListener);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		bindView(holder, friend);
		return view;
	}

	public void setAdapterData(List<FriendData> friends) {
		// A null list leaves the current friends in place; no change notification is sent from
		// here.
		if (friends != null) {
			mFriends.clear();
			mFriends.addAll(friends);
		}
	}

	static class ViewHolder {
		ImageView avatar;
		TextView friendName;
		String friendID;

		ViewHolder(View v) {
			avatar = (ImageView) v.findViewById(R.id.li_friend_thumbnail);
			friendName = (TextView) v.findViewById(R.id.li_friend_name);
		}
	}

	private void bindView(ViewHolder holder, FriendData friend) {
		ImageUtil.displayAvatar(holder.avatar, friend.getPhotoUrl());
		holder.friendName.setText(friend.getNickname());
		// Stored for the click listener, which has only the view and its tag to go on.
		holder.friendID = friend.getUserId();
	}

	class OnFriendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewHolder friend = (ViewHolder) v.getTag();
			mCallbacks.onFriendSelected(friend.friendID);
		}
	}

	private OnFriendClickListener mOnFriendClickListener = new OnFriendClickListener();

}
