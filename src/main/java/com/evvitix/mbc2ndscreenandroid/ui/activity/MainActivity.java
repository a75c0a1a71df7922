/*
 * Runs the app's main screen: one section fragment in the main container, a second pane on
 * tablets, an advertisement fragment that slides in and out, and a custom action bar with badges
 * for reminders, unread chat messages and friends' activities. Drawer picks and launch intents go
 * through onNavigationDrawerItemSelected, which clears the back stack and second pane, swaps the
 * section fragment and refreshes the advert for that section. Two cursor loaders feed the reminder
 * and chat badges. Broadcast receivers, attached only between onResume and onPause, show toasts,
 * dialogs and badge or connection state. mGoBack decides whether Back pops the stack or asks to
 * leave the app.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.AddMemeBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.ChatConnectionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.FriendsActivityBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.chat.ChatManager;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.json.actionbar.FriendsActivities;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.FriendsActivitiesPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.RemindersPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.AccountSettingsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.AdvertisementFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ChatFriendsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ChatMessagesFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.GridFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.PopularFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ProgramFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.SettingsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.StreamFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.TermAndConditionsFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UpdateUserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

// -----------------------------------------------------------------
/**
 * MainActivity class is responsible for showing user main screen of application including Navigation drawer ,
 * Advertisement , Action bar and resources for all the fragments included.
 * 
 */
