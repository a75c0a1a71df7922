/*
 * Shows popular programs in a staggered grid, fetched through the network manager for a day, week
 * or month filter, with pull-to-refresh, loading more near the end of the list, and hiding the
 * filter and advertisement while scrolling down. Requests go out through updateData or the scroll
 * listener. Each carries an UpdateListener whose callback hides the progress indicators and, on
 * success, calls updateViews. updateViews reads populars, programs and channels from the shared
 * DataModel and hands them to PopularAdapter. mIsLoading, hasMore and mUpdateListener are shared
 * between these paths. The host activity must implement AdvertisementListener before onCreateView
 * runs.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Constants;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.populars.Populars;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PopularFragment extends FragmentWithFilter {

	private static final String FILTER_DAY = "Day";
	private static final String FILTER_WEEK = "Week";
	private static final String FILTER_MONTH = "Month";

	/**
	 * Built once when the class is initialized. Each item's date filter is computed again
	 * whenever it is read for a request.
	 */
	private static final ArrayList<PopularFilterItem> FILTER_ITEMS = new ArrayList<PopularFilterItem>(3);

	static {
		// Drawable id 0 is passed for every item, and the list order matches the filter positions
		// stored in the config.
		FILTER_ITEMS.add(new PopularFilterItem(R.string.lbl_last_day, 0, FILTER_DAY));
		FILTER_ITEMS.add(new PopularFilterItem(R.string.lbl_last_week, 0, FILTER_WEEK));
		FILTER_ITEMS.add(new PopularFilterItem(R.string.lbl_last_month, 0, FILTER_MONTH));
	}

	/**
	 * Takes no arguments; the filter position is read from the config each time the view is
	 * created.
	 */
	public static PopularFragment newInstance() {
		return new PopularFragment();
	}

	/**
	 * Cached child views of one recycled grid cell, plus the Populars item it currently shows,
	 * which onClick reads back.
	 */
	private static class ViewHolder {
		TextView airingTime;
		TextView programTitle;
		ImageView programImage;
		ImageView programChannelImage;
		TextView checkinCount;
		RelativeLayout checkinLayout;
		ImageView programImageMask;
		Populars popular;
	}

	private StaggeredGridView mPopularGridView;
	private AdvertisementListener mAdListener;
	private ProgressBar mProgressBar;
	private ProgressBar mMiddleProgressBar;
	private PopularAdapter mAdapter;
	/**
	 * True while a refresh or load-more request is in flight. It stops the scroll listener from
	 * starting another load-more request. updateViews and the error branch of UpdateListener clear
	 * it.
	 */
	private boolean mIsLoading;
	/**
	 * Starts true so the first scroll can page. After that it is updated only when updateViews
	 * finds a valid data model with a populars model.
	 */
	private boolean hasMore = true;
	private UpdateListener mUpdateListener;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * A pull-to-refresh makes a listener flagged as pull-to-refresh, so a successful refresh also
	 * shows the advertisement.
	 */
	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		public void onRefreshStarted(View view) {
			mIsLoading = true;
			mUpdateListener = new UpdateListener(PopularFragment.this, true);
			updateData();
		}
	};

	@Override
	protected void onFilterChanged(int filterPosition) {

		// Persists the choice first, so loadFilterPosition restores it the next time the view is
		// created.
		AppUtil.getCfg(getActivity()).setFilterPositionPopulars(filterPosition);

		// Clearing the cached populars and redrawing empties the grid at once. The following
		// updateData then shows the middle progress bar instead of the footer.
		AppUtil.getDataModel(getActivity()).clearPopularsModel();
		updateViews();

		// Reuses the current listener if there is one, so it keeps the pull-to-refresh flag it was
		// created with.
		if (mUpdateListener == null) {
			mUpdateListener = new UpdateListener(PopularFragment.this, false);
		}
		// Resets the scroll baseline, because the emptied list starts again at position 0.
		myLastVisiblePos = 0;
		updateData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement AdvertisementListener, since scrolling and refresh results call
		// mAdListener without a null check.
		if (activity instanceof AdvertisementListener) {
			mAdListener = (AdvertisementListener) activity;
		} else {
			throw new RuntimeException("activity doesn't implement AdvertisementListener");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		mIsLoading = false;

		View v = inflater.inflate(R.layout.f_popular, container, false);

		// Flagged as pull-to-refresh, so a successful first load also shows the advertisement.
		mUpdateListener = new UpdateListener(PopularFragment.this, true);

		mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.populars_pulltorefresh_layout);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(mOnRefreshListener)
				.setup(mPullToRefreshLayout);

		initFilter(v.findViewById(R.id.f_populars_filter), Constants.FilterType.LIST_VIEW, FILTER_ITEMS,
				loadFilterPosition(), null);

		mPopularGridView = (StaggeredGridView) v.findViewById(R.id.populars_grid_view);
		// Footer and header are added before setAdapter.
		mPopularGridView.addFooterView(getProgressBar());
		mPopularGridView.addHeaderView(createHeader());
		mMiddleProgressBar = (ProgressBar) v.findViewById(R.id.populars_middle_progress);

		// Runs before mAdapter exists. showProgressBar treats a null adapter as empty and shows
		// the middle spinner.
		updateData();

		DataModel dataModel = AppUtil.getDataModel(getActivity());
		Map<String, Program> programs;
		Map<String, Channel> channels;

		// Programs and channels are used only from a valid model. Otherwise the adapter gets empty
		// maps, and every item reads as not scheduled.
		if (dataModel.isValid()) {

			programs = dataModel.getProgramModel().getPrograms();
			channels = dataModel.getChannelsModel().getChannels();

		} else {
			programs = Collections.emptyMap();
			channels = Collections.emptyMap();
		}
		List<Populars> populars;
		if (dataModel.getPopularsModel() != null) {
			populars = dataModel.getPopularsModel().getPopulars();
		} else {
			populars = Collections.emptyList();
		}
		mAdapter = new PopularAdapter(getActivity(), populars, programs, channels);
		mPopularGridView.setAdapter(mAdapter);

		// PauseOnScrollListener stops image loading during flings but not during touch scrolls. It
		// forwards every scroll event to PopularsGridOnScrollListener.
		mPopularGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
				new PopularsGridOnScrollListener()));

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_popular));
	}

	/**
	 * A blank spacer as tall as the filter view, so the first grid row starts below the space the
	 * filter takes.
	 */
	private View createHeader() {
		View view = new View(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getFilterHeight());
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * getFilterValue recomputes the date boundary at each call, so a repeated request uses the
	 * current day, week or month start.
	 */
	private void updateData() {
		showProgressBar();
		AppUtil.getNetworkManager(getActivity()).updatePopulars(mUpdateListener, getFilterValue(), null);
	}

	private void updateViews() {

		// Cleared before the activity check, so a detached fragment doesn't stay stuck in the
		// loading state.
		mIsLoading = false;

		if (getActivity() == null) {
			return;
		}

		List<Populars> populars;
		Map<String, Program> programs;
		Map<String, Channel> channels;

		DataModel dataModel = AppUtil.getDataModel(getActivity());
		if (dataModel.isValid()) {
			if (dataModel.getPopularsModel() != null) {
				populars = dataModel.getPopularsModel().getPopulars();
				hasMore = dataModel.getPopularsModel().hasMore();
			} else {
				populars = Collections.emptyList();
			}
			programs = dataModel.getProgramModel().getPrograms();
			channels = dataModel.getChannelsModel().getChannels();

		} else {
			populars = Collections.emptyList();
			programs = Collections.emptyMap();
			channels = Collections.emptyMap();
		}

		// Replaces the adapter's references rather than appending, so load-more results must
		// already be merged into the model's list.
		mAdapter.changeData(populars, programs, channels);
	}

	/**
	 * Built lazily as the grid footer and starts hidden. showProgressBar and hideProgressBar
	 * toggle it.
	 */
	private ProgressBar getProgressBar() {
		if (mProgressBar == null) {
			mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
			mProgressBar.setIndeterminate(true);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mProgressBar.setLayoutParams(params);
			mProgressBar.setVisibility(View.GONE);
		}

		return mProgressBar;
	}

	private void hideProgressBar() {
		getProgressBar().setVisibility(View.GONE);
		mMiddleProgressBar.setVisibility(View.GONE);
		// Also stops the pull-to-refresh animation, whichever path started the request.
		mPullToRefreshLayout.setRefreshComplete();
	}

	private void showProgressBar() {
		// An empty grid gets the centered spinner. A grid with items gets the footer spinner below
		// them.
		if (mAdapter == null || mAdapter.isEmpty()) {
			mMiddleProgressBar.setVisibility(View.VISIBLE);
		} else {
			getProgressBar().setVisibility(View.VISIBLE);
		}
	}

	private class PopularAdapter extends BaseAdapter implements View.OnClickListener {

		private List<Populars> mPopulars;
		private Map<String, Program> mPrograms;
		private Map<String, Channel> mChannels;
		private final Context mContext;
		private DisplayImageOptions imageOptions;
		/**
		 * 0 means not measured yet. getView measures it from the parent once and reuses it for
		 * every cell.
		 */
		private int mImageViewHeight = 0;

		public PopularAdapter(Context context, List<Populars> popularEntries, Map<String, Program> programs,
				Map<String, Channel> channels) {
			mContext = context;
			mPopulars = popularEntries;
			mPrograms = programs;
			mChannels = channels;

			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.displayer(new FadeInBitmapDisplayer(500)).showImageOnLoading(R.color.bg_image_placeholder).build();
		}

		/**
		 * Swaps in the new list and maps, then notifies the grid to redraw.
		 */
		public void changeData(List<Populars> populars, Map<String, Program> programs, Map<String, Channel> channels) {
			mPopulars = populars;
			mPrograms = programs;
			mChannels = channels;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			LinearLayout layout;

			ViewHolder holder;
			// A new cell gets inflated views stored in a ViewHolder tag. A recycled cell reuses
			// its tag, so every field below must be reset for the new position.
			if (convertView == null) {

				layout = (LinearLayout) View.inflate(mContext, R.layout.program_element, null);

				holder = new ViewHolder();
				holder.airingTime = (TextView) layout.findViewById(R.id.program_airingtime);
				holder.programTitle = (TextView) layout.findViewById(R.id.program_title);
				holder.programImage = (ImageView) layout.findViewById(R.id.program_image);
				holder.programChannelImage = (ImageView) layout.findViewById(R.id.program_channel_image);
				holder.checkinCount = (TextView) layout.findViewById(R.id.program_checkin_count);
				holder.checkinLayout = (RelativeLayout) layout.findViewById(R.id.programs_grid_checkin_layout);
				holder.programImageMask = (ImageView) layout.findViewById(R.id.program_element_image_mask);
				layout.setTag(holder);

			} else {
				layout = (LinearLayout) convertView;
				holder = (ViewHolder) layout.getTag();
			}

			// set click listener
			layout.setOnClickListener(this);

			// set visible
			holder.programImageMask.setVisibility(View.VISIBLE);
			// Reset on each bind, since recycled cells come back with the visibility set for an
			// earlier item.
			holder.checkinLayout.setVisibility(View.VISIBLE);

			Populars popular = getItem(position);
			// Stored on the holder so onClick can open the item this cell shows now, not the one
			// it was built for.
			holder.popular = popular;

			// left bottom title
			holder.programTitle.setText(popular.getProgramName_t());
			// right bottom checkin count
			holder.checkinCount.setText(popular.getCheckinCount().toString());

			// program image
			if (mImageViewHeight == 0) {
				// just take height of image once for all future images
				mImageViewHeight = ImageUtil.calculateImageHeight(parent);
			}

			// Every cell gets the same image height.
			ImageUtil.setImageHeight(holder.programImage, mImageViewHeight);

			ImageUtil.displayImage(holder.programImage, popular, ImageUtil.ImageSize.NORMAL, imageOptions);

			// A program missing from the map, or one without a closest air time, shows the
			// not-scheduled label and hides the channel logo.
			Program program = mPrograms.get(popular.getProgramID_s());
			if (program == null) {
				holder.airingTime.setText(R.string.lbl_program_not_scheduled);
				holder.programChannelImage.setVisibility(View.GONE);

			} else {

				AirTime nextAirTime = program.getClosestAirTime();

				if (nextAirTime != null) {
					// left top air time
					holder.airingTime.setText(nextAirTime.getAiringTimeString(mContext));

					// right top channel icon
					Channel channel = mChannels.get(nextAirTime.getChannel());
					// Made visible again because a recycled cell may have had the logo hidden.
					holder.programChannelImage.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(holder.programChannelImage, channel.getLogoUrl(), null);
				} else {
					holder.airingTime.setText(R.string.lbl_program_not_scheduled);
					holder.programChannelImage.setVisibility(View.GONE);
				}

			}

			return layout;
		}

		@Override
		public void onClick(View v) {
			// The clicked view is the cell layout, whose tag is the ViewHolder set in getView.
			ViewHolder program = (ViewHolder) v.getTag();

			Populars popular = program.popular;
			// Passes the program id, name, every thumbnail size and the news flag, so the detail
			// screen can start before it loads anything.
			mContext.startActivity(ProgramDetailActivity.INTENT_VIEW(mContext, popular.getProgramID_s(), popular
					.getProgramName_t(), popular.getThumb_72x48(), popular.getThumb_135x90(), popular.getThumb_180x120(),
					popular.getThumb_300x200(), popular.getThumb_450x300(), popular.getThumb_1023x682(),
					popular.getHasNews_b().booleanValue()));
		}

		@Override
		public Populars getItem(int position) {
			return mPopulars.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when the list is replaced.
			return position;
		}

		@Override
		public int getCount() {
			return mPopulars.size();
		}
	}

	/**
	 * Static and holds the fragment only weakly, so a pending network callback doesn't keep a
	 * destroyed fragment alive.
	 */
	private static class UpdateListener implements NetworkManager.UpdateListener {
		private final WeakReference<PopularFragment> mPopularFragmentWeakReference;
		private final boolean mIsPullToRefresh;

		public UpdateListener(PopularFragment popularFragment, boolean isPullToRefresh) {
			mPopularFragmentWeakReference = new WeakReference<PopularFragment>(popularFragment);
			mIsPullToRefresh = isPullToRefresh;
		}

		@Override
		public void updated() {
			handleResult(null);
		}

		@Override
		public void updateFailed(NetworkManager.UpdateError updateError) {
			handleResult(updateError);
		}

		private void handleResult(NetworkManager.UpdateError error) {
			PopularFragment popularFragment = mPopularFragmentWeakReference.get();
			// Drops results that arrive after the fragment was collected or detached, when its
			// views and activity can't be used.
			if (popularFragment == null || !popularFragment.isAdded()) {
				return;
			}

			// Runs on success and on failure, so the spinners and the refresh animation always
			// stop.
			popularFragment.hideProgressBar();

			if (error == null) {
				popularFragment.updateViews();

				if (mIsPullToRefresh) {
					// Only refresh-flagged listeners show the advertisement. Load-more and new
					// filter listeners do not.
					popularFragment.mAdListener.showAdvertisement();
				}

			} else {
				// Cleared here because updateViews, which also clears it, runs only on success.
				// Otherwise no further load-more request could start.
				popularFragment.mIsLoading = false;
				FontableToast.makeText(popularFragment.getActivity(),
						error == NetworkManager.UpdateError.DataError ? R.string.msg_service_issue
								: R.string.msg_network_issue,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getFilterValue() {
		// getFilterPosition indexes FILTER_ITEMS, so it must stay within its three entries.
		return FILTER_ITEMS.get(getFilterPosition()).getPopularEntryFilter();
	}

	private int loadFilterPosition() {
		return AppUtil.getCfg(getActivity()).getFilterPositionPopulars();
	}

	/**
	 * The first visible grid position seen at the previous scroll event. Comparing the current
	 * position with it gives the scroll direction.
	 */
	int myLastVisiblePos;

	private class PopularsGridOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * For example, with 40 items, 30 as the first visible and 5 visible, 40 - 30 - 5 = 5 ≤ 6,
		 * so the next page is requested. The check against totalItemCount skips paging when the
		 * whole list already fits on screen.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// load more data when nearly at the end of list
			if (hasMore && !mIsLoading && visibleItemCount != totalItemCount
					&& totalItemCount - firstVisibleItem - visibleItemCount <= 6) {
				mIsLoading = true;
				showProgressBar();
				// A fresh listener that is not flagged as pull-to-refresh, so a loaded page shows
				// no advertisement.
				mUpdateListener = new UpdateListener(PopularFragment.this, false);
				AppUtil.getNetworkManager(getActivity()).updatePopularsLoadMore(mUpdateListener, getFilterValue());
			}

			// Runs on every scroll event, even when no page is requested.
			handleScrollPosition();
		}

		private void handleScrollPosition() {
			final int currentFirstVisPos = mPopularGridView.getFirstVisiblePosition();

			// Moving down by at least one position hides the filter and advertisement. Moving up
			// shows them. An unchanged position does neither.
			if (currentFirstVisPos > myLastVisiblePos) {
				handleScrollDown();
			}
			if (currentFirstVisPos < myLastVisiblePos) {
				handleScrollUp();
			}
			myLastVisiblePos = currentFirstVisPos;
		}

		private void handleScrollDown() {
			mFilterView.hide();
			mAdListener.hideAdvertisement();
		}

		private void handleScrollUp() {
			mFilterView.show();
			mAdListener.showAdvertisement();
		}
	}

	static class PopularFilterItem extends FilterItem {

		/**
		 * Stays null until the getter runs. It holds the last date boundary computed for this
		 * item.
		 */
		protected String mPopularEntryFilter;
		/**
		 * One of the three FILTER_ constants, given in the static initializer.
		 */
		private final String mPopularEntryType;

		PopularFilterItem(int titleId, int drawableId, String popularEntryType) {
			super(titleId, drawableId);
			mPopularEntryType = popularEntryType;
		}

		/**
		 * Computed on each read, so the day, week and month start when the request is made.
		 * Matches the type by equals against the three constants. An unmatched type leaves the
		 * filter null, and a null type throws.
		 */
		String getPopularEntryFilter() {
			if (mPopularEntryType.equals(FILTER_DAY)) {
				setPopularEntryFilter(DateTimeUtil.getTodaysStartDateTime());
			}
			if (mPopularEntryType.equals(FILTER_WEEK)) {
				setPopularEntryFilter(DateTimeUtil.getThisWeekStartDateTime());
			}

			if (mPopularEntryType.equals(FILTER_MONTH)) {
				setPopularEntryFilter(DateTimeUtil.getThisMonthStartDateTime());
			}
			return mPopularEntryFilter;
		}

		/**
		 * Also called by the getter on each read, so a value set here is replaced whenever the
		 * type matches a constant.
		 */
		void setPopularEntryFilter(String popularEntryFilter) {
			mPopularEntryFilter = popularEntryFilter;
		}
	}

}
