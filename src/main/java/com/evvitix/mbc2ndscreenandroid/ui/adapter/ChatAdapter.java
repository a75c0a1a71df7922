/*
 * Builds a flat list of chat friends for a ListView, grouped under an "available" and an "offline"
 * label. setFriends splits the incoming friends by presence and flattens them into one list, where
 * Integer markers stand for header rows and ChatFriend objects for friend rows. getItemViewType
 * tells the two apart with instanceof, and getView hands each position to the header or the friend
 * builder. Friend rows keep a ViewHolder in the view tag. The constructor flag decides for the
 * whole adapter whether unread badges are shown.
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
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private static final boolean LOGD = false;

    private static final String TAG = LogUtil.makeLogTag(ChatAdapter.class);

    /**
     * Header markers are stored in the list as boxed Integers, so they must differ from each
     * other; any value other than HEADER_ONLINE is drawn with the offline label.
     */
    private static final int HEADER_ONLINE = 0;
    private static final int HEADER_OFFLINE = 1;

    /**
     * View types must lie in 0 to TYPE_COUNT - 1, because ListView keeps one recycle pool per type
     * and passes back only a convertView of the same type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private static final int TYPE_COUNT = 2;

    private LayoutInflater mInflater;
    /**
     * Mixed list of Integer header markers and ChatFriend rows, in display order.
     */
    private List<Object> mFriendsAndHeaders = new ArrayList<Object>();

    private boolean showBadge;

    public ChatAdapter(Context context, boolean showBadge) {
        mInflater = LayoutInflater.from(context);
        this.showBadge = showBadge;
    }

    /**
     * A null list is ignored and the old contents stay. Within each group the input order is kept,
     * and a group with no friends gets no header. For example, A(presence 1), B(presence 0),
     * C(presence 1) becomes [HEADER_ONLINE, A, C, HEADER_OFFLINE, B]. An empty list yields no
     * rows.
     */
    public void setFriends(List<MbcContract.ChatFriend> friends) {
        if (friends != null) {
            List<MbcContract.ChatFriend> onlineFriends = new ArrayList<MbcContract.ChatFriend>();
            List<MbcContract.ChatFriend> offlineFriends = new ArrayList<MbcContract.ChatFriend>();
            for (MbcContract.ChatFriend friend : friends) {
                if (friend.presence == 1) {
                    onlineFriends.add(friend);
                } else {
                    offlineFriends.add(friend);
                }
            }

            List<Object> friendsAndHeaders = new ArrayList<Object>();
            if (!onlineFriends.isEmpty()) {
                friendsAndHeaders.add(HEADER_ONLINE);
                friendsAndHeaders.addAll(onlineFriends);
            }

            if (!offlineFriends.isEmpty()) {
                friendsAndHeaders.add(HEADER_OFFLINE);
                friendsAndHeaders.addAll(offlineFriends);
            }

            // The new list is built completely before it replaces the field, so the list view is
            // never redrawn from a half-filled list.
            mFriendsAndHeaders = friendsAndHeaders;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are the only Integers in the list, so this check alone chooses the view type.
        return getItem(position) instanceof Integer ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mFriendsAndHeaders.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendsAndHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a friend once setFriends reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return type == TYPE_HEADER
                ? getGroupView(position, convertView, parent)
                : getChildView(position, convertView, parent);
    }

    /**
     * The cast of the tag to ViewHolder is valid because a recycled view for this type was
     * inflated and tagged here.
     */
    public View getChildView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.li_chat_friend, parent, false);
            vh = new ViewHolder(view, this.showBadge);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        MbcContract.ChatFriend friend = (MbcContract.ChatFriend) getItem(position);
        vh.bindView(friend);

        return view;
    }

    /**
     * A recycled header view can be reused directly, because the header layout's root is a
     * TextView.
     */
    public View getGroupView(int position, View view, ViewGroup parent) {
        TextView labelView = (TextView) view;
        if (labelView == null) {
            labelView = (TextView) mInflater.inflate(R.layout.li_chat_friend_group, null);
        }


        int header = (Integer) getItem(position);
        if (header == HEADER_ONLINE) {
            labelView.setText(R.string.lbl_available);
        } else {
            labelView.setText(R.string.lbl_offline);
        }

        return labelView;
    }

    /**
     * Header rows report themselves disabled, so they cannot be selected or clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            return true;
        }

        return false;
    }

    static class ViewHolder {

        View contentView;
        TextView nameView;
        TextView badgeView;
        ImageView thumbnailView;

        /**
         * When badges are off, the badge view is hidden once here and the field stays null;
         * bindView checks for that null.
         */
        ViewHolder(View v, boolean showBadge) {
            contentView = v;

            nameView = (TextView) v.findViewById(R.id.li_chat_friend_name);
            if (showBadge) {
                badgeView = (TextView) v.findViewById(R.id.li_chat_friend_badge);
            } else {
                View badgeView = v.findViewById(R.id.li_chat_friend_badge);
                badgeView.setVisibility(View.GONE);
            }
            thumbnailView = (ImageView) v.findViewById(R.id.li_chat_friend_thumbnail);
        }

        /**
         * A positive unread count shows the badge with that number. Otherwise the badge is made
         * INVISIBLE, which keeps its space in the row. The avatar is loaded only when a thumbnail
         * URL is present.
         */
        void bindView(MbcContract.ChatFriend friend) {
            nameView.setText(friend.name);

            if (badgeView != null) {
                if (friend.unreadCount > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(friend.unreadCount.toString());
                } else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
            }

            if (friend.thumbnailUrl != null) {
                ImageUtil.displayAvatar(thumbnailView, friend.thumbnailUrl);
            }
        }
    }
}