// -----------------------------------------------------------------
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, GridFragment.GridFragmentCallbacks, SettingsFragment.SettingsListCallbacks,
        AdvertisementListener, OkDialog.OkDialogCallbacks, ChatFriendsFragment.ChatFriendsFragmentListener,
        ChatMessagesFragment.ChatMessagesFragmentListener {

    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);
    private static final boolean LOGD = false;

    /**
     * Intent extra keys written by INTENT_VIEW; onCreate reads the drawer position, activity id
     * and program id, while onNewIntent reads only the drawer position.
     */
    public static final String EXTRA_DRAWER_POSITION = "drawerPosition";
    public static final String EXTRA_PROGRAM_ID = "programId";
    public static final String EXTRA_ACTIVITY_ID = "activityId";
    public static final String EXTRA_FRIEND_ID = "friendId";
    /**
     * Drawer positions 0 to 5 handled by onNavigationDrawerItemSelected; any other value makes it
     * throw.
     */
    public static final int MENU_GRID = 0;
    public static final int MENU_STREAM = 1;
    public static final int MENU_POPULAR = 2;
    public static final int MENU_PROGRAM = 3;
    public static final int MENU_USER_PROFILE = 4;
    public static final int MENU_SETTINGS = 5;

    /**
     * FRG_FRIENDS lets showChat see that the friends list is already shown; FRG_SETTINGS_LEFT tags
     * the second-pane fragment so a later drawer pick can find and remove it.
     */
    private static final String FRG_FRIENDS = "FRG_FRIENDS";
    private static final String FRG_SETTINGS_LEFT = "FRG_SETTINGS_LEFT";

    /**
     * Dialog id passed to OkDialog when a meme upload succeeds; onPositiveClick receives it back
     * and takes no action.
     */
    private static final int ADD_MEME_CONFIRM_DIALOG = 1;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private ActionBarCallback mActionBarCallback = new ActionBarCallback();
    private AdvertisementFragment mAdvertisementFragment;
    private MbcDrawerActionBar mCustomActionbar;
    /**
     * Set once in onCreate; chooses between the second pane and the main container or a separate
     * activity for settings pages and chat.
     */
    private boolean mIsTablet;
    /**
     * Found in onCreate; onNavigationDrawerItemSelected checks it for null before hiding it, and
     * the tablet paths show it.
     */
    private FrameLayout mSecondPaneContainer;
    /**
     * Mirrors whether the advert fragment is shown, so hideAdvertisement and showAdvertisement
     * commit a transaction only when the state actually changes.
     */
    private boolean mIsAdVisible;

    /**
     * Each receiver is created once with the activity and reused by every register and unregister
     * pair in onResume and onPause.
     */
    private BroadcastReceiver mSocialActionsBroadcastReceiver = new SocialActionResponseReceiver();
    private BroadcastReceiver mAddMemeReceiver = new AddMemeReceiver();
    private BroadcastReceiver mFriendsActivitiesBroadcastReceiver = new FriendsActivitiesReceiver();
    private BroadcastReceiver mChatConnectionReceiver = new ChatConnectionReceiver();
    /**
     * Obtained in onCreate only when no restart happens, so it can stay null; every use checks for
     * that.
     */
    private ChatManager mChatManager;

    /**
     * Distinct loader ids let the chat and reminder loaders live side by side in the support
     * LoaderManager.
     */
    private static final int LOADER_CHAT = 1;

    private static final int LOADER_REMINDER = 2;

    /**
     * True when the last navigation pushed a back stack entry; onBackPressed pops once and resets
     * it, and any drawer pick resets it too.
     */
    private boolean mGoBack = false;

    /**
     * Builds the launch intent read by onCreate. Example: INTENT_VIEW(c, MENU_PROGRAM, "p", null,
     * null) opens the program section and then the program detail screen for "p".
     */
    public static Intent INTENT_VIEW(Context c, int drawerPosition, String programId, String activityId, String friendID) {
        Intent i = new Intent(c, MainActivity.class);
        i.putExtra(EXTRA_DRAWER_POSITION, drawerPosition);
        i.putExtra(EXTRA_PROGRAM_ID, programId);
        i.putExtra(EXTRA_ACTIVITY_ID, activityId);
        i.putExtra(EXTRA_FRIEND_ID, friendID);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restartIfDataInvalid returns true the whole setup is skipped, leaving fields such
        // as mChatManager and mCustomActionbar unset.
        if (!ActivityUtil.restartIfDataInvalid(this)) {
            setContentView(R.layout.a_main);
            ActivityUtil.setActivityOrientation(this);

            mCustomActionbar = MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 19);

             mNavigationDrawerFragment = ActivityUtil.setUpNavigationDrawer(this, mCustomActionbar);
            mAdvertisementFragment = (AdvertisementFragment) getSupportFragmentManager().findFragmentById(R.id.a_main_advertisement);

            // Marking the ad visible first makes the following hideAdvertisement pass its guard
            // and really hide the fragment, so the ad starts hidden until showAdvertisement is
            // called.
            mIsAdVisible = true;
            hideAdvertisement();
            mIsTablet = ActivityUtil.isTablet(this);
            mSecondPaneContainer = (FrameLayout) findViewById(R.id.a_main_second_pane_container);

            // Only on first creation: a re-created activity keeps its fragments and must not open
            // the detail screens a second time.
            if (savedInstanceState == null) {
                // A missing extra falls back to the grid section.
                int position = getIntent().getIntExtra(EXTRA_DRAWER_POSITION, MENU_GRID);
                onNavigationDrawerItemSelected(position);

                if (position == MENU_STREAM) {
                    String activityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
                    // Does nothing when the intent carries no activity id or the id is not among
                    // the cached friends' activities.
                    startStreamDetailActivity(activityId);
                } else if (position == MENU_PROGRAM) {
                    String programId = getIntent().getStringExtra(EXTRA_PROGRAM_ID);
                    if (programId != null) {
                        startActivity(ProgramDetailActivity.INTENT_VIEW(this, programId));
                    }
                }

            }
            if(mIsTablet) {

            }

            // Reminder rows are counted into badge 0 through updateReminderCounter.
            getSupportLoaderManager().initLoader(LOADER_REMINDER, null, mReminderCallback);
            // Sums the unread messages of the open chats into the chat badge.
            getSupportLoaderManager().initLoader(LOADER_CHAT, null, mChatCallback);
            mChatManager = AppUtil.getChatManager(this);

            // Seeds badge 1 from the cached model; an absent or invalid model shows 0 until
            // FriendsActivitiesReceiver reports a fresh download.
            FriendsActivities friendsActivities = AppUtil.getDataModel(this).getFriendsActivitiesModel();

            if (friendsActivities != null && friendsActivities.isValid()) {
                mCustomActionbar.setBadge(1, friendsActivities.getBadge());
            } else {
                mCustomActionbar.setBadge(1, 0);
            }
            
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The chat manager is started and stopped with the activity's visibility, in onStart and
        // onStop.
        if (mChatManager != null) {
            mChatManager.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These receivers are attached only while the activity is resumed and detached again in
        // onPause.
        SocialActionBroadcaster.register(this, mSocialActionsBroadcastReceiver);
        AddMemeBroadcaster.register(this, mAddMemeReceiver);
        FriendsActivityBroadcaster.register(this, mFriendsActivitiesBroadcastReceiver);
        ChatConnectionBroadcaster.registerAll(this, mChatConnectionReceiver);
        // The first page of friends' activities; the receiver above refreshes the badge.
        AppUtil.getNetworkManager(this).getFriendsActivities(new NetworkManager.UpdateListener() {
            @Override
            public void updated() {
            }

            @Override
            public void updateFailed(NetworkManager.UpdateError error) {
            }
        }, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialActionBroadcaster.unregister(this, mSocialActionsBroadcastReceiver);
        AddMemeBroadcaster.unregister(this, mAddMemeReceiver);
        FriendsActivityBroadcaster.unregister(this, mFriendsActivitiesBroadcastReceiver);
        ChatConnectionBroadcaster.unregister(this, mChatConnectionReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mChatManager != null) {
            mChatManager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(LOADER_REMINDER);
        super.onDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Clears a visible tablet second pane first: only the fragment tagged FRG_SETTINGS_LEFT is
        // removed, any other content is merely hidden with the pane.
        if (mSecondPaneContainer != null && mSecondPaneContainer.getVisibility() == View.VISIBLE) {

            FragmentManager fm = getSupportFragmentManager();
            Fragment settingsFragment = fm.findFragmentByTag(FRG_SETTINGS_LEFT);
            if (settingsFragment != null) {
                fm.beginTransaction().remove(settingsFragment).commit();
            }
            mSecondPaneContainer.setVisibility(View.GONE);
        }
        // Popping every entry inclusively drops settings pages or the chat list pushed earlier, so
        // Back cannot return to them; with mGoBack false the next Back asks to leave the app.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mGoBack = false;

        // Each section swaps the main fragment and then asks the advert fragment for an ad with
        // that section's request parameter from resources.
        switch (position) {

        case MENU_GRID:
            showGrid();
            refreshAdvertisement(getResources().getString(R.string.advert_grid_request_param));
            break;

        case MENU_STREAM:
            showStream();
            refreshAdvertisement(getResources().getString(R.string.advert_stream_request_param));
            break;

        case MENU_POPULAR:
            showPopular();
            refreshAdvertisement(getResources().getString(R.string.advert_popular_request_param));
            break;

        case MENU_PROGRAM:
            showProgram(null);
            refreshAdvertisement(getResources().getString(R.string.advert_program_request_param));
            break;

        case MENU_USER_PROFILE:
            showUserProfile();
            refreshAdvertisement(getResources().getString(R.string.advert_userprofile_request_param));
            break;

        case MENU_SETTINGS:
            showSettings();
            refreshAdvertisement(getResources().getString(R.string.advert_settings_request_param));

            break;

        default:

            throw new RuntimeException("Unsupported menu position " + position);
        }
    }

    @Override
    public void onChannelSelected(String channelId) {
        showProgram(channelId);
    }

    /**
     * Scans the cached friends' activities for the result whose id matches and opens the detail
     * screen for the first match only; a null id, an absent model or no match opens nothing.
     */
    private void startStreamDetailActivity(String activityId) {
        if (activityId != null) {
            FriendsActivities friendsActivities = AppUtil.getDataModel(this).getFriendsActivitiesModel();
            if (friendsActivities != null) {
                for (StreamResult streamResult : friendsActivities.getResults()) {
                    if (streamResult.getId().equals(activityId)) {
                        StreamEntryModel streamEntryModel = new StreamEntryModel(streamResult, AppUtil.getDataModel(this));
                        startActivity(StreamEntryDetailActivity.INTENT_VIEW(this, streamEntryModel));
                        break;
                    }

                }
            }

        }
    }

    private void refreshAdvertisement(String adRequestParam) {
        // The field is looked up again when null, as it would be if onCreate skipped setup.
        if(mAdvertisementFragment == null) {
            mAdvertisementFragment = (AdvertisementFragment) getSupportFragmentManager().findFragmentById(R.id.a_main_advertisement);
        }
        mAdvertisementFragment.refreshAd(adRequestParam);
    }

    /**
     * Settings list goes into the main container; on tablets the terms and conditions page fills
     * the second pane by default, tagged so a later drawer pick removes it.
     */
    private void showSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = SettingsFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();

        if (mIsTablet) {
            mSecondPaneContainer.setVisibility(View.VISIBLE);
            Fragment termsAndConditions = TermAndConditionsFragment.newInstance();
             fragmentManager.beginTransaction().replace(R.id.a_main_second_pane_container, termsAndConditions, FRG_SETTINGS_LEFT).commit();
        }
    }

    /**
     * The friends list replaces the section and goes on the back stack, as a settings page does.
     */
    private void showChat() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check keeps repeated chat clicks from pushing duplicate friends lists onto the
        // back stack.
        if (fragmentManager.findFragmentByTag(FRG_FRIENDS) == null) {
            Fragment fragment = ChatFriendsFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment, FRG_FRIENDS).addToBackStack(null).commit();
            // The friends list is on the back stack, so the next Back pops it instead of asking to
            // leave.
            mGoBack = true;
        }
    }

    private void showFriendsActivitiesPopUp() {
        // Passes the id of the action bar notification button along with the fragment manager.
        FriendsActivitiesPopUp.show(getSupportFragmentManager(), R.id.actionbar_main_notification);
    }

    private void showRemindersPopUp() {
        // Passes the id of the action bar reminder button along with the fragment manager.
        RemindersPopUp.show(getSupportFragmentManager(), R.id.actionbar_main_remainder);
    }

    private void showUserProfile() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = UserProfileFragment.newInstance(null);
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();
    }

    private void showGrid() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        // Tablets and phones get different grid instances; this asks ActivityUtil again instead of
        // reading mIsTablet.
        if (ActivityUtil.isTablet(this)) {
            fragment = GridFragment.newTabletInstance();
        } else {
            fragment = GridFragment.newPhoneInstance();
        }
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();
    }

    private void showProgram(String channelId) {
        // A null channelId, as passed on a drawer pick, requests the program list for no
        // particular channel.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = ProgramFragment.newInstance(channelId);
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();
    }

    private void showPopular() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = PopularFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();
    }

    private void showStream() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = StreamFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.a_main_container, fragment).commit();
    }

    /**
     * Settings list positions handled by onSettingsListClick; position 1 and any other value not
     * listed here throw.
     */
    private static final int SETTINGS_TERMS_AND_CONDITIONS = 0;
    private static final int SETTINGS_ACCOUNT_SETTINGS = 2;
    private static final int SETTINGS_UPDATE_PROFILE = 3;

    @Override
    public void onSettingsListClick(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        int targetContainer;

        // On tablets the chosen page goes into the second pane beside the settings list, on phones
        // it replaces the list.
        if (mIsTablet)
            targetContainer = R.id.a_main_second_pane_container;
        else
            targetContainer = R.id.a_main_container;

        switch (position) {
        case SETTINGS_TERMS_AND_CONDITIONS:
            fragment = TermAndConditionsFragment.newInstance();
            break;

        case SETTINGS_ACCOUNT_SETTINGS:
            fragment = AccountSettingsFragment.newInstance();
            break;

        case SETTINGS_UPDATE_PROFILE:
            fragment = UpdateUserProfileFragment.newInstance();
            break;

        default:
            throw new RuntimeException("Unsupported settings list menu position " + position);
        }
    
        // Tablet pages are tagged FRG_SETTINGS_LEFT and not stacked, so a drawer pick removes
        // them; phone pages go on the back stack so Back returns to the list.
        if (mIsTablet) {
            fragmentManager.beginTransaction().replace(targetContainer, fragment, FRG_SETTINGS_LEFT).commit();
        } else {
            fragmentManager.beginTransaction().replace(targetContainer, fragment).addToBackStack(null).commit();
        }
        // On phones the next back press pops instead of asking to leave the app; onBackPressed
        // clears the flag after one use.
        mGoBack = !mIsTablet;
    }

    /**
     * On tablets the conversation goes beside the friends list, on phones to its own screen.
     */
    public void onChatFriendSelected(String friendID) {
        if (mIsTablet) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.a_main_second_pane_container);
            // An open conversation is switched to the new friend instead of being replaced by a
            // new fragment.
            if (fragment instanceof ChatMessagesFragment) {
                ((ChatMessagesFragment) fragment).changeConversation(friendID);
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.a_main_second_pane_container, ChatMessagesFragment.newInstance(friendID)).commit();
            }
            mSecondPaneContainer.setVisibility(View.VISIBLE);
        } else {
            // Phones open the conversation as a separate activity.
            startActivity(ChatMessagesActivity.INTENT_VIEW(this, friendID));
        }
    }

    /**
     * Messages are dropped when setup was skipped and no chat manager exists.
     */
    public void onMessageSend(String gigyaUserID, String msg) {
        if (mChatManager != null) {
            mChatManager.sendMessage(gigyaUserID, msg);
        }
    }

    public void onChatClosed(MbcContract.ChatFriend chatFriend) {
        // Writes status 2 for the friend's chat through the content resolver, then removes
        // whatever fragment holds the second pane and hides the pane.
        MbcContract.ChatFriendHelper.updateStatusById(getContentResolver(), chatFriend.friendId, 2);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.a_main_second_pane_container)).commit();
        mSecondPaneContainer.setVisibility(View.GONE);
    }

    public void onChatTabSelected(int tabId) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onCreate this defaults to the stream section and opens no detail screen;
        // setIntent is not called, so getIntent still returns the launch intent.
        int position = intent.getIntExtra(EXTRA_DRAWER_POSITION, MENU_STREAM);
        onNavigationDrawerItemSelected(position);
    }

    /**
     * Routes the custom action bar's button clicks to screens, the drawer and pop-ups.
     */
    class ActionBarCallback implements MbcDrawerActionBar.MbcDrawerActionBarCallback {

        @Override
        public void onSearchClick() {
            startActivity(ProgramSearchActivity.INTENT_VIEW(MainActivity.this, null));
        }

        @Override
        public void onLogoClick() {
            // The logo opens or closes the navigation drawer.
            mNavigationDrawerFragment.toogle();
        }

        @Override
        public void onAlarmClick() {

            showRemindersPopUp();

        }

        @Override
        public void onChatClick() {
            showChat();
        }

        @Override
        public void onNotificationClick() {
            showFriendsActivitiesPopUp();
        }

    }

    /**
     * Badge 0 shows the reminder count; the reminder loader calls this with its row count.
     */
    public void updateReminderCounter(int count) {
        mCustomActionbar.setBadge(0, count);
    }

    /**
     * Adds the unread count column over all rows of the opened-chats cursor. Example: rows holding
     * 2, 0 and 3 give a badge of 5; an empty cursor gives 0.
     */
    private void updateUnreadMessagesCount(Cursor c) {
        int unreadCount = 0;
        if (c.moveToFirst()) {
            do {
                unreadCount += c.getInt(c.getColumnIndex(MbcContract.ChatFriendHelper._UNREAD_COUNT));
            } while (c.moveToNext());
        }
        mCustomActionbar.setBadge(MbcDrawerActionBar.BADGE_CHAT, unreadCount);
    }

    class SocialActionResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra reads as -1 and shows nothing; a success for an action other
            // than comment or share also shows nothing.
            int result = intent.getIntExtra("extra.result", -1);
            if (result == 0) {
                String action = intent.getAction();
                if ("action.social.comment".equals(action)) {
                    FontableToast.makeText(MainActivity.this, R.string.msg_set_comment_success, Toast.LENGTH_SHORT).show();
                } else if ("action.social.share".equals(action)) {
                    FontableToast.makeText(MainActivity.this, R.string.msg_share_success, Toast.LENGTH_SHORT).show();
                }
            } else if (result == 1) { // result == 1 ERROR!
                FontableToast.makeText(MainActivity.this, R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries every reminder row with no projection or selection; the row count becomes the
     * reminder badge, and the loader delivers a new count when the data changes.
     */
    LoaderManager.LoaderCallbacks<Cursor> mReminderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(MainActivity.this, MbcContract.ReminderHelper.CONTENT_URI, null, null, null, null);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            updateReminderCounter(c.getCount());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<Cursor> mChatCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Cursor of the opened chats, summed by updateUnreadMessagesCount.
            return MbcContract.ChatFriendHelper.loaderOpenedChats(MainActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            updateUnreadMessagesCount(c);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * The chat button shows whether the chat is connected.
     */
    class ChatConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected only when the action equals ACTION_CONNECTED; every other action
            // registered by registerAll reads as disconnected.
            mCustomActionbar.setChatConnected(ChatConnectionBroadcaster.ACTION_CONNECTED.equals(intent.getAction()));
        }
    }

    class AddMemeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ADD_MEME_SUCCESS")) {
                // A successful upload shows an approval message in an OkDialog tagged with
                // ADD_MEME_CONFIRM_DIALOG.
                OkDialog.show(getSupportFragmentManager(), MainActivity.this, ADD_MEME_CONFIRM_DIALOG, R.string.msg_meme_approval);
            } else if (action.equals("ADD_MEME_ERROR")) {
                FontableToast.makeText(MainActivity.this, R.string.msg_meme_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPositiveClick(int dialogId) {

    }

    @Override
    public void hideAdvertisement() {
        // commitAllowingStateLoss lets the hide run even after the activity state is saved, at the
        // cost that it may not survive a restore.
        if (mIsAdVisible) {
            mIsAdVisible = false;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
            ft.hide(mAdvertisementFragment);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void showAdvertisement() {
        // Shows the advert only when it is hidden and the advert fragment reports it has an ad to
        // show.
        if (!mIsAdVisible && mAdvertisementFragment.canShowAd()) {
            mIsAdVisible = true;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
            ft.show(mAdvertisementFragment);
            ft.commitAllowingStateLoss();

        }
    }

    class FriendsActivitiesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On a successful download, badge 1 is refreshed from the friends' activities model
            // just stored in the data model.
            if (intent.getAction().equals("FRIENDS_ACTIVITIES_SUCCESS")) {
                mCustomActionbar.setBadge(1, AppUtil.getDataModel(MainActivity.this).getFriendsActivitiesModel()
                        .getBadge());
            }

        }

    }

    @Override
    public void onBackPressed() {
        // After one pop the flag is cleared, so the following Back asks to leave the app unless a
        // new entry sets it again.
        if (mGoBack) {
            super.onBackPressed();
            mGoBack = false;
        } else {

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Sends the whole task to the background instead of finishing the activity.
                    moveTaskToBack(true);
                }
            };

            // Cancelable dialog; No has no listener and only closes it.
            AlertDialog alert = new AlertDialog.Builder(this).setMessage(R.string.msg_leaving_app_question).setCancelable(true)
                    .setPositiveButton(getString(R.string.lbl_yes), okListener).setNegativeButton(getString(R.string.lbl_no), null).create();
            alert.show();
        }

    }
}
