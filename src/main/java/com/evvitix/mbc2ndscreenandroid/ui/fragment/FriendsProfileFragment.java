/*
 * Shows another user's profile in a staggered grid under a header with favorites, activity and
 * friends tabs, loaded through NetworkManager with the friend ID taken from the fragment
 * arguments. onCreate starts the friends and profile requests. When the profile arrives,
 * setUserProfileInfo reads the activity-visibility flag and, only if it is set, starts page 1 of
 * favorites and activities. Each static listener holds the fragment weakly, drops results once the
 * fragment is no longer added, and hands data to an update method that refreshes the lists, the
 * tab counters and, through setSelectedAdapter, the inner adapter of the shared WrapperAdapter.
 * The scroll listener requests further pages near the end of the grid and hides or shows the
 * host's advertisement by scroll direction, while a broadcast receiver bumps comment counts after
 * a comment started here completes.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.FriendsModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.UserActivityModel;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.Favorite;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.FavoriteApi;
import com.evvitix.mbc2ndscreenandroid.model.json.friends.FriendsApi;
import com.evvitix.mbc2ndscreenandroid.model.json.profile.UserProfileInfo;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.StreamAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileActivityAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileFavoritesAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.UserProfileFriendsAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.WrapperAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder.ProfileType;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder.UserProfileTab;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsProfileFragment extends Fragment {

	private static final String LOG_TAG = LogUtil.makeLogTag(FriendsProfileFragment.class);

	/**
	 * Bundle key under which newInstance stores the friend ID and onCreate reads it back.
	 */
	private static final String ARG_FRIEND_ID = "friendId";

	/**
	 * Construct new instance of fragment
	 * 
	 * @param friendId - ID of friend
	 */

	public static FriendsProfileFragment newInstance(String friendId) {
		// The ID travels in the arguments bundle, so it is available again when the platform
		// recreates the fragment.
		FriendsProfileFragment fragment = new FriendsProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FRIEND_ID, friendId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Created in onCreateView or on the first updateFavorites call, whichever runs first, and
	 * reused for every page request, including those from the scroll listener.
	 */
	private GetFriendsFavouritesListener mFavoritesListener;
	private GetFriendsActivityListener mFriendActivityListener;
	/**
	 * Backing lists for the tab adapters. onCreateView only creates them when they are null, so
	 * loaded data outlives a recreated view.
	 */
	private List<Favorite> mFavorites;
	private UserProfileFavoritesAdapter mFavAdapter;

	/**
	 * Server-reported totals shown as tab counters. The favorites and activity totals also bound
	 * paging in the scroll listener, while the friends count is the size of the filtered list.
	 */
	private int mFavoritesCnt = 0;

	private int mActivityCnt = 0;

	private int mFriendsCnt = 0;

	private StaggeredGridView mGridView;

	private UserProfileHeaderViewHolder mHeadViewHolder;

	private WrapperAdapter mWrapperAdapter;

	private View mHeader;

	private UserProfileFriendsAdapter mFriendsAdapter;

	private List<StreamEntryModel> mFriendActivities;

	private UserProfileActivityAdapter mFriendActivityAdapter;

	private TextView mTextViewProfileHidden;

	private List<FriendData> mMyFriends;

	/**
	 * Last page loaded for activities and favorites, starting at 1. The scroll listener increments
	 * it before requesting, responses overwrite it with the page returned, and nextPageFailed
	 * steps it back on failure.
	 */
	private int mFriendActivityPage = 1;

	private int mFriendFavoritesPage = 1;

	/**
	 * Copied from the profile response. While false, no activities or favorites are requested and
	 * the activity and favorites tabs show the profile-hidden text.
	 */
	private boolean isActivityVisible = false;

	/**
	 * Set by the scroll listener when it starts a page request, so only one paging request is open
	 * at a time. It is cleared by any response, by nextPageFailed, or when no further page exists.
	 */
	private boolean mIsLoading;

	private ProgressBar mProgressBar;

	private View.OnClickListener mOnClickListener;

	/**
	 * First visible grid positions per tab, used to detect scroll direction. setLastPosition keeps
	 * only the selected tab's value and zeroes the others.
	 */
	private int mFriendsLastVisiblePos;

	private int mActivityLastVisiblePos;

	private int mFavLastVisiblePos;

	String mFriendID;

	private List<FriendData> mFriends;

	/**
	 * True from the start of a tab's first-page request until its listener reports.
	 * setSelectedAdapter shows the footer progress bar for the selected tab while it is set.
	 */
	private boolean mActivitiesAreLoading;

	private boolean mFavoritesAreLoading;

	private NetworkManager mNetworkManager;

	/**
	 * The host activity, checked in onAttach. It receives the show and hide calls for its
	 * advertisement.
	 */
	private AdvertisementListener mAdListener;

	/**
	 * Stream entry ID of the comment in progress. It is set in onComment and cleared by the social
	 * broadcast receiver after the result is applied.
	 */
	private String mCommentStreamId;

	/**
	 * Tab adapter callbacks. A friend opens another instance of this profile screen and a favorite
	 * opens the program detail, while favorite or reminder deletion and adding comments do nothing
	 * on a friend's profile.
	 */
	private UserProfileFragment.UserProfileFragmentCallbacks mCallbacks = new UserProfileFragment.UserProfileFragmentCallbacks() {
		@Override
		public void onFriendSelected(String friendID) {
			getActivity().startActivity(FriendsProfileActivity.INTENT_VIEW(getActivity(), friendID));
		}

		@Override
		public void onProgramSelected(Favorite program) {
			Intent i = ProgramDetailActivity.INTENT_VIEW(getActivity(),
					program.getProgramID_s(),
					program.getProgramName_t(),
					program.getThumb_72x48(),
					program.getThumb_135x90(),
					program.getThumb_180x120(),
					program.getThumb_300x200(),
					program.getThumb_450x300(),
					program.getThumb_1023x682(),
					program.getHasNews_b().booleanValue());
			getActivity().startActivity(i);
		}

		@Override
		public void onFavoriteDeleted(Favorite program) {
		}

		@Override
		public void onReminderDeleted(MbcContract.Reminder reminder) {

		}

		@Override
		public void onAddCommentOnObject(String id) {
		}
	};

	private StreamAdapter.StreamEntryListener mUserActivityCallbacks = new StreamAdapter.StreamEntryListener() {
		@Override
		public void onShareClick(StreamEntryModel streamEntry) {
			String link = streamEntry.getShareLink();
			String image = streamEntry.getShareImage();
			String text = streamEntry.getShareText(getActivity());
			startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(), text, link, image));
		}

		@Override
		public void onTweetRetweet(StreamEntryModel streamEntry) {
			// Retweet and reply both pass the entry's Twitter user ID together with a fixed
			// PREDEFINED argument.
			startActivity(SocialActionsActivity.INTENT_RETWEET(getActivity(), "PREDEFINED", streamEntry.getTwitterUserId()));
		}

		@Override
		public void onTweetReply(StreamEntryModel streamEntry) {
			startActivity(SocialActionsActivity.INTENT_REPLY(getActivity(), "PREDEFINED", streamEntry.getTwitterUserId()));
		}

		@Override
		public void onUserClick(String user) {
		}

		@Override
		public void onProgramClick(String programId) {
			// Entries without a program ID are ignored instead of opening a detail screen.
			if (programId != null) {
				getActivity().startActivity(ProgramDetailActivity.INTENT_VIEW(getActivity(), programId));
			}
		}

		@Override
		public void onDetail(StreamEntryModel streamEntry) {
			startActivity(StreamEntryDetailActivity.INTENT_VIEW(getActivity(), streamEntry));
		}

		@Override
		public void onComment(StreamEntryModel streamEntry) {
			// Only one comment is tracked at a time; starting a second one before the first result
			// arrives replaces the tracked ID, which the warning records.
			if (mCommentStreamId != null) {
				Log.w(LOG_TAG, "mCommentStreamId is not null and new comment is being processed.");
			}
			mCommentStreamId = streamEntry.getId();
			String imageInfo = streamEntry.getShareLink();
			String name = streamEntry.getShareText(getActivity());
			startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mCommentStreamId, null, imageInfo, name));
		}
	};

	/**
	 * Registered from onResume to onPause. For a comment action, a result of 0 increments the
	 * comment count of the tracked entry, while a missing result reads as -1 and changes no count.
	 * Either way the tracked ID is cleared.
	 */
	private BroadcastReceiver mSocialBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action.social.comment".equals(action)) {

				int result = intent.getIntExtra("extra.result", -1);

				if (result == 0) {
					mFriendActivityAdapter.increaseCommentCountForStreamId(mCommentStreamId);
				}
				mCommentStreamId = null;
			}
		}
	};

	/**
	 * Filter list of all available friends so only friends to current user are included.
	 * 
	 * @param friends - list of all available friends
	 */

	private void filterFriends(List<FriendData> friends) {

		// Removes in place, through the iterator, every entry whose user ID the app's FriendsModel
		// does not report as a friend, so the caller's list itself shrinks; an empty list stays
		// empty.
		DataModel dataModel = AppUtil.getDataModel(getActivity());
		FriendsModel friendsModel = dataModel.getFriendsModel();

		Iterator<FriendData> iter = friends.iterator();
		while (iter.hasNext()) {
			FriendData friend = iter.next();
			if (!friendsModel.isFriend(friend.getUserId())) {
				iter.remove();
			}
		}
	}

	private FriendData getFriendData(String id) {
		// Searches the FriendsModel's friend list and refreshes mMyFriends as a side effect. With
		// duplicate IDs the last match wins, and when nothing matches or the model is null an
		// empty FriendData is returned instead of null.
		DataModel dataModel = AppUtil.getDataModel(getActivity());
		FriendsModel friendsModel = dataModel.getFriendsModel();
		FriendData fFriendDataData = null;

		if (friendsModel == null) {
			mMyFriends = new ArrayList<FriendData>();
		} else {
			mMyFriends = friendsModel.getFriends();
			for (FriendData f : mMyFriends) {
				if (f.getUserId().equals(id)) {
					fFriendDataData = f;
				}
			}
		}
		if (fFriendDataData == null) {
			fFriendDataData = new FriendData();
		}
		return fFriendDataData;
	}

	/**
	 * Update user profile info and activities for friend
	 */
	private void setUserProfileInfo(UserProfileInfo userProfileInfo) {
		// The flag is stored before updateHeader, which reads it to decide on the profile-hidden
		// text, and before the loads, which are skipped when it is false. Both loading flags are
		// raised before their requests so setSelectedAdapter can show the progress bar.
		isActivityVisible = userProfileInfo.getResults().getAccountInfo().getData().isActivityVisibility();
		updateHeader(userProfileInfo);
		if (isActivityVisible) {
			mFavoritesAreLoading = true;
			updateFavorites();
			mActivitiesAreLoading = true;
			updateActivities();
		}
	}

	/**
	 * Get progressbar (to be used as footer in grid to indicate loading)
	 */
	private ProgressBar getProgressBar() {
		// Created lazily once and kept for the fragment's life. It starts invisible, so the footer
		// only shows while a load is in progress.
		if (mProgressBar == null) {
			mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
			mProgressBar.setIndeterminate(true);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mProgressBar.setLayoutParams(params);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		return mProgressBar;
	}

	/**
	 * Hide progressbar
	 */
	private void hideProgressBar() {
		getProgressBar().setVisibility(View.INVISIBLE);
	}

	/**
	 * Show progressbar
	 */
	private void showProgressBar() {
		getProgressBar().setVisibility(View.VISIBLE);
	}

	private void nextPageFailed(boolean favorites) {
		// Only rolls back a page that the scroll listener advanced; when mIsLoading is false, as
		// after a failed first-page load, nothing changes. The page never drops below 1. For
		// example, a failed request for favorites page 3 returns the counter to 2, so the next
		// scroll asks for 3 again.
		if (mIsLoading) {
			mIsLoading = false;
			if (favorites && mFriendFavoritesPage > 1) {
				mFriendFavoritesPage--;
			} else if (!favorites && mFriendActivityPage > 1) {
				mFriendActivityPage--;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time, because the scroll listener calls the advertisement methods
		// without further checks.
		if (!(activity instanceof AdvertisementListener)) {
			throw new RuntimeException("activity doesn't implement AdvertisementListener");
		}
		mAdListener = (AdvertisementListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetworkManager = AppUtil.getNetworkManager(getActivity());

		// callNetworkUpdates runs before updateUserInfo, while isActivityVisible still holds its
		// initial false, so only the friends request starts here. Activities and favorites follow
		// from setUserProfileInfo once the profile arrives.
		mFriendID = getArguments().getString(ARG_FRIEND_ID);

		callNetworkUpdates();
		updateUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		SocialActionBroadcaster.register(getActivity(), mSocialBroadcastReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		SocialActionBroadcaster.unregister(getActivity(), mSocialBroadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_user_profile, container, false);

		// Lists are kept when the view is recreated, and the friends counter is rebuilt from the
		// retained list.
		if (mFavorites == null) {
			mFavorites = new ArrayList<Favorite>();
		}

		if (mFriends == null) {
			mFriends = new ArrayList<FriendData>();
		}

		mFriendsCnt = mFriends.size();

		if (mFriendActivities == null) {
			mFriendActivities = new ArrayList<StreamEntryModel>();
		}

		mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
		mTextViewProfileHidden = (TextView) view.findViewById(R.id.f_friends_profile_hidden_text);
		mWrapperAdapter = new WrapperAdapter();

		mFavAdapter = new UserProfileFavoritesAdapter(getActivity(), mCallbacks, ProfileType.FriendProfile, mFavorites);
		mFriendsAdapter = new UserProfileFriendsAdapter(getActivity(), mCallbacks, mFriends);
		mFriendActivityAdapter = new UserProfileActivityAdapter(getActivity(), mFriendActivities, mUserActivityCallbacks);

		// Inflated without a parent because the grid adds it as a header view.
		mHeader = inflater.inflate(R.layout.user_profile_header, null);

		// The listeners may already exist if updateFavorites or updateActivities ran before the
		// view was created.
		if (mFavoritesListener == null) {
			mFavoritesListener = new GetFriendsFavouritesListener(this, false);
		}
		if (mFriendActivityListener == null) {
			mFriendActivityListener = new GetFriendsActivityListener(this, false);
		}

		// On a tab switch, the profile-hidden text shows on the favorites and activity tabs only
		// when the profile hides activity, and never on the friends tab.
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_profile_header_tab_favorites:
					favoritesClicked();
					if (!isActivityVisible) {
						mTextViewProfileHidden.setVisibility(View.VISIBLE);
					} else {
						mTextViewProfileHidden.setVisibility(View.GONE);
					}
					break;
				case R.id.user_profile_header_tab_friends:
					friendsClicked();
					mTextViewProfileHidden.setVisibility(View.GONE);
					break;
				case R.id.user_profile_header_tab_user_activity:
					userActivityClicked();
					if (!isActivityVisible) {
						mTextViewProfileHidden.setVisibility(View.VISIBLE);
					} else {
						mTextViewProfileHidden.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};

		mHeadViewHolder = new UserProfileHeaderViewHolder(mHeader, mOnClickListener);

		// Counters start from the values retained across view recreation, which are zero on first
		// creation.
		mHeadViewHolder.setTabCounter(UserProfileTab.FAVORITES, mFavoritesCnt);
		mHeadViewHolder.setTabCounter(UserProfileTab.USER_ACTIVITY, mActivityCnt);
		mHeadViewHolder.setTabCounter(UserProfileTab.FRIENDS, mFriendsCnt);

		// Header and footer wrap the single WrapperAdapter, whose inner adapter setSelectedAdapter
		// swaps per tab, so the header stays in place across tab changes.
		mGridView.addHeaderView(mHeader);
		mGridView.setAdapter(mWrapperAdapter);
		final ProgressBar pb = getProgressBar();
		mGridView.addFooterView(pb);
		// PauseOnScrollListener keeps images loading during slow scrolls, pauses loading during
		// flings, and forwards every scroll event to the paging listener.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new FriendsProfileGridOnScrollListener()));

		// The activity tab is the initial selection.
		userActivityClicked();

		return view;
	}

	/**
	 * Make call to network Manager and update favorites, activites and friends of friend
	 */
	private void callNetworkUpdates() {
		if (isActivityVisible) { //update only if activity is visible
			mActivitiesAreLoading = true;
			updateActivities();
			mFavoritesAreLoading = true;
			updateFavorites();
		}
		updateFriends();
	}

	/**
	 * Make call to NetworkManager and update favourites of friend
	 */
	private void updateFavorites() {
		if (mFavoritesListener == null) {
			mFavoritesListener = new GetFriendsFavouritesListener(this, false);
		}
		// Requests the page held in mFriendFavoritesPage, which is 1 unless paging has advanced
		// it.
		mNetworkManager.updateFavorites(mFavoritesListener, mFriendFavoritesPage, mFriendID);
	}

	/**
	 * Make call to NetworkManager and update activities of friend
	 */
	private void updateActivities() {
		if (mFriendActivityListener == null) {
			mFriendActivityListener = new GetFriendsActivityListener(this, false);
		}
		mNetworkManager.updateUserActivities(mFriendActivityListener, mFriendActivityPage, mFriendID);
	}

	/**
	 * Make call to Network Manager and update friends of friend
	 */
	private void updateFriends() {
		// A fresh listener is made for each call, since friends come in one request without
		// paging.
		GetFriendsFriendsListener listener = new GetFriendsFriendsListener(this);
		mNetworkManager.updateFriends(listener, mFriendID);
	}

	/**
	 * update header in view
	 */
	private void updateHeader(UserProfileInfo userProfileInfo) {
		if (userProfileInfo != null) {
			// First and last name are joined with a space. The whole header update is skipped when
			// the info is null.
			mHeadViewHolder.setUserName(userProfileInfo.getResults().getAccountInfo().getProfile().getFirstName() + " "
					+ userProfileInfo.getResults().getAccountInfo().getProfile().getLastName());
			mHeadViewHolder.setUserBio(userProfileInfo.getResults().getAccountInfo().getProfile().getBio());
			mHeadViewHolder.setUserAvatar(userProfileInfo.getResults().getAccountInfo().getProfile().getThumbnailURL());
			if (!isActivityVisible && mHeadViewHolder.getSelectedTab() != UserProfileHeaderViewHolder.UserProfileTab.FRIENDS) {
				mTextViewProfileHidden.setVisibility(View.VISIBLE);
			}else{
				mTextViewProfileHidden.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Make call to NetworkManager and update information for user that we are friend of
	 */
	private void updateUserInfo() {
		GetUserProfileListener listener = new GetUserProfileListener(this);
		mNetworkManager.updateUnknownProfileInfo(listener, mFriendID);
	}

	/**
	 * Event for onClick of favorites tab in view
	 */
	private void favoritesClicked() {
		mHeadViewHolder.selectTab(UserProfileHeaderViewHolder.UserProfileTab.FAVORITES);
		updateFavoritesData();
	}

	/**
	 * Event for onClick of friends tab in view
	 */
	private void friendsClicked() {
		mHeadViewHolder.selectTab(UserProfileHeaderViewHolder.UserProfileTab.FRIENDS);
		updateFriendsData(mFriends);
	}

	/**
	 * Event for onClick of activities tab in view
	 */
	private void userActivityClicked() {
		mHeadViewHolder.selectTab(UserProfileHeaderViewHolder.UserProfileTab.USER_ACTIVITY);
		updateUserActivityData();
	}

	/**
	 * Update favorites in view and set caunter to total number of favorites
	 */
	private void updateFavoritesData(List<Favorite> userFavorites, Integer totalCnt, Integer page) {
		// Any response ends the paging state and hides the footer, even when the list is null. A
		// null list leaves the data, the counter and the page untouched.
		mIsLoading = false;
		hideProgressBar();
		if (userFavorites != null) {
			// Page 1 or a null page replaces the list, and a higher page appends. For example, a
			// page 2 response with 25 entries after a page 1 of 25 gives 50 entries. A null total
			// keeps the previous counter.
			if (page != null && page > 1) {
				mFavorites.addAll(userFavorites);
			} else {
				mFavorites.clear();
				mFavorites.addAll(userFavorites);
			}

			if (totalCnt != null) {
				mFavoritesCnt = totalCnt.intValue();
			}
			if (page != null)
				mFriendFavoritesPage = page;
			updateFavoritesData();
		}
	}

	/**
	 * Update only view and set caunter to total this should be set to view
	 */
	private void updateFavoritesData() {
		// Pushes the retained list and counter to the adapter and header without any request; it
		// is used both after a response and on a tab click.
		mFavAdapter.setAdapterData(mFavorites);
		mHeadViewHolder.setTabCounter(UserProfileTab.FAVORITES, mFavoritesCnt);
		setSelectedAdapter();
	}

	/**
	 * Update only view and set caunter to total user activities which should bet set to view
	 */
	private void updateUserActivityData() {
		// Unlike updateFavoritesData, it pushes no list to the adapter, because
		// updateUserActivities changes mFriendActivities in place.
		mHeadViewHolder.setTabCounter(UserProfileTab.USER_ACTIVITY, mActivityCnt);
		setSelectedAdapter();
	}

	/**
	 * Update data of user activities and set counter to total number of user activities
	 */
	private void updateUserActivities(List<StreamResult> results, Integer totalCount, Integer page) {
		// Guards against a response arriving while the list is still null.
		if (mFriendActivities == null) {
			mFriendActivities = new ArrayList<StreamEntryModel>();
		}

		mIsLoading = false;
		hideProgressBar();

		// Same page rule as favorites. A null result list yields no entries, so a first page with
		// null results empties the tab.
		if (page != null && page > 1) {
			mFriendActivities.addAll(fillUserActivities(results));
		} else {
			mFriendActivities.clear();
			mFriendActivities.addAll(fillUserActivities(results));
		}

		if (totalCount != null) {
			mActivityCnt = totalCount.intValue();
		}
		if (page != null)
			mFriendActivityPage = page;
		updateUserActivityData();
	}

	private List<StreamEntryModel> fillUserActivities(List<StreamResult> results) {
		// Wraps each raw result in a StreamEntryModel bound to the app's DataModel. A null list
		// gives an empty result.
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
	 * Update friends in view and set couter to total friends of friend
	 */
	private void updateFriendsData(List<FriendData> friends) {
		// A null list is ignored. The list is filtered in place and then adopted as mFriends, so
		// the counter shows only confirmed friends. friendsClicked passes mFriends itself, which
		// re-filters it against the model's current state.
		if (friends != null) {

			filterFriends(friends);

			mFriends = friends;
			mFriendsAdapter.setAdapterData(mFriends);
			mFriendsCnt = mFriends.size();
			mHeadViewHolder.setTabCounter(UserProfileTab.FRIENDS, mFriendsCnt);
			setSelectedAdapter();
		}
	}

	/**
	 * Decide wether show favourites or activities on view and notify 'Wrapper' adapter about change.
	 */
	private void setSelectedAdapter() {

		// Data arriving for a tab that is not selected only refreshes that tab's adapter and
		// counter, without switching tabs. The progress bar follows the first-load flag of the
		// selected tab, and the friends tab leaves it as it is.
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

		}
		if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY) {
			mWrapperAdapter.setAdapter(mFriendActivityAdapter);
			if (mActivitiesAreLoading) {
				showProgressBar();
			} else {
				hideProgressBar();
			}
		}
		// The wrapper is notified and the grid's views are invalidated on every call, whether the
		// inner adapter was swapped or only its data changed.
		mWrapperAdapter.notifyDataSetChanged();
		mGridView.invalidateViews();
	}

	/**
	 * Static with a weak reference, so a pending request does not keep the fragment reachable.
	 * Results arriving after the fragment is detached are dropped.
	 */
	private static class GetFriendsFavouritesListener implements NetworkManager.GetListener<FavoriteApi> {

		private final WeakReference<FriendsProfileFragment> mFriendsProfileFragmentWeakReference;
		private final boolean mIsPullToRefresh;
		List<Favorite> mFriendsFavorites;

		public GetFriendsFavouritesListener(FriendsProfileFragment friendsProfileFragment, boolean isPullToRefresh) {
			mFriendsProfileFragmentWeakReference = new WeakReference<FriendsProfileFragment>(friendsProfileFragment);
			mIsPullToRefresh = isPullToRefresh;
		}

		@Override
		public void downloaded(FavoriteApi api) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();

			if (friendsProfileFragment != null && friendsProfileFragment.isAdded()) {

				// The first-load flag is cleared and the footer hidden on success and error alike.
				// An error code counts as a failed page, so a page counter advanced by scrolling
				// is rolled back.
				friendsProfileFragment.mFavoritesAreLoading = false;
				friendsProfileFragment.hideProgressBar();

				if (api.getErrorCode() == 0) {
					friendsProfileFragment.updateFavoritesData(api.getFavorites(), api.getTotalCount(), api.getPage());
				} else {
					friendsProfileFragment.nextPageFailed(true);
				}
			}
		}

		private void hideProgress(FriendsProfileFragment friendsProfileFragment) {
			if (mIsPullToRefresh) {
			}
		}

		@Override
		public void downloadFailed(Exception e) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();
			if (friendsProfileFragment != null && friendsProfileFragment.isAdded()) {

				friendsProfileFragment.mFavoritesAreLoading = false;
				friendsProfileFragment.hideProgressBar();
				friendsProfileFragment.nextPageFailed(true);
			}
		}
	}

	/**
	 * Same pattern as the favorites listener, applied to the activity stream. The results are also
	 * kept in this listener's own field before being passed on.
	 */
	private static class GetFriendsActivityListener implements NetworkManager.GetListener<UserActivityModel> {

		private final WeakReference<FriendsProfileFragment> mFriendsProfileFragmentWeakReference;
		private final boolean mIsPullToRefresh;
		List<StreamResult> mFriendActivities;

		public GetFriendsActivityListener(FriendsProfileFragment friendsProfileFragment, boolean isPullToRefresh) {
			mFriendsProfileFragmentWeakReference = new WeakReference<FriendsProfileFragment>(friendsProfileFragment);
			mIsPullToRefresh = isPullToRefresh;
		}

		@Override
		public void downloaded(UserActivityModel model) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();

			if (friendsProfileFragment != null && friendsProfileFragment.isAdded()) {
				friendsProfileFragment.mActivitiesAreLoading = false;
				friendsProfileFragment.hideProgressBar();
				if (model.getErrorCode() == 0) {
					mFriendActivities = model.getResults();
					friendsProfileFragment.updateUserActivities(mFriendActivities, model.getTotalCount(), model.getPage());
				} else {
					friendsProfileFragment.nextPageFailed(false);
				}
			}
		}

		private void hideProgress(FriendsProfileFragment friendsProfileFragment) {
			if (mIsPullToRefresh) {
			}
		}

		@Override
		public void downloadFailed(Exception e) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();
			if (friendsProfileFragment != null && friendsProfileFragment.isAdded()) {
				friendsProfileFragment.mActivitiesAreLoading = false;
				friendsProfileFragment.hideProgressBar();
				friendsProfileFragment.nextPageFailed(false);
			}
		}
	}

	/**
	 * Friends results are applied only for a non-null response with error code 0. Errors and
	 * failures are ignored, which leaves the previous list.
	 */
	private static class GetFriendsFriendsListener implements NetworkManager.GetListener<FriendsApi> {

		private final WeakReference<FriendsProfileFragment> mFriendsProfileFragmentWeakReference;

		public GetFriendsFriendsListener(FriendsProfileFragment friendsProfileFragment) {
			mFriendsProfileFragmentWeakReference = new WeakReference<FriendsProfileFragment>(friendsProfileFragment);
		}

		@Override
		public void downloaded(FriendsApi api) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();

			if (friendsProfileFragment != null && friendsProfileFragment.isAdded() && api != null) {
				if (api.getErrorCode() == 0) {
					friendsProfileFragment.updateFriendsData(api.getFriends());
				}
			}
		}

		@Override
		public void downloadFailed(Exception e) {
		}

	}

	/**
	 * A null profile or a failure leaves the header untouched and the activity and favorites loads
	 * unstarted, since only setUserProfileInfo starts them.
	 */
	private static class GetUserProfileListener implements NetworkManager.GetListener<UserProfileInfo> {

		private final WeakReference<FriendsProfileFragment> mFriendsProfileFragmentWeakReference;

		public GetUserProfileListener(FriendsProfileFragment friendsProfileFragment) {
			mFriendsProfileFragmentWeakReference = new WeakReference<FriendsProfileFragment>(friendsProfileFragment);
		}

		@Override
		public void downloaded(UserProfileInfo userProfileInfo) {
			FriendsProfileFragment friendsProfileFragment = mFriendsProfileFragmentWeakReference.get();

			if (friendsProfileFragment != null && friendsProfileFragment.isAdded()) {
				if (userProfileInfo != null) {
					friendsProfileFragment.setUserProfileInfo(userProfileInfo);
				}
			}
		}

		@Override
		public void downloadFailed(Exception e) {
		}
	}

	/**
	 * Non-static because it reads and advances the fragment's paging state and calls the
	 * advertisement listener.
	 */
	private class FriendsProfileGridOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Skips paging while a page is in flight or when every item already fits on screen.
			if (!mIsLoading && visibleItemCount != totalItemCount) {
				// More data is requested once 6 or fewer items remain below the visible window.
				// For example, 40 items with the first visible at 30 and 5 visible leaves 5, which
				// triggers a load.
				int treshold = 6;
				/* load more data some entries before end of available data is reached */
				if (totalItemCount - firstVisibleItem - visibleItemCount <= treshold) {
					mIsLoading = true;

					switch (mHeadViewHolder.getSelectedTab()) {
					case FAVORITES:
						// The page count is the total divided by 25, rounded up. A total of 60
						// gives 2 plus 1 for the remainder 10, so page 3 is requested after page
						// 2. A total of 50 gives exactly 2, so nothing more is requested after
						// page 2.
						int lastPageNumber = 0;
						int modulo = mFavoritesCnt % 25;
						lastPageNumber = mFavoritesCnt / 25;

						if (modulo >= 1) {
							lastPageNumber++;
						}

						if (lastPageNumber > mFriendFavoritesPage) {
							showProgressBar();
							mFriendFavoritesPage++;
							mNetworkManager.updateFavorites(mFavoritesListener, mFriendFavoritesPage, mFriendID);
						} else {
							mIsLoading = false;
						}
						break;
					case FRIENDS:
						// Friends are not paged, so the loading flag is released at once.
						mIsLoading = false;
						break;
					case REMINDERS:
						mIsLoading = false;
						break;
					case USER_ACTIVITY:
						int lastPageNumberAct = 0;
						// Same rounded-up page count as favorites, based on the activity total.
						int moduldAct = mActivityCnt % 25;
						lastPageNumberAct = mActivityCnt / 25;

						if (moduldAct >= 1) {
							lastPageNumberAct++;
						}

						if (lastPageNumberAct > mFriendActivityPage) {
							showProgressBar();
							mFriendActivityPage++;
							mNetworkManager.updateUserActivities(mFriendActivityListener, mFriendActivityPage, mFriendID);
						} else {
							mIsLoading = false;
						}
						break;
					default:
						break;
					}
				}
			}

			// Runs on every scroll event, independent of paging.
			handleScrollPosition();
		}

		private int getLastPosition() {
			// Returns the stored first-visible position for the selected tab, or 0 for any other
			// tab.
			int myLastPos = 0;

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FAVORITES) {
				myLastPos = mFavLastVisiblePos;
			}

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FRIENDS) {
				myLastPos = mFriendsLastVisiblePos;
			}

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY) {
				myLastPos = mActivityLastVisiblePos;
			}

			return myLastPos;
		}

		private void setLastPosition(int pos) {
			// Zeroing all three first means that after a tab switch the new tab compares against
			// 0. Its first scroll therefore reads as scrolling down unless the grid is at the top.
			mFavLastVisiblePos = 0;
			mFriendsLastVisiblePos = 0;
			mActivityLastVisiblePos = 0;

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FAVORITES) {
				mFavLastVisiblePos = pos;
			}

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.FRIENDS) {
				mFriendsLastVisiblePos = pos;
			}

			if (mHeadViewHolder.getSelectedTab() == UserProfileTab.USER_ACTIVITY) {
				mActivityLastVisiblePos = pos;
			}
		}

		private void handleScrollPosition() {
			int currentFirstVisPos = mGridView.getFirstVisiblePosition();
			int myLastVisiblePos = getLastPosition();

			if (currentFirstVisPos > myLastVisiblePos) { // scrolling down, hide advertisement
				handleScrollDown();
			}

			if (currentFirstVisPos < myLastVisiblePos) { // scrolling up, show advertisement
				handleScrollUp();
			}

			// Stored after the comparison, so the next event compares against this one.
			setLastPosition(currentFirstVisPos);
		}

		private void handleScrollDown() {
			mAdListener.hideAdvertisement();
		}

		private void handleScrollUp() {
			mAdListener.showAdvertisement();
		}
	}
}
