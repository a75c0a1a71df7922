package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.ChatAdapter;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that contains a list with friends or with active chat windows depending on
 * the selected tab.
 * 
 */
public class ChatFriendsFragment extends Fragment {
    
    private static final String TAG = LogUtil.makeLogTag(ChatFriendsFragment.class);

    private static final String STATE_SELECTED_TAB = "SELECTED_TAB";
    
    /**
     * The tab ids also serve as loader ids and as switch keys in the loader callback. They must
     * stay distinct.
     */
    public static final int TAB_OPEN_CHATS = 601;
    
    public static final int TAB_ALL_FRIENDS = 602;
    
    /**
     * Not read in this class.
     */
    private static final boolean LOGD = false;

    private ChatAdapter openChatAdapter;
    
    private ChatAdapter allFriendsAdapter;
    
    private TextView unreadCountView;
    
    private View openChatsBtnLayout;
    
    private TextView allFriendsBtn;
    
    private ListView listView;

    private TextView noActiveChatWindows;
    
    private TextView noFriends;
    
    private ChatLoaderCallback loaderCallback = new ChatLoaderCallback();
    
    /**
     * The selected tab
     */
    private int selectedTab = TAB_ALL_FRIENDS;    
    
    /**
     * The number of chat friends
     */
    private int friendsCount = 0;
    
    /**
     * The number of active chats
     */
    private int activeChatsCount = 0;
    
    /**
     * Used as listener
     */
    private ChatFriendsFragmentListener chatFriendListener;

    /**
     * Selected color for the tab
     */
    private int selectedTabColor;
    
    /**
     * Unselected color for the tab
     */
    private int unselectedTabColor;
    
    /**
     * ClickListener for the "Open chats" and "All friends" list
     */
    private TabClickListener tabClickListener = new TabClickListener();
    
    /**
     * ChatFriends List item tapped listener
     */
    public interface ChatFriendsFragmentListener {
        
        /**
         * Notify that a chat friend has been tapped
         * @param friendId Id of the friend
         */
        void onChatFriendSelected(String friendId);
        
        /**
         * Notify the currently selected mode (Open chats/All friends)
         * @param tabId The currently selected mode
         */
        void onChatTabSelected(int tabId);
    }

    /**
     * Kept empty and public so the framework can re-create the fragment on its own.
     */
    public ChatFriendsFragment() {}
    
    /**
     * Helper method for creating a new instance of this fragment.
     * 
     * @return instance of {@code ChatFriendsFragment}
     */
    public static ChatFriendsFragment newInstance() {
        ChatFriendsFragment instance = new ChatFriendsFragment();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ChatFriendsFragmentListener.
        chatFriendListener = (ChatFriendsFragmentListener) activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        selectedTabColor = getResources().getColor(R.color.chat_friend_title_background_selected);
        unselectedTabColor = getResources().getColor(R.color.chat_friend_title_background);
        
        if (savedInstanceState != null) {
            // The tab is restored here, before the views exist, and applied to them in
            // onCreateView.
            selectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB);
        }
        
        // Initialize the two adapters
        openChatAdapter = new ChatAdapter(getActivity(), true);
        // The open chats adapter is created with true and the all friends adapter with false; the
        // list view switches between the two.
        allFriendsAdapter = new ChatAdapter(getActivity(), false);
        
