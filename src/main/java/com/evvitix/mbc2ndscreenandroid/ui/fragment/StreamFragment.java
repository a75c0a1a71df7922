package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Constants;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.NetworkBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamModel;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.StreamAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Fragment for the social stream.
 * This fragment consists of a header, which has a height equal to the height of the filter and stream entries
 * which are represented in a staggered grid view. The header is invisible, but its height view is set to the filter height.
 * Therefore when the user scrolls down to the header, it will not be visible and the filter can be shown in its place.
 */
public class StreamFragment extends FragmentWithFilter {

    private static final String LOG_TAG = LogUtil.makeLogTag(StreamFragment.class);

    /**
     * Placeholder message id used by the user-activities filter. getNoEntriesTextAccordingToFilter
     * swaps it for the no-friends or no-user-activities text at runtime. Zero is never a valid
     * Android resource id, so it cannot collide with a real string.
     */
    private static final int LBL_NEWSFEED_NO_ACTIVITIES = 0;

    /**
     * Capacity matches the nine items added in the static block. A filter position is an index
     * into this list.
     */
    private static final ArrayList<StreamFilterItem> FILTER_ITEMS = new ArrayList<StreamFilterItem>(9);

    private String mCommentStreamId;
    private StaggeredGridView mGrid;
    private StreamAdapter mAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar mProgressBar;
    private ProgressBar mMiddleProgressBar;
    private TextView mNoEntriesText;
    private TextView mNoFavoritesText;

    // the current scroll position relative to the top
    private int mScrollPosition = 0;

    /**
     * flag used to decide whether the current result is last page in remote stream
     */
    private boolean mIsLastPage;
    /**
     * listener of the current stream update, used to cancel it
     */
    private NetworkManager.CancelAbleUpdateListener mUpdateListener;
    /**
     * flag indicating if onResume should stop further processing due to fragment is finishing
     */
    private boolean mIsFinishing;

    private AdvertisementListener mAdListener;

