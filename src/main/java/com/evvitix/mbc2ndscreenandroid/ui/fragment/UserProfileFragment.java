/*
 * Shows the signed-in user's profile screen: a header with name, bio, avatar, social-connection
 * icons and four counted tabs (favorites, reminders, activity, friends) above one staggered grid
 * that shows the selected tab's adapter through a single WrapperAdapter. Favorites and activity
 * come page by page from NetworkManager through weakly held listeners, reminders come from a
 * CursorLoader over the reminder table, and friends come from the shared DataModel. Scrolling near
 * the end of the grid asks for the next page, and the scroll direction shows or hides the
 * activity's advertisement. Deleting a favorite or reminder goes through an OkCancelDialog whose
 * answer returns to onPositiveClick. Data setters only redraw the tabs once onResume has run.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.gigya.socialize.GSResponse;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager.UpdateError;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.listeners.FavoriteUpdateListener;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.UserActivityModel;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.Favorite;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.FavoriteApi;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract.Reminder;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract.ReminderHelper;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.StreamAdapter.StreamEntryListener;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileActivityAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileFavoritesAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileFriendsAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileRemindersAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.WrapperAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkCancelDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder.OnProviderConnection;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder.ProfileType;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder.UserProfileTab;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserProfileFragment extends Fragment implements OkCancelDialog.OkCancelDialogCallbacks {

    /**
     * Key under which newInstance stores the user id in the fragment arguments.
     */
    public static final String USER_ID = "USER_ID";
    private static final String LOG_TAG = LogUtil.makeLogTag(UserProfileFragment.class);
    /**
     * Dialog ids passed to OkCancelDialog.show and handed back to onPositiveClick, so one callback
     * can tell a favorite removal from a reminder removal.
     */
    private static final int FAVORITE_DIALOG = 1;
    private static final int REMINDER_DIALOG = 2;

    private UserProfileReminderLoaderCallbacks mReminderloaderCallback;

    private StaggeredGridView mGridView;
    private TextView mTextViewNoItems;
    private ProgressBar mProgressBar;
    private View mHeader;

    private UserProfileHeaderViewHolder mHeadViewHolder;
    private UserProfileFavoritesAdapter mFavAdapter;
    private UserProfileRemindersAdapter mRemindersAdapter;
    private UserProfileFriendsAdapter mFriendsAdapter;
    private UserProfileActivityAdapter mUserActivityAdapter;
    private WrapperAdapter mWrapperAdapter;

    /**
     * True while the first page of that list is being fetched; setSelectedAdapter uses these flags
     * to show the footer spinner on the favorites and activity tabs.
     */
    private boolean mActivitiesAreLoading;
    private boolean mFavoritesAreLoading;
    private View.OnClickListener mOnClickListener;
    private AdvertisementListener mAdListener;
    private UserProfileModel mUserProfile;
    private NetworkManager mNetworkManager;
    private GigyaManager mGigyaMngr;
    private GetUserFavouritesListener mFavoritesListener;
    private GetUserActivityListener mUserActivityListener;
    private UserProfileHeaderViewHolder.UserProfileTab mLastTabSelected;
    /**
     * Id of the stream entry whose comment screen was last opened; the social broadcast receiver
     * uses it to bump that entry's comment count and then clears it.
     */
    private String mCommentStreamId;
    List<FriendData> mFriends;
    List<Favorite> mFavorites;
    List<StreamEntryModel> mUserActivities;
    List<MbcContract.Reminder> mReminders;

    /**
     * Favorites and activity counts hold the total reported by the server, not the loaded list
     * size; the reminder and friend counts are list sizes.
     */
    private int mFavoritesCnt = 0;
    private int mRemindersCnt = 0;
    private int mActivityCnt = 0;
    private int mFriendsCnt = 0;

    /**
     * 1-based number of the last page requested or received for each paged list; onScroll compares
     * it with the page count derived from the totals.
     */
    private int mUserActivityPage = 1;
    private int mFavoritesPage = 1;

    /**
     * First visible grid position seen on the previous scroll callback for each tab, used to tell
     * scrolling down from scrolling up.
     */
    int mFavLastVisiblePos;
    int mFriendsLastVisiblePos;
    int mActivityLastVisiblePos;

    /**
     * Item picked for deletion, kept from the moment the confirmation dialog opens until the
     * action runs; a favorite stays set until the next favorites download strips it from the list.
     */
    private Favorite mFavoriteToRemove = null;
    private Reminder mReminderToRemove = null;

    /**
     * Guards infinite scrolling so only one next-page request is in flight; cleared when a page
     * arrives or fails.
     */
    private boolean mIsLoading;

    private boolean isLoggedByFacebook = false;
    private boolean isLoggedByTwitter = false;
    /**
     * Set between onResume and onPause; the update*Data methods only refresh counts and adapters
     * on screen while it is true.
     */
    private boolean isOnResume = false;

    /**
     * Item callbacks given to the favorites, reminders and friends adapters.
     */
    UserProfileFragmentCallbacks mCallbacks = new UserProfileFragmentCallbacks() {

		@Override
		public void onFriendSelected(String friendID) {
			// Started through the host activity, so the result for request code 1 goes to the
			// activity, not to this fragment.
			getActivity().startActivityForResult(
					FriendsProfileActivity.INTENT_VIEW(getActivity(), friendID), 1);
		}

		@Override
		public void onProgramSelected(Favorite program) {
			    Intent intent = ProgramDetailActivity.INTENT_VIEW(getActivity(), program.getProgramID_s(),
			            program.getProgramName_t(), program.getThumb_72x48(), program.getThumb_135x90(),
			            program.getThumb_180x120(), program.getThumb_300x200(), program.getThumb_450x300(),
			            program.getThumb_1023x682(), program.getHasNews_b());
			    getActivity().startActivity(intent);
		}

        @Override
        public void onReminderDeleted(Reminder reminder) {
            // Stored first because the dialog only reports its id; onPositiveClick reads this
            // field to know what to delete.
            mReminderToRemove = reminder;
            OkCancelDialog.show(getActivity().getSupportFragmentManager(), UserProfileFragment.this,
                    REMINDER_DIALOG, getResources().getString(R.string.lbl_remove_reminder_dialog, reminder.programTitle));
        }

        @Override
        public void onFavoriteDeleted(Favorite program) {
            // A null favorite opens no dialog and leaves the pending favorite unchanged.
            if (program != null) {
                mFavoriteToRemove = program;
                OkCancelDialog.show(getActivity().getSupportFragmentManager(), UserProfileFragment.this, FAVORITE_DIALOG,
                        getResources().getString(R.string.lbl_remove_favorite_dialog, program.getProgramName_t()));
            }
        }

        @Override
        public void onAddCommentOnObject(String objectId) {
        }

    };

    // USER ACTIVITY LIST CALLBACKS
    private StreamEntryListener mUserActivityCallbacks = new StreamEntryListener() {
        @Override
        public void onDetail(StreamEntryModel streamEntry) {
            startActivity(StreamEntryDetailActivity.INTENT_VIEW(getActivity(), streamEntry));
        }

        @Override
        public void onProgramClick(String programId) {
            if (programId != null) {
                Intent progDetail = ProgramDetailActivity.INTENT_VIEW(getActivity(), programId);
                getActivity().startActivity(progDetail);
            }
        }

        @Override
        public void onUserClick(String userId) {
        }

        @Override
        public void onShareClick(StreamEntryModel streamEntry) {
            String shareLink = streamEntry.getShareLink();
            String imageUrl = streamEntry.getShareImage();
            String predefinedText = streamEntry.getShareText(getActivity());
            startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(),
                    predefinedText, shareLink, imageUrl));
        }

        @Override
        public void onComment(StreamEntryModel streamEntry) {
            // Only logged: a newer comment request overwrites the pending id, so a result
            // broadcast for the earlier one would bump the newer entry.
            if (mCommentStreamId != null) {
                Log.w(LOG_TAG, "mCommentStreamId is not null and new comment is being processed.");
            }

            mCommentStreamId = streamEntry.getId();

            String link = streamEntry.getShareLink();
            String commentedOn = streamEntry.getShareText(getActivity());
            startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mCommentStreamId, null, link, commentedOn));
        }

        @Override
        public void onTweetRetweet(StreamEntryModel streamEntry) {
            String twitterText = streamEntry.getTwitterText();
            // Drops an existing leading "RT " so the prefix is not doubled; for example "RT hello"
            // becomes "hello" and the text sent is "RT @name: hello". A text of exactly four
            // characters such as "RT x" is kept as it is.
            if (twitterText.startsWith("RT ") && twitterText.length() > 4) {
                twitterText = twitterText.substring(3);
            }
            String text = "RT @" + streamEntry.getTwitterUserName() + ": " + twitterText;
            startActivity(SocialActionsActivity.INTENT_RETWEET(getActivity(), text, streamEntry.getTwitterUserId()));

        }

        @Override
        public void onTweetReply(StreamEntryModel streamEntry) {
            String userName = "@" + streamEntry.getTwitterUserName();
            startActivity(SocialActionsActivity.INTENT_REPLY(getActivity(), userName, streamEntry.getTwitterUserId()));
        }

    };

    /**
     * Receive notifications from social actions (e.g. comment sent)
     */
    private BroadcastReceiver mSocialBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.social.comment".equals(intent.getAction())) {

                // A missing extra gives -1, which is treated like a failure; only 0 raises the
                // count.
                int result = intent.getIntExtra("extra.result", -1);

                if (result == 0) {
                    mUserActivityAdapter.increaseCommentCountForStreamId(mCommentStreamId);
                }

                // Cleared whatever the result, so the next comment starts with no pending id.
                mCommentStreamId = null;
            }
        }
    };

    /**
     * Runs when the user confirms a dialog opened from mCallbacks; the pending item fields must
     * have been set before the dialog was shown.
     */
    @Override
    public void onPositiveClick(int dialogId) {
        if (dialogId == FAVORITE_DIALOG) {
            // On success the listener refetches page 1 of favorites, and updateFavoritesData then
            // drops mFavoriteToRemove from the list and lowers the count.
            mNetworkManager.removeFavoriteProgram(new UserProfileFavoriteUpdateListener(this,
                    mFavoriteToRemove.getProgramID_s(), false), mFavoriteToRemove);

        } else if (dialogId == REMINDER_DIALOG) {
            removeProgramFromReminders(mReminderToRemove.programId, mReminderToRemove.programTime);
        }
    }

    @Override
    public void onNegativeClick(int dialogId) {

    }

    /**
     * Loads every reminder row and hands the rows, sorted by air time, to the reminders tab; the
     * loader id 2 used with it must match in initLoader and destroyLoader.
     */
    class UserProfileReminderLoaderCallbacks implements LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(),
                    ReminderHelper.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
            // The contents of mReminders are replaced rather than the reference, since the same
            // list object was given to the reminders adapter in onCreate.
            List<Reminder> reminders = getRemindersFromCursor(c);
            sortReminders(reminders);
            mReminders.clear();
            mReminders.addAll(reminders);
            mRemindersCnt = mReminders.size();
            updateRemindersData();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        /**
         * Bubble sort ascending by programTime; it swaps only on strictly greater, so reminders
         * with equal times keep their cursor order. Example: times 30, 10, 20 become 10, 30, 20
         * after the first pass and 10, 20, 30 after the second.
         */
        private void sortReminders(List<Reminder> reminders) {
            int n = reminders.size();

            for (int i = 0; i < n; i++) {
                for (int j = 1; j < (n - i); j++) {
                    if (reminders.get(j - 1).programTime > reminders.get(j).programTime) {
                        Collections.swap(reminders, j - 1, j);
                    }
                }
            }
        }
    }

    /**
     * Creates the fragment with userId stored under USER_ID in its arguments.
     */
    public static UserProfileFragment newInstance(String userId) {
        UserProfileFragment frag = new UserProfileFragment();

        final Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates the footer spinner once and reuses it; it starts INVISIBLE, which keeps its space in
     * the footer, unlike GONE.
     */
    private ProgressBar getProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
            mProgressBar.setIndeterminate(true);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mProgressBar.setLayoutParams(params);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        return mProgressBar;
    }

    private void hideProgressBar() {
        getProgressBar().setVisibility(View.INVISIBLE);
    }

    private void showProgressBar() {
        getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The scroll listener calls the ad methods on this activity, so an activity without
        // AdvertisementListener fails right here instead.
        if (!(activity instanceof AdvertisementListener)) {
            throw new RuntimeException("activity doesn't implement AdvertisementListener");
        }
        mAdListener = (AdvertisementListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause.
        SocialActionBroadcaster.register(getActivity(), mSocialBroadcastReceiver);

        isOnResume = true;
        // Redraws counts and the selected adapter with whatever data is already held before the
        // fresh requests return.
        updateViews();

        // Every resume restarts both paged lists at page 1; the replies replace the lists because
        // their page is not above 1.
        mFavoritesPage = 1;
        mFavoritesAreLoading = true;
        updateFavorites();
        mUserActivityPage = 1;
        mActivitiesAreLoading = true;
        updateActivities();

        // Re-reads the saved tab and selects it again, now with isOnResume set so the tab redraws.
        mLastTabSelected = AppUtil.getCfg(getActivity()).getUserProfileTabLastSelection();
        setSelectedTab(mLastTabSelected);

        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_user_profile));
    }

    @Override
    public void onPause() {
        super.onPause();

        SocialActionBroadcaster.unregister(getActivity(), mSocialBroadcastReceiver);

        isOnResume = false;
    }

    @Override
    public void onDestroy() {
        // Destroys the reminder loader started with id 2 in onCreate.
        getLoaderManager().destroyLoader(2);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReminderloaderCallback = new UserProfileReminderLoaderCallbacks();

        mUserActivityPage = 1;
        mFavoritesPage = 1;

        DataModel dataModel = AppUtil.getDataModel(getActivity());
        mUserProfile = dataModel.getUserProfile();

        // Friends are taken from the DataModel as they are and are not fetched by this fragment;
        // with no friends model the tab starts empty.
        if (dataModel.getFriendsModel() == null) {
            mFriends = new ArrayList<FriendData>();
        } else {
            mFriends = dataModel.getFriendsModel().getFriends();
        }

        // Lists are created before the adapters below because each adapter is built over these
        // list fields.
        if (mFavorites == null) {
            mFavorites = new ArrayList<Favorite>();
        }
        mFavoritesCnt = mFavorites.size();

        if (mUserActivities == null) {
            mUserActivities = new ArrayList<StreamEntryModel>();
        }
        if (mReminders == null) {
            mReminders = new ArrayList<Reminder>();
        }

        mNetworkManager = AppUtil.getNetworkManager(getActivity());
        mGigyaMngr = AppUtil.getGigyaManager(getActivity());
        // Listeners are created once and reused for every page request, including the next-page
        // requests from onScroll.
        if (mFavoritesListener == null) {
            mFavoritesListener = new GetUserFavouritesListener(this, false);
        }

        if (mUserActivityListener == null) {
            mUserActivityListener = new GetUserActivityListener(this, false);
        }

        // Routes header tab clicks to the matching *Clicked method, which selects the tab and
        // redraws it.
        mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.user_profile_header_tab_friends:
                        friendsClicked();
                        break;
                    case R.id.user_profile_header_tab_reminders:
                        remindersClicked();
                        break;
                    case R.id.user_profile_header_tab_favorites:
                        favoritesClicked();
                        break;
                    case R.id.user_profile_header_tab_user_activity:
                        userActivityClicked();
                        break;
                }
            }
        };

        mLastTabSelected = AppUtil.getCfg(getActivity()).getUserProfileTabLastSelection();
        mWrapperAdapter = new WrapperAdapter();
        mFavAdapter = new UserProfileFavoritesAdapter(getActivity(), mCallbacks,
                ProfileType.UserProfile, mFavorites);
        mRemindersAdapter = new UserProfileRemindersAdapter(getActivity(), mCallbacks, mReminders);
        mRemindersCnt = mReminders.size();
        mFriendsAdapter = new UserProfileFriendsAdapter(getActivity(), mCallbacks, mFriends);

        mFriendsCnt = mFriends.size();
        mUserActivityAdapter = new UserProfileActivityAdapter(getActivity(), mUserActivities,
                mUserActivityCallbacks);
        // Starts the reminder query; results arrive in
        // UserProfileReminderLoaderCallbacks.onLoadFinished.
        getLoaderManager().initLoader(2, null, mReminderloaderCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_user_profile, container, false);
        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        mTextViewNoItems = (TextView) view.findViewById(R.id.f_user_profile_no_items_text);

        // Inflated with no parent because the grid adds it as its header view.
        mHeader = inflater.inflate(R.layout.user_profile_header, null);

        // Each action sends the connect or disconnect request and sets the matching flag at once;
        // AddConnectionListener.onSuccess redraws the icon from that flag, and the profile refresh
        // it starts then resets the flags from the profile model.
        UserProfileHeaderViewHolder.OnProviderConnection onProviderConnection = new OnProviderConnection() {

            @Override
            public void removeFBConnection() {
                mGigyaMngr.removeConnection(new AddConnectionListener(
                        UserProfileFragment.this, "facebook"), "facebook");
                isLoggedByFacebook = false;
            }

            @Override
            public void removeTWConnection() {
                mGigyaMngr.removeConnection(new AddConnectionListener(
                        UserProfileFragment.this, "twitter"), "twitter");
                isLoggedByTwitter = false;
            }

            @Override
            public void addFBConnection() {
                mGigyaMngr.addConnection(new AddConnectionListener(UserProfileFragment.this,
                        "facebook"), "facebook");
                isLoggedByFacebook = true;
            }

            @Override
            public void addTWConnection() {
                mGigyaMngr.addConnection(new AddConnectionListener(UserProfileFragment.this,
                        "twitter"), "twitter");
                isLoggedByTwitter = true;
            }
        };

        // The holder must exist before updateUserProfile and updateCounts, which write into it.
        mHeadViewHolder = new UserProfileHeaderViewHolder(mHeader,
                onProviderConnection,
                mOnClickListener);

        updateUserProfile();
        updateCounts();

        mGridView.addHeaderView(mHeader);
        mGridView.addFooterView(getProgressBar());
        mGridView.setAdapter(mWrapperAdapter);

        // Universal Image Loader keeps loading images during a normal scroll and pauses them only
        // during a fling; scroll events are passed on to UserProfileGridOnScrollListener.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
                new UserProfileGridOnScrollListener()));

        // Here isOnResume is still false, so this only selects the tab and passes data to its
        // adapter; onResume later redraws it.
        setSelectedTab(mLastTabSelected);

        return view;
    }

    /**
     * Activate tab
     *
     * @param selection
     */
    public void setSelectedTab(UserProfileTab selection) {
        // An enum value outside the four cases selects nothing.
        switch (selection) {
            case FAVORITES:
                favoritesClicked();
                break;
            case FRIENDS:
                friendsClicked();
                break;
            case REMINDERS:
                remindersClicked();
                break;
            case USER_ACTIVITY:
                userActivityClicked();
                break;
        }
    }

    /**
     * Save last selected tab to preferences
     *
     * @param tab
     */
    public void setTabToCfg(UserProfileTab tab) {
        // Persisted on every redraw from setSelectedAdapter, so the next onCreate or onResume
        // reopens the same tab.
        mLastTabSelected = tab;
        AppUtil.getCfg(getActivity()).setUserProfileTabLastSelection(tab);
    }

    /**
     * Copies name, bio and avatar from the DataModel profile into the header and resets the
     * provider flags from it; the icons are redrawn even when there is no profile, using the flags
     * as they stand.
     */
    private void updateUserProfile() {
        DataModel dataModel = AppUtil.getDataModel(getActivity());
        if (dataModel != null) {
            mUserProfile = dataModel.getUserProfile();
            if (mUserProfile != null) {
                // A missing first or last name is joined as the string "null" by concatenation.
                mHeadViewHolder.setUserName(mUserProfile.getFirstName() + " " + mUserProfile.getLastName());
                mHeadViewHolder.setUserBio(mUserProfile.getBio());

                isLoggedByFacebook = mUserProfile.isUserLoggedInWithFacebook();
                isLoggedByTwitter = mUserProfile.isUserLoggedInWithTwitter();
                if (mUserProfile.getPhotoURL() != null) {
                    mHeadViewHolder.setUserAvatar(mUserProfile.getPhotoURL());
                }
            }

            setFBIcon(isLoggedByFacebook);
            setTWIcon(isLoggedByTwitter);
        }
    }

    private void updateViews() {
        updateCounts();
        setSelectedAdapter();
    }

    /**
     * Writes all four counters into the header tabs.
     */
    private void updateCounts() {
        mHeadViewHolder.setTabCounter(UserProfileTab.FAVORITES, mFavoritesCnt);
        mHeadViewHolder.setTabCounter(UserProfileTab.REMINDERS, mRemindersCnt);
        mHeadViewHolder.setTabCounter(UserProfileTab.USER_ACTIVITY, mActivityCnt);
        mHeadViewHolder.setTabCounter(UserProfileTab.FRIENDS, mFriendsCnt);
    }

    /**
     * Delete program from reminder table
     *
     * @param programId
     * @param airTime
     */
    public void removeProgramFromReminders(String programId, long airTime) {

        // The reminder row id is looked up first because the alarm is cancelled by that id; with
        // no matching row nothing is deleted.
        ContentResolver cr = getActivity().getContentResolver();
        Long reminderId = MbcOperations.Reminder.getReminderId(cr, programId, airTime);
        if (reminderId != null) {
            removeReminder(cr, airTime, programId, reminderId);
        }
    }

    /**
     * Internal delete from db
     *
     * @param cr
     * @param airTime
     * @param programId
     * @param reminderId
     */
    private void removeReminder(ContentResolver cr, long airTime, String programId, Long reminderId) {
        // remove from db
        MbcOperations.Reminder.deleteByProgramReminder(cr, programId, airTime);

        // cancel alarm
        NotificationUtil.cancelProgramAlarm(getActivity(), reminderId);
    }

    /**
     * Requests the activity page held in mUserActivityPage; the reply reaches updateUserActivities
     * through GetUserActivityListener.
     */
    private void updateActivities() {

        if (mUserActivityListener == null) {
            mUserActivityListener = new GetUserActivityListener(this, false);
        }

        if (mUserActivities.size() < 1) {
            mActivitiesAreLoading = true;
        }
        mNetworkManager.updateUserActivities(mUserActivityListener, mUserActivityPage, null);
    }

    private void updateFavorites() {
        if (mFavoritesListener == null) {
            mFavoritesListener = new GetUserFavouritesListener(this, false);
        }
        mNetworkManager.updateFavorites(mFavoritesListener, mFavoritesPage, null);
    }

    /**
     * Rolls back the page increment made in onScroll so the same page is asked for on the next
     * scroll; loads started by onResume never set mIsLoading, so they leave the page as it is.
     */
    private void favoritesPageFailed() {
        if (mIsLoading && mFavoritesPage > 1) {
            mFavoritesPage--;
        }
        mIsLoading = false;
    }

    private void activitiesPageFailed() {
        if (mIsLoading && mUserActivityPage > 1) {
            mUserActivityPage--;
        }
        mIsLoading = false;
    }

    /**
     * Refreshes the header after NetworkManager reports an updated user profile; the weak
     * reference and the isAdded check keep a late reply from touching a detached fragment.
     */
    private static class UserProfileUpdateListener implements NetworkManager.UpdateListener {

        private WeakReference<UserProfileFragment> mUserProfileFragmentWeakReference;
        private int mTargetSuccUpdates;
        private int mSuccUpdates;

        public UserProfileUpdateListener(UserProfileFragment userProfileFragment,
                int targetSuccUpdates) {
            mUserProfileFragmentWeakReference = new WeakReference<UserProfileFragment>(
                    userProfileFragment);
        }

        @Override
        public void updated() {
            mSuccUpdates++;

            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && userProfileFragment.isAdded()) {

                userProfileFragment.updateUserProfile();
            }

        }

        @Override
        public void updateFailed(UpdateError error) {
            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && error == UpdateError.NetworkError) {
            }
        }

    }

    /**
     * Runs after a social connection changes so the header and provider flags match the server.
     */
    private void callUpdateUserProfileData() {
        if (mNetworkManager != null) {
            mNetworkManager.updateUserProfile(new UserProfileUpdateListener(this, 0));
        }
    }

    /**
     * Restarts favorites from page 1, so the reply replaces the whole list.
     */
    public void callUpdateFavoritesData() {
        mFavoritesPage = 1;
        mFavoritesAreLoading = true;
        updateFavorites();

    }

    /**
     * Passes mFavorites to the adapter; the counters and grid are only redrawn while resumed.
     */
    public void updateFavoritesData() {
        mFavAdapter.setAdapterData(mFavorites);
        if (isOnResume) {
            updateViews();
        }
    }

    /**
     * Update favorites when:
     * - we remove favorites on UserProfile page
     * - when user is on UserProfile page (we pull favorites from server)
     *
     * @param favorites
     * @param totalCnt
     * @param page
     */
    public void updateFavoritesData(List<Favorite> favorites, Integer totalCnt, Integer page) {
        // Clears the scroll guard first so a later scroll can ask for the next page.
        mIsLoading = false;
        hideProgressBar();
        List<Favorite> userFavorites = new ArrayList<Favorite>();

        userFavorites.addAll(favorites);

        // A page above 1 is appended; page 1 or no page replaces the list. Example: page 2 with 25
        // items on top of 25 held gives 50.
        if (page != null && page > 1) {
            mFavorites.addAll(userFavorites);
        } else {
            mFavorites.clear();
            mFavorites.addAll(userFavorites);
        }

        // The server total drives the page count in onScroll, so it is kept even when fewer items
        // are loaded.
        if (totalCnt != null) {
            mFavoritesCnt = totalCnt;
        }

        if (page != null) {
            mFavoritesPage = page;
        }

        // Removes the confirmed favorite from the local list if the reply still holds it, and
        // lowers the total by one to match.
        if (mFavoriteToRemove != null) {
            Favorite toRemove = removeFavoriteFromList(mFavoriteToRemove.getProgramID_s());
            if (toRemove != null) {
                mFavorites.remove(toRemove);
                mFavoritesCnt--;
            }

            mFavoriteToRemove = null;
        }

        updateFavoritesData();
    }

    /**
     * Returns the first favorite with the given program id, or null; it does not change the list,
     * the caller removes the item.
     */
    private Favorite removeFavoriteFromList(String id) {
        for (Favorite favorite : mFavorites) {
            if (favorite.getProgramID_s().equals(id)) {
                return favorite;
            }
        }

        return null;
    }

    /**
     * Reminder count is the loaded list size, set again here so tab clicks keep it current.
     */
    public void updateRemindersData() {
        mRemindersAdapter.setAdapterData(mReminders);
        mRemindersCnt = mReminders.size();
        if (isOnResume) {
            updateViews();
        }
    }

    private List<Reminder> getRemindersFromCursor(Cursor c) {
        List<Reminder> reminders = new ArrayList<Reminder>();
        // An empty cursor returns an empty list; otherwise every row from the first on is turned
        // into a Reminder.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                Reminder reminder = MbcOperations.Reminder.fromCursor(c);
                reminders.add(reminder);
            } while (c.moveToNext());
        }

        return reminders;
    }

    /**
     * Friend count is the size of the list taken from the DataModel in onCreate.
     */
    public void updateFriendsData() {
        mFriendsCnt = mFriends.size();
        if (isOnResume) {
            updateViews();
        }
    }

    public void updateUserActivityData() {
        if (isOnResume) {
            updateViews();
        }
    }

    /**
     * Receives favorites pages; the weak reference lets the fragment go while a request is
     * pending, and replies for a detached fragment are dropped.
     */
    private static class GetUserFavouritesListener implements NetworkManager.GetListener<FavoriteApi> {

        private final WeakReference<UserProfileFragment> mUserProfileFragmentWeakReference;
        private final boolean mIsPullToRefresh;

        public GetUserFavouritesListener(UserProfileFragment userProfileFragment,
                boolean isPullToRefresh) {
            mUserProfileFragmentWeakReference = new WeakReference<UserProfileFragment>(
                    userProfileFragment);
            mIsPullToRefresh = isPullToRefresh;
        }

        @Override
        public void downloaded(FavoriteApi model) {
            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && userProfileFragment.isAdded()) {
                // Both success and error replies end the loading state and hide the spinner before
                // branching.
                userProfileFragment.mFavoritesAreLoading = false;
                userProfileFragment.hideProgressBar();
                // Error code 0 means success; any other code is handled like a failed download.
                if (model.getErrorCode() == 0) {
                    userProfileFragment.updateFavoritesData(model.getFavorites(), model.getTotalCount(), model.getPage());
                } else {
                    userProfileFragment.favoritesPageFailed();
                }
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && userProfileFragment.isAdded()) {
                userProfileFragment.mFavoritesAreLoading = false;
                userProfileFragment.hideProgressBar();
                userProfileFragment.favoritesPageFailed();
            }
        }

        private void hideProgress(UserProfileFragment userProfileFragment) {
            if (mIsPullToRefresh) {
            }
        }
    }

    /**
     * Receives activity pages the same way as GetUserFavouritesListener and passes the raw results
     * to updateUserActivities.
     */
    private static class GetUserActivityListener implements NetworkManager.GetListener<UserActivityModel> {

        private final WeakReference<UserProfileFragment> mUserProfileFragmentWeakReference;
        private final boolean mIsPullToRefresh;
        List<StreamResult> mUserActivities;

        public GetUserActivityListener(UserProfileFragment userProfileFragment,
                boolean isPullToRefresh) {
            mUserProfileFragmentWeakReference = new WeakReference<UserProfileFragment>(userProfileFragment);
            mIsPullToRefresh = isPullToRefresh;
        }

        @Override
        public void downloaded(UserActivityModel model) {
            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && userProfileFragment.isAdded()) {
                userProfileFragment.mActivitiesAreLoading = false;
                userProfileFragment.hideProgressBar();
                if (model.getErrorCode() == 0) {
                    // Keeps the latest raw results in this listener as well as passing them on.
                    mUserActivities = model.getResults();
                    userProfileFragment.updateUserActivities(mUserActivities, model.getTotalCount(), model.getPage());
                } else {
                    userProfileFragment.activitiesPageFailed();
                }
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            UserProfileFragment userProfileFragment = mUserProfileFragmentWeakReference.get();
            if (userProfileFragment != null
                    && userProfileFragment.isAdded()) {
                userProfileFragment.mActivitiesAreLoading = false;
                userProfileFragment.hideProgressBar();
                userProfileFragment.activitiesPageFailed();
            }
        }

        private void hideProgress(UserProfileFragment userProfileFragment) {
            if (mIsPullToRefresh) {
            }
        }
    }

    /**
     * Handles the reply to a connect or disconnect request for one provider, "facebook" or
     * "twitter".
     */
    private static class AddConnectionListener implements GigyaManager.LoginListener {

        WeakReference<UserProfileFragment> mFragment;
        String mProviderID;

        public AddConnectionListener(UserProfileFragment activity, String providerID) {
            mFragment = new WeakReference<UserProfileFragment>(activity);
            mProviderID = providerID;
        }

        @Override
        public void onSuccess(String userId) {
            UserProfileFragment f = mFragment.get();
            if (f != null && f.isAdded()) {

                if (mProviderID.equals("facebook")) {
                    // Draws the icon from the flag set when the request was sent, then refreshes
                    // the profile from the server.
                    f.setFBIcon(f.isLoggedByFacebook);
                }

                if (mProviderID.equals("twitter")) {
                    f.setTWIcon(f.isLoggedByTwitter);
                }

                // update profile data after change
                f.callUpdateUserProfileData();
            }
        }

        @Override
        public void onCancel() {
            // do nothing
        }

        @Override
        public void onError() {
            UserProfileFragment f = mFragment.get();
            if (f != null && f.isAdded()) {
                // Errors only show a toast; the flag set in OnProviderConnection stays as it was
                // until the next profile refresh.
                FontableToast.makeText(f.getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRegistrationNeeded(GSResponse accountInfo) {
            // do nothing
        }
    }

    /**
     * Converts raw results into StreamEntryModel items and appends or replaces them by page, just
     * as updateFavoritesData does for favorites.
     */
    private void updateUserActivities(List<StreamResult> results, Integer totalCnt, Integer page) {
        if (mUserActivities == null) {
            mUserActivities = new ArrayList<StreamEntryModel>();
        }

        mIsLoading = false;
        hideProgressBar();
        // Page 1 or no page replaces the list, so a null result list on page 1 leaves the tab
        // empty.
        if (page != null && page > 1) {
            mUserActivities.addAll(fillUserActivities(results));
        } else {
            mUserActivities.clear();
            mUserActivities.addAll(fillUserActivities(results));
        }

        if (totalCnt != null) {
            mActivityCnt = totalCnt;
        }

        if (page != null) {
            mUserActivityPage = page;
        }

        updateUserActivityData();
    }

    /**
     * Wraps each result with the DataModel; null results give an empty list.
     */
    private List<StreamEntryModel> fillUserActivities(List<StreamResult> results) {
        DataModel dm = AppUtil.getDataModel(getActivity());
        List<StreamEntryModel> model = new ArrayList<StreamEntryModel>();
        if (results != null) {
            for (StreamResult r : results) {
                model.add(new StreamEntryModel(r, dm));
            }
        }

        return model;
    }

    /**
     * Shows the adapter of the header's selected tab through the wrapper; the spinner is set only
     * on the favorites and activity tabs and keeps its state on the others.
     */
    private void setSelectedAdapter() {
        if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FAVORITES) {
            mWrapperAdapter.setAdapter(mFavAdapter);
            if (mFavoritesAreLoading) {
                showProgressBar();
            } else {
                hideProgressBar();
            }

        }
        if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FRIENDS) {
            mWrapperAdapter.setAdapter(mFriendsAdapter);
        }
        if (mHeadViewHolder.getSelectedTab() == UserProfileTab.REMINDERS) {
            mWrapperAdapter.setAdapter(mRemindersAdapter);
        }
        if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY) {
            mWrapperAdapter.setAdapter(mUserActivityAdapter);
            if (mActivitiesAreLoading) {
                showProgressBar();
            } else {
                hideProgressBar();
            }
        }

        // Notified after the swap so the grid redraws with the new adapter's items.
        mWrapperAdapter.notifyDataSetChanged();

        // The empty-list text follows the wrapper's item count after the swap.
        if (mWrapperAdapter.getCount() > 0) {
            mTextViewNoItems.setVisibility(View.GONE);
        } else {
            mTextViewNoItems.setVisibility(View.VISIBLE);
        }

        // Saves the shown tab so it comes back after the fragment is recreated.
        setTabToCfg(mHeadViewHolder.getSelectedTab());
    }

    public void setFBIcon(boolean enabled) {
        mHeadViewHolder.setFbIcon(enabled);
    }

    public void setTWIcon(boolean enabled) {
        mHeadViewHolder.setTwIcon(enabled);
    }

    /**
     * Each tab click selects the tab in the header and pushes that tab's data; the screen is
     * redrawn only while resumed.
     */
    public void favoritesClicked() {
        mHeadViewHolder.selectTab(UserProfileTab.FAVORITES);
        updateFavoritesData();
    }

    public void friendsClicked() {
        mHeadViewHolder.selectTab(UserProfileTab.FRIENDS);
        updateFriendsData();

    }

    public void remindersClicked() {
        mHeadViewHolder.selectTab(UserProfileTab.REMINDERS);
        updateRemindersData();
    }

    public void userActivityClicked() {
        mHeadViewHolder.selectTab(UserProfileTab.USER_ACTIVITY);
        updateUserActivityData();
    }

    /**
     * Asks for the next page near the end of the grid and hides or shows the advertisement by
     * scroll direction.
     */
    private class UserProfileGridOnScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // DO NOTHING
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Nothing is requested while a page is pending; the ad direction check below still
            // runs on every callback.
            if (!mIsLoading) {
                // Fires when the grid does not fit on screen and six or fewer items lie past the
                // visible ones; for example 30 items, first visible 20 and 5 visible leave 5. The
                // counts include the header and the footer.
                if (visibleItemCount != totalItemCount && totalItemCount - firstVisibleItem
                        - visibleItemCount <= 6) {
                    // Set before the switch; the branches that send no request clear it again.
                    mIsLoading = true;

                    switch (mHeadViewHolder.getSelectedTab()) {
                        case FAVORITES:
                            // check if more favorites pages are available
                            int modulo = mFavoritesCnt % 25;
                            int pages = mFavoritesCnt / 25;
                            if (modulo >= 1) {
                                pages++;
                            }

                            if (mFavoritesPage < pages) {
                                showProgressBar();
                                mFavoritesPage++;
                                mNetworkManager.updateFavorites(mFavoritesListener, mFavoritesPage, null);
                            } else {
                                mIsLoading = false;
                            }
                            break;
                        // Same page-count rule as favorites, based on the server activity total.
                        case USER_ACTIVITY:
                            // check if more activity pages are available
                            modulo = mActivityCnt % 25;
                            pages = mActivityCnt / 25;
                            if (modulo >= 1) {
                                pages++;
                            }

                            if (mUserActivityPage < pages) {
                                showProgressBar();
                                mUserActivityPage++;
                                mNetworkManager.updateUserActivities(mUserActivityListener, mUserActivityPage, null);
                            } else {
                                mIsLoading = false;
                            }
                            break;
                        // Friends and reminders are loaded in full, so there is nothing more to
                        // ask for.
                        case FRIENDS:
                            mIsLoading = false;
                            break;
                        case REMINDERS:
                            mIsLoading = false;
                            break;
                    }
                }
            }

            handleScrollPosition();
        }

        /**
         * Reminders have no stored position, so that tab always compares against 0.
         */
        private int getLastPosition() {

            int myLastPos = 0;
            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FAVORITES)
                myLastPos = mFavLastVisiblePos;
            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FRIENDS)
                myLastPos = mFriendsLastVisiblePos;
            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY)
                myLastPos = mActivityLastVisiblePos;

            return myLastPos;
        }

        /**
         * Zeroes every tab's position and keeps only the current tab's, so after a tab switch the
         * comparison starts from 0.
         */
        private void setLastPosition(int pos) {
            mFavLastVisiblePos = 0;
            mFriendsLastVisiblePos = 0;
            mActivityLastVisiblePos = 0;

            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FAVORITES)
                mFavLastVisiblePos = pos;
            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FRIENDS)
                mFriendsLastVisiblePos = pos;
            if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY)
                mActivityLastVisiblePos = pos;
        }

        private void handleScrollPosition() {
            int currentFirstVisPos = mGridView.getFirstVisiblePosition();

            int myLastVisiblePos = getLastPosition();

            // A higher first visible position than last time means scrolling down and hides the
            // ad; a lower one shows it; an equal one does nothing.
            if (currentFirstVisPos > myLastVisiblePos) {
                handleScrollDown();
            }
            if (currentFirstVisPos < myLastVisiblePos) {
                handleScrollUp();
            }

            setLastPosition(currentFirstVisPos);
        }

        private void handleScrollDown() {
            mAdListener.hideAdvertisement();
        }

        private void handleScrollUp() {
            mAdListener.showAdvertisement();
        }
    }

    /**
     * Item actions raised by the favorites, reminders and friends adapters, implemented by
     * mCallbacks.
     */
    public interface UserProfileFragmentCallbacks {
		void onFriendSelected(String friendID);

		void onProgramSelected(Favorite program);

		void onReminderDeleted(Reminder reminder);

      void onFavoriteDeleted(Favorite program);
      
      void onAddCommentOnObject(String objectId);
    }

    /**
     * Favorite updates listener overriden to add recall of callUpdateFavoritesData() addidtionally
     */
    public class UserProfileFavoriteUpdateListener extends FavoriteUpdateListener {

        public UserProfileFavoriteUpdateListener(Fragment f, String progId, boolean favorite) {
            // Passes an empty string as the third FavoriteUpdateListener argument.
            super(f, progId, "", favorite);
        }

        @Override
        public void updated() {
            // The base handling runs first, then favorites are fetched again so the list and count
            // follow the server.
            super.updated();
            callUpdateFavoritesData();
        }
    }
}