        // One loader is started per tab, using the tab id as loader id. Both stay active whichever
        // tab is shown.
        getLoaderManager().initLoader(TAB_OPEN_CHATS, null, loaderCallback);
        getLoaderManager().initLoader(TAB_ALL_FRIENDS, null, loaderCallback);
    }
    
    /**
     * Event called if the selected mode is changed. The selected tab is saved and the
     * highlighted mode button is updated.
     * 
     * @param selectedTab The newly selected mode
     */
    private void updateSelectedTabState(int selectedTab) {
        //Save the currently selected tab
        this.selectedTab = selectedTab;
        
        if(selectedTab == TAB_OPEN_CHATS) {
            openChatsBtnLayout.setBackgroundColor(selectedTabColor);
            allFriendsBtn.setBackgroundColor(unselectedTabColor);
        } else {
            openChatsBtnLayout.setBackgroundColor(unselectedTabColor);
            allFriendsBtn.setBackgroundColor(selectedTabColor);
        }
    }
    
    /**
     * Update the total unread message count
     */
    private void updateUnreadMessagesCount(Cursor c) {
        // Update unread messages
        int unreadCount = 0;
        // Adds the unreadCount column over every row, and an empty cursor gives 0. For example,
        // rows with 2, 0 and 3 give 5. The cursor is walked from moveToFirst, so its earlier
        // position does not matter.
        if(c.moveToFirst()) {
            do {
                unreadCount += c.getInt(c.getColumnIndex("unreadCount"));
            } while(c.moveToNext());
        }
        unreadCountView.setText(Integer.toString(unreadCount));
        
        // Hide or show depending on the number of unread messages
        if(unreadCount == 0) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // 0.
            unreadCountView.setVisibility(View.INVISIBLE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Update the data source of the list view.
     */
    private void updateListAdapter() {
        if(selectedTab == TAB_OPEN_CHATS) {
            listView.setAdapter(openChatAdapter);
        } else {
            listView.setAdapter(allFriendsAdapter);
        }
    }
    
    /**
     * Click listener for the Open Chats and All Friends mode buttons. The selectedTab state as well
     * as the datasource of the list view is updated.
     */
    class TabClickListener implements View.OnClickListener {
        public void onClick(View v) {
            
            switch(v.getId()) {
                case R.id.f_chat_friends_openChatsBtnLayout:
                    onClickOpenChatsTab(v);
                    updateUI();
                    break;
                case R.id.f_chat_friends_allFriendsBtn:
                    onClickAllFriendsTab(v);
                    updateUI();
                    break;
                default:
                    // Only the two tab views use this listener, and any other id is treated as a
                    // programming error.
                    throw new  RuntimeException("Unsupported view " + v.getId());
            }
        }
        
        private void onClickAllFriendsTab(View v) {
            
            // A click on the tab that is already selected changes nothing and does not notify the
            // listener.
            if(selectedTab != TAB_ALL_FRIENDS) {
                updateSelectedTabState(TAB_ALL_FRIENDS);
                updateListAdapter();
                callListener(TAB_ALL_FRIENDS);
            }
        }
        
        private void onClickOpenChatsTab(View v) {

            if(selectedTab != TAB_OPEN_CHATS) {
                updateSelectedTabState(TAB_OPEN_CHATS);
                updateListAdapter();
                callListener(TAB_OPEN_CHATS);
            }
        }
        
        /**
         * Calls the parent activity through the callback interface
         * 
         * @param tabId The currently selected mode
         */
        private void callListener(int tabId) {
            // The check lets tab clicks after onDetach, which clears the listener, do nothing.
            if(chatFriendListener != null) { 
                chatFriendListener.onChatTabSelected(tabId);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_chat_friends, container, false);
        
        openChatsBtnLayout = view.findViewById(R.id.f_chat_friends_openChatsBtnLayout);
        allFriendsBtn = (TextView) view.findViewById(R.id.f_chat_friends_allFriendsBtn);
        
        openChatsBtnLayout.setOnClickListener(tabClickListener);
        allFriendsBtn.setOnClickListener(tabClickListener);

        unreadCountView = (TextView) view.findViewById(R.id.f_chat_friends_unreadCount);
        listView = (ListView) view.findViewById(R.id.f_chat_friends_listView);
        // The clicked position is looked up in the selected tab's adapter, the same one
        // updateListAdapter gave the list.
        listView.setOnItemClickListener(new FriendClickListener());

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // Applies the restored or default tab's highlight and adapter to the new views.
        updateSelectedTabState(selectedTab);
        updateListAdapter();
       
        noActiveChatWindows = (TextView) view.findViewById(R.id.f_chat_friends_emptyList);
        noFriends = (TextView) view.findViewById(R.id.f_chat_friends_noFriends);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Track view
        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_chat_view)); 
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();       
        // Both loaders are destroyed only when the fragment itself is destroyed, not when its view
        // is.
        getLoaderManager().destroyLoader(TAB_OPEN_CHATS);
        getLoaderManager().destroyLoader(TAB_ALL_FRIENDS);
    }

    @Override
    public void onDetach() {
        // Cleared so callListener stops calling an activity that is no longer attached.
        chatFriendListener = null;
        super.onDetach();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }
    

    /**
     * Cursor loader callback which handles cursor creation and load finished events.
     * Note that this loader is used for both the "Open chats" and the "All friends" mode. The id
     * of the loader will determine which datasource will be updated with the new cursor.
     *
     */
    class ChatLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            CursorLoader loader = null;
            switch(id) {
                case TAB_OPEN_CHATS:
                    loader = MbcContract.ChatFriendHelper.loaderOpenedChats(getActivity());
                    break;
                case TAB_ALL_FRIENDS:
                    loader = MbcContract.ChatFriendHelper.loaderAllFriends(getActivity());
                    break;
                default:
                    throw new RuntimeException("Unknown loader id " + id);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            switch(loader.getId()) {
                case TAB_OPEN_CHATS:
                {
                    // The count is stored before updateUI, which uses it to choose between the
                    // list and the empty message.
                    activeChatsCount = c.getCount();
                    updateUI();
                    openChatAdapter.setFriends(getFriendsFromCursor(c));
                    // Both loaders update the unread badge, so it shows the total from whichever
                    // cursor was delivered last.
                    updateUnreadMessagesCount(c);
                    break;
                }
                case TAB_ALL_FRIENDS:    
                {
                    friendsCount = c.getCount();
                    updateUI();
                    allFriendsAdapter.setFriends(getFriendsFromCursor(c));
                    updateUnreadMessagesCount(c);
                    break;
                }
                default:
                    throw new RuntimeException("Unknown loader id " + loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            switch(loader.getId()) {
                case TAB_OPEN_CHATS:
                    // On reset the adapter gets an empty list. The stored counts are left
                    // unchanged.
                    openChatAdapter.setFriends(new ArrayList<MbcContract.ChatFriend>());
                    break;
                case TAB_ALL_FRIENDS:
                    allFriendsAdapter.setFriends(new ArrayList<MbcContract.ChatFriend>());
                    break;
                default:
                    throw new RuntimeException("Unknown loader id " + loader.getId());
            }
        }
        
        /**
         * Transforms a Cursor into a ChatFriend list.
         * 
         * @param c Cursor
         * @return List<ChatFriend>
         */
        private List<MbcContract.ChatFriend> getFriendsFromCursor(Cursor c) {
            // Copies each row into a ChatFriend, so the adapters never hold the cursor itself. An
            // empty cursor gives an empty list.
            List<MbcContract.ChatFriend> chatFriends = new ArrayList<MbcContract.ChatFriend>();
            if(c.moveToFirst()) {
                do {
                    chatFriends.add(MbcContract.ChatFriendHelper.fromCursor(c));
                } while(c.moveToNext());
            }
            return chatFriends;
        }
    }
        
    /**
     * The list view item tap listener. It is used to determine what was the selected friend
     * depending on the currently selected mode.
     */
    class FriendClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MbcContract.ChatFriend friend = null;
            
            switch(selectedTab) {
                case TAB_OPEN_CHATS:
                    // The position refers to the selected tab's adapter, which is the one
                    // currently set on the list.
                    friend = (MbcContract.ChatFriend) openChatAdapter.getItem(position);
                    break;
                case TAB_ALL_FRIENDS:
                    friend = (MbcContract.ChatFriend) allFriendsAdapter.getItem(position);
                    break;
                default:
                    throw new RuntimeException("Unknown tab selected " + selectedTab);
            }
            
            if(friend != null) {
                chatFriendListener.onChatFriendSelected(friend.friendId);
            }
        }
    }

    /**
     * Updates UI depending on the current status.
     */
    private void updateUI(){
        // Only the selected tab's count decides the view. The other tab's empty message is always
        // hidden.
        if (selectedTab == TAB_OPEN_CHATS) {
            noFriends.setVisibility(View.GONE);            
            if (activeChatsCount == 0) {
                noActiveChatWindows.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noActiveChatWindows.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            noActiveChatWindows.setVisibility(View.GONE);
            if (friendsCount == 0) {
                noFriends.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noFriends.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