    public static StreamFragment newInstance(){
        return new StreamFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AdvertisementListener, because the scroll and refresh
        // handlers call mAdListener without a null check.
        if(activity instanceof AdvertisementListener){
            mAdListener = (AdvertisementListener)activity;
        }
        else{
            throw new RuntimeException("activity doesn't implement AdvertisementListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // skip further setup if the model is invalid or the grid needs an update
        if ( !AppUtil.getDataModel(getActivity()).isValid()
                || AppUtil.getCfg(getActivity()).isUpdateOfGridRequired()) {

            // Once set, onCreateView inflates only the layout and onResume does nothing. The view
            // fields stay null in that case.
            mIsFinishing = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.f_stream, container, false);

        if (!mIsFinishing) {
            // prepare the filter
            initFilter(mRoot.findViewById(R.id.f_stream_filter),
                    Constants.FilterType.LIST_VIEW,
                    FILTER_ITEMS,
                    getSavedFilterPosition(),
                    null);

            // prepare the PullToRefresh layout
            mPullToRefreshLayout = (PullToRefreshLayout) mRoot.findViewById(R.id.f_stream_ptr_layout);
            ActionBarPullToRefresh.from(getActivity())
                    .allChildrenArePullable()
                    .listener(mOnRefreshListener)
                    .setup(mPullToRefreshLayout);

            // stream grid
            mGrid = (StaggeredGridView) mRoot.findViewById(R.id.f_stream_grid);

            // The footer spinner starts INVISIBLE rather than GONE, so it keeps its height and
            // toggling it does not shift the grid.
            mGrid.addFooterView(getProgressBar());

            //apply a header with the size of the filter
            mGrid.addHeaderView(createHeader());

            // prepare and set the adapter
            mAdapter = new StreamAdapter(getActivity(), new ArrayList<StreamEntryModel>(AppUtil.getDataModel(getActivity()).getStreamModel().getStreamEntries()), mCallbacks);
            // The adapter starts from a copy of the global stream model's entries, and
            // updateFromGlobalModel refreshes it from the same model, so the model may change
            // while the grid shows the copy.
            mGrid.setAdapter(mAdapter);
            // on scroll listener for prefetching and utilization of filter
            mGrid.setOnScrollListener(mOnScrollListener);
            // Lets parent views, such as the pull-to-refresh layout, intercept touches on the
            // grid.
            mGrid.requestDisallowInterceptTouchEvent(false);

            mMiddleProgressBar = (ProgressBar) mRoot.findViewById(R.id.stream_middle_progress);
            mNoEntriesText = (TextView) mRoot.findViewById(R.id.f_stream_no_entries_text);
            mNoFavoritesText = (TextView) mRoot.findViewById(R.id.f_stream_no_favorites_text);
            // The start-up loads every type, so a saved filter loads its own entries.
            if (getFilterValue() != null) {
                reloadModel();
            }
        }
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mIsFinishing) {
            SocialActionBroadcaster.register(getActivity(), mSocialBroadcastReceiver);
            NetworkBroadcaster.register(getActivity(), mNetworkBroadcastReceiver);

            mFilterView.show();

            // update progress bar and retain visibility
            if(isLoading()) {
                showProgressBar();
                mGrid.setVisibility(View.VISIBLE);
            } else {
                updateViewVisibility();
            }

            // reload if the configuration requires a stream update
            if (AppUtil.getCfg(getActivity()).isUpdateOfStreamRequired()) {
                // When a reload starts here, the screen is tracked later in finishLoading, so it
                // is not tracked twice.
                reloadModel();
            } else {
                TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed));
            }
        }
    }

    @Override
    public void onPause() {
        SocialActionBroadcaster.unregister(getActivity(), mSocialBroadcastReceiver);
        NetworkBroadcaster.unregister(getActivity(), mNetworkBroadcastReceiver);
        super.onPause();
    }


    @Override
    protected void onFilterChanged(int position) {
        // save the new selected item
        AppUtil.getCfg(getActivity()).setFilterPositionStream(position);
        reloadModel();
    }

    /**
     * Load social stream (first results) given filter
     */
    private void reloadModel() {
        /* cancel current if any */
        if (mUpdateListener != null) {
            // Flags the previous request's listener as cancelled before a new one replaces it.
            mUpdateListener.cancel();
        }
        // clear list before refreshing
        mAdapter.clear();

        showProgressBar();
        // Keeps the filter on screen while the reload is in progress.
        mFilterView.cancelHiding();
        mUpdateListener = new UpdateListener(this,false);
        AppUtil.getNetworkManager(getActivity()).updateStream(
                mUpdateListener,
                getFilterValue(),
                true);
    }

    private int getSavedFilterPosition() {
        return AppUtil.getCfg(getActivity()).getFilterPositionStream();
    }

    private String getFilterValue() {
        int position = getFilterPosition();
        // A position outside the list also yields null, which requests the same unfiltered stream
        // as "all items".
        return position >= 0 && position < FILTER_ITEMS.size() ? FILTER_ITEMS.get(position).getStreamEntryFilter() : null;
    }

    /**
     * Create a progress bar for loading more stream entries
     * @return progress bar
     */
    private ProgressBar getProgressBar() {
        if (mProgressBar == null) {
            // Created lazily so the footer and the show/hide helpers always share one instance.
            mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
            mProgressBar.setIndeterminate(true);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            mProgressBar.setLayoutParams(params);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        return mProgressBar;
    }

    /**
     * Hide the progress bars and complete the pull to refresh
     */
    private void hideProgressBar() {
        getProgressBar().setVisibility(View.INVISIBLE);
        mMiddleProgressBar.setVisibility(View.GONE);
        mPullToRefreshLayout.setRefreshComplete();
    }

    private void showProgressBar(){
        // An empty list shows the centered spinner. Otherwise the footer spinner shows below the
        // existing entries.
        if(mAdapter.isEmpty()){
            mMiddleProgressBar.setVisibility(View.VISIBLE);
            getProgressBar().setVisibility(View.INVISIBLE);

        }
        else{
            getProgressBar().setVisibility(View.VISIBLE);
            mMiddleProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a header view which has a height with the size of the filter height. This is needed to get the
     * filter to be animated in when the user scrolls to the top.
     * @return The header to be added to the GridView.
     */
    private View createHeader(){
        View view = new View(getActivity());
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getFilterHeight());
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Tells if the data is currently being loaded
     * @return True if it's loading
     */
    private boolean isLoading(){
        // Also true when the global stream model is loading, for example a request that no
        // listener of this fragment started.
        return mUpdateListener != null || AppUtil.getDataModel(getActivity()).getStreamModel().isLoading();
    }

    private void updateFromGlobalModel() {
        StreamModel model = AppUtil.getDataModel(getActivity()).getStreamModel();
        mIsLastPage = model.isLastPage();
        mAdapter.setStreamEntries(model.getStreamEntries());
    }

    private void finishLoading() {
        // Cleared before the isAdded check, so later scrolling can start a new load even if this
        // result arrived while detached.
        mUpdateListener = null;

        // check if fragment is still attached
        if (isAdded()) {
            TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed));
        }
    }

    /**
     * Update whether the main content (GridView), no entry message and the no favorites message
     * should be visible.
     */
    private void updateViewVisibility() {
        // update list view content
        updateFromGlobalModel();

        if( mAdapter.isEmpty() ){
            // With no entries, the message depends on whether the user has favorite programs.
            if(AppUtil.getDataModel(getActivity()).hasFavoritePrograms()) {
                // if it does have favorites then show the no entries message
                mNoEntriesText.setVisibility(View.VISIBLE);
                mNoEntriesText.setText(getNoEntriesTextAccordingToFilter());
                mGrid.setVisibility(View.GONE);
                mNoFavoritesText.setVisibility(View.GONE);
            }
            else{
                // if it does not have favorites then show the no favorites message
                mNoFavoritesText.setVisibility(View.VISIBLE);
                mGrid.setVisibility(View.GONE);
                mNoEntriesText.setVisibility(View.GONE);
            }
        }
        else{
            mNoEntriesText.setVisibility(View.GONE);
            mNoFavoritesText.setVisibility(View.GONE);
            mGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the message that belongs to the filter item or decides whether it should be the no friends or the no user activities message
     * @return The id of the message
     */
    private int getNoEntriesTextAccordingToFilter(){
        int id;
        int pos = getFilterPosition();
        if( pos >= 0 && pos < FILTER_ITEMS.size() ) {
            id = FILTER_ITEMS.get(pos).getNoEntriesMessageId();
            if(id == LBL_NEWSFEED_NO_ACTIVITIES ){
                // A null friends model is treated the same as having no friends.
                if (AppUtil.getDataModel(getActivity()).getFriendsModel() != null
                        && !AppUtil.getDataModel(getActivity()).getFriendsModel().isEmpty() ) {
                    id = R.string.lbl_newsfeed_no_user_activities;
                } else {
                    id = R.string.lbl_newsfeed_no_friends;
                }
            }
        }
        else{
            // A position outside the filter list falls back to the generic no-entries message.
            id = R.string.lbl_newsfeed_no_entries;
        }
        return id;
    }

    /**
    * Refresh listener which starts a PullToRefresh action.
    */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            // Pull-to-refresh neither clears the adapter nor cancels a pending request, so the
            // current entries stay visible. The true flag makes a successful result show the
            // advertisement again.
            mUpdateListener = new UpdateListener(StreamFragment.this, true);
            AppUtil.getNetworkManager(getActivity()).updateStream(
                    mUpdateListener,
                    getFilterValue(),
                    true);
        }
    };

    /**
     * Scroll listener which loads more and handles the filter visibility
     */
    protected AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            handleScrollPosition();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // check if hasn't loaded last page and is not currently loading
            if (!mIsLastPage
                    && !isLoading()
                    && visibleItemCount != totalItemCount
                    && (totalItemCount - firstVisibleItem - visibleItemCount) <= 6) {

                // show progress bar
                showProgressBar();
                // load next bulk of items
                mUpdateListener = new UpdateListener(StreamFragment.this,false);
                AppUtil.getNetworkManager(getActivity()).updateStreamLoadMore(
                        mUpdateListener,
                        getFilterValue());
            }
        }

        /**
        * Handle if view on scroll up/down
        */
        private void handleScrollPosition(){
            // A shrinking distance to the top means the content moved up, which hides the filter
            // and the advertisement. An unchanged distance does nothing. This runs only on scroll
            // state changes, not on every scroll frame.
            int p = mGrid.getDistanceToTop();
            if(p < mScrollPosition){
                mScrollPosition = p;
                handleScrollDown();
            }else if(p > mScrollPosition){
                mScrollPosition = p;
                handleScrollUp();
            }
        }

        private void handleScrollDown(){
            mFilterView.hide();
            mAdListener.hideAdvertisement();
        }

        private void handleScrollUp(){
            mFilterView.show();
            mAdListener.showAdvertisement();
        }
    };

    /**
     * Listener used to process on click events for stream entry views
     */
    private StreamAdapter.StreamEntryListener mCallbacks = new StreamAdapter.StreamEntryListener() {

        @Override
        public void onComment(StreamEntryModel streamEntry) {
            // the previous comment should have been cleared by the broadcast receiver
            if (mCommentStreamId != null) {
                // Only logs a warning; the stored id is overwritten by the new entry.
                Log.w(LOG_TAG, "mCommentStreamId is not null and new comment is being processed.");
            }
            mCommentStreamId = streamEntry.getId();

            final String link = streamEntry.getShareLink();

            final String commentedOn = streamEntry.getShareText(getActivity());

            startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mCommentStreamId, null, link, commentedOn));
        }

        @Override
        public void onDetail(StreamEntryModel streamEntry) {
            startActivity(StreamEntryDetailActivity.INTENT_VIEW(getActivity(), streamEntry));
        }

        @Override
        public void onProgramClick(String programId) {
            if (programId != null) {
                getActivity().startActivity(ProgramDetailActivity.INTENT_VIEW(getActivity(), programId));
            }
        }

        @Override
        public void onTweetRetweet(StreamEntryModel streamEntry) {
            String twitterText = streamEntry.getTwitterText();
            // in case of text starting with "RT " strip it
            if (twitterText.startsWith("RT ") && twitterText.length() > 4) {
                twitterText = twitterText.substring(3);
            }
            String retweet = new StringBuilder().append("RT @")
                    .append(streamEntry.getTwitterUserName())
                    .append(": ")
                    .append(twitterText)
                    .toString();

            startActivity(SocialActionsActivity.INTENT_RETWEET(getActivity(), retweet, streamEntry.getTwitterUserId()));
        }

        @Override
        public void onTweetReply(StreamEntryModel streamEntry) {
            String reply = new StringBuilder().append("@")
                    .append(streamEntry.getTwitterUserName())
                    .toString();

            startActivity(SocialActionsActivity.INTENT_REPLY(getActivity(), reply, streamEntry.getTwitterUserId()));
        }

        @Override
        public void onShareClick(StreamEntryModel streamEntry) {
            final String shareLink = streamEntry.getShareLink();
            final String imageUrl = streamEntry.getShareImage();
            final String predefinedText = streamEntry.getShareText(getActivity());

            startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(), predefinedText, shareLink, imageUrl));
        }

        @Override
        public void onUserClick(String userId) {
            startActivity(FriendsProfileActivity.INTENT_VIEW(getActivity(), userId));
        }
    };

    /**
     * Broadcast receiver for handling completion of social actions
     */
    private BroadcastReceiver mSocialBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.social.comment".equals(intent.getAction())) {
                // A missing extra reads as -1, so only an explicit 0 increments the count.
                int result = intent.getIntExtra("extra.result", -1);

                if (result == 0) {
                    // The entry id is taken from the broadcast, not from the value stored when the
                    // comment started.
                    mCommentStreamId = intent.getStringExtra("extra.stream_entry_id");
                    // increase comment count before clearing mCommentStreamId
                    mAdapter.increaseCommentCountForStreamId(mCommentStreamId);
                }
                // clear the stream id after done increasing comment count
                mCommentStreamId = null;
            }
        }
    };

    /**
     * Broadcast receiver for network broadcasts.
     */
    private BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.network.stream".equals(intent.getAction())) {
                // filter action
                hideProgressBar();
                // Reloads the entries from the global model and picks the grid or the empty
                // message.
                updateViewVisibility();
            }
        }
    };

    /**
     * This static block is created at class load time
     * and used as model for filters in stream fragment.
     */
    static{
        // The order here defines the filter positions stored in the configuration. Reordering the
        // items changes what a saved position selects. Position 0 has a null filter, which means
        // the stream is unfiltered.
        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_all_items,
                0, // no image
                null, // no stream filter
                R.string.lbl_newsfeed_no_entries));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_articles,
                R.drawable.ic_circle_article,
                "ARTICLE",
                R.string.lbl_newsfeed_no_articles));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_photos,
                R.drawable.ic_circle_photo,
                "PHOTO",
                R.string.lbl_newsfeed_no_photos));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_videos,
                R.drawable.ic_circle_video,
                "VIDEO",
                R.string.lbl_newsfeed_no_videos));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_episodes,
                R.drawable.ic_circle_episode,
                "EPISODE",
                R.string.lbl_newsfeed_no_episodes));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_polls,
                R.drawable.ic_circle_poll,
                "POLL",
                R.string.lbl_newsfeed_no_polls));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_memes,
                R.drawable.ic_circle_meme,
                "MEME",
                R.string.lbl_newsfeed_no_memes));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_user_activities,
                R.drawable.ic_circle_bell,
                "USERACTIVITY",
                LBL_NEWSFEED_NO_ACTIVITIES));

        FILTER_ITEMS.add(new StreamFilterItem(
                R.string.lbl_filter_tweets,
                R.drawable.ic_circle_twitter,
                "TWITTER",
                R.string.lbl_newsfeed_no_tweets));
    }

    static class StreamFilterItem extends FilterItem {
        protected String mStreamEntryFilter;
        protected int mNoEntriesMessageId;

        StreamFilterItem(int labelId, int iconId, String filter, int noEntriesMessageId){
            super(labelId, iconId);
            setStreamEntryFilter(filter);
            setNoEntriesMessageId(noEntriesMessageId);
        }

        String getStreamEntryFilter() {
            return mStreamEntryFilter;
        }

        void setStreamEntryFilter(String streamEntryFilter) {
            this.mStreamEntryFilter = streamEntryFilter;
        }

        public int getNoEntriesMessageId() {
            return mNoEntriesMessageId;
        }

        public void setNoEntriesMessageId(int noEntriesMessageId) {
            this.mNoEntriesMessageId = noEntriesMessageId;
        }
    }

    /**
     * Static class holding the fragment through a WeakReference, so a pending request does not
     * keep a destroyed fragment alive.
     */
    private static class UpdateListener implements NetworkManager.CancelAbleUpdateListener {

        private final WeakReference<StreamFragment> mStreamFragmentWeakReference;

        private final boolean mIsPullToRefresh;

        private boolean mIsCancelled;

        public UpdateListener(StreamFragment streamFragment, boolean isPullToRefresh) {
            mStreamFragmentWeakReference = new WeakReference<StreamFragment>(streamFragment);
            this.mIsPullToRefresh = isPullToRefresh;
            this.mIsCancelled = false;
        }

        @Override
        public void updated() {
            handleResult(null);
        }

        @Override
        public void updateFailed(NetworkManager.UpdateError reason) {
            handleResult(reason);
        }

        @Override
        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        /**
         * Uses the weakly held fragment and does nothing once it has been collected. finishLoading
         * runs even when the fragment is detached, so the pending-listener reference is always
         * released. The views and toast are only touched while the fragment is still added.
         */
        private void handleResult(NetworkManager.UpdateError updateError) {
            StreamFragment f = mStreamFragmentWeakReference.get();
            if (f != null) {
                f.finishLoading();
                // skip UI updates when the fragment is no longer attached
                if (f.isAdded()) {
                    f.hideProgressBar();
                    if (updateError == null) {
                        // The advertisement is shown again only after a successful
                        // pull-to-refresh.
                        if(mIsPullToRefresh){
                            f.mAdListener.showAdvertisement();
                        }
                    }
                    else {
                        // DataError shows the service-issue message; every other error shows the
                        // network-issue message.
                        FontableToast.makeText(f.getActivity(),
                                (updateError == NetworkManager.UpdateError.DataError) ?
                                        R.string.msg_service_issue :
                                        R.string.msg_network_issue,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
