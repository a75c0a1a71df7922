/*
 * Shows a channel schedule grid with one row per channel: a ViewPager of program pages in reverse
 * order, next to the channel logo, above a seven-button day bar and a scrollable hour bar. Every
 * selection path (now button, day button, hour scroll, user paging, first layout) goes into
 * setSelectedTime, which syncs both bars and then moves each row to the program airing at that
 * time. Page lookups run on a background HandlerThread and page moves are posted back to the UI
 * handler; each new selection clears pending posts on both. Rows are built once, after the first
 * global layout, because button and hour widths come from measured scroller widths.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleElement;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.view.ArabicHorizontalScrollView;
import com.evvitix.mbc2ndscreenandroid.ui.view.CustomScrollView;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableButton;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableTextView;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhoneGridFragment extends GridFragment {
	
	private static final String TAG = LogUtil.makeLogTag(PhoneGridFragment.class);
	private static final boolean LOGD = false;
	
	/**
	 * Source codes record what set the current selected time. setSelectedTime uses them to skip
	 * the bar that already shows it, and PageChangeListener reacts to page selections only while
	 * the source is SOURCE_PAGE_USER.
	 */
	private static final int SOURCE_NONE = 0;
	private static final int SOURCE_DAY = 1;
	private static final int SOURCE_HOUR = 2;
	private static final int SOURCE_PAGE = 3;
	private static final int SOURCE_PAGE_USER = 4;
	
	/**
	 * Delay before rows move when a selection is not immediate, as after an hour scroll stop or
	 * user paging; each row adds 25 ms more.
	 */
	private static final int UPDATE_DELAY_MILLIS = 500;
	
	private ArabicHorizontalScrollView mDaysScrollView;
	private ArabicHorizontalScrollView mHoursScrollView;
	
	private View.OnClickListener mOnDayClickListener = new OnDayClickListener();
	
	private boolean mIsTablet;
	
	/**
	 * The UI handler runs page moves and the delayed first selection, and the background handler,
	 * on its own HandlerThread, computes target pages. Both are created in onCreate and cleared in
	 * onDestroy.
	 */
	private Handler mUiHandler;
	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;
	
	private AdvertisementListener mAdvertisementListener;
	
	/**
	 * Parallel lists indexed by row, so the adapter, pager and page listener of one channel share
	 * an index; getScheduleElement and updatePrograms rely on this. setUpChannels fills them once.
	 */
	private List<SchedulePagerAdapter> mAdapters = new ArrayList<SchedulePagerAdapter>();
	private List<ViewPager> mViewPagers = new ArrayList<ViewPager>();
	private List<PageChangeListener> mPageListeners = new ArrayList<PageChangeListener>();
	
	/**
	 * Set by setSelectedTime, and switched to SOURCE_PAGE_USER as soon as a user starts dragging
	 * any pager.
	 */
	private int mSelectedTimeSource = SOURCE_NONE;
	private long mSelectedTime;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement AdvertisementListener; otherwise this cast throws
		// ClassCastException.
		mAdvertisementListener = (AdvertisementListener)activity;
		mIsTablet = ActivityUtil.isTablet(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUiHandler = new Handler();
		
		mBackgroundThread = new HandlerThread("gridBackground");
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

		// Start of the loading time, which setSelectedTime reports once.
		mLoadingStartTime = System.currentTimeMillis();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        mRootView = inflater.inflate(R.layout.f_grid, container, false);

        // The bars and rows need measured widths, so building waits for the first layout pass;
        // OnLayoutListener stays registered but builds only once.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnLayoutListener());
        
        mRootView.findViewById(R.id.f_grid_nowBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   // Jumps immediately to the current moment; SOURCE_NONE lets both bars update.
			   setSelectedTime(System.currentTimeMillis(), SOURCE_NONE, true);
			}
		});

        mDaysScrollView = (ArabicHorizontalScrollView) mRootView.findViewById(R.id.f_grid_daysButtonScroller);
        mHoursScrollView = (ArabicHorizontalScrollView) mRootView.findViewById(R.id.f_grid_hourIndicatorScroller);
        mHoursScrollView.setOnScrollListener(new HourScrollListener());
        CustomScrollView channelView = ((CustomScrollView) mRootView.findViewById(R.id.f_grid_channelProgramsScrollView));
        channelView.setScrollViewListener(mScrollViewListener);
        
        mTimeIndicator = (TextView) mRootView.findViewById(R.id.f_grid_timeIndicator);
        
        return mRootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pending page lookups and moves, including the delayed first selection, are discarded
		// before the background looper quits.
		mUiHandler.removeCallbacksAndMessages(null);
		mBackgroundHandler.removeCallbacksAndMessages(null);
		mBackgroundThread.quit();
		
		getActivity().getSupportLoaderManager().destroyLoader(0);
	}
	
	@Override
	public void onDetach() {
		// Cleared so the scroll listener, which checks for null, stops calling into the detached
		// activity.
		mAdvertisementListener = null;
		super.onDetach();
	}
	
	/**
	 * Refreshes favorite and reminder toggles for one program after a click, without rebuilding
	 * pages. Only pages currently held as ViewPager children are searched; a page created later
	 * gets its state in setUpView. Nothing happens unless both arguments are non-null.
	 */
	@Override
	protected void refreshProgramView(String clickedProgramId, 
			Long clickedAiringTime) {
		
		if(clickedProgramId != null && clickedAiringTime != null) {
			final boolean favorite = mFavoriteModel.isProgramFavorite(clickedProgramId);

			List<View> views = new ArrayList<View>();
			// since we don't know when we're finished creating the whole UI
			// we're going to iterate through all and find the ones with the same program id in tag.
			// Each page of a pager holds one airing, and several may be of this program.
			List<View> pages = new ArrayList<View>();
			for(ViewPager viewPager : mViewPagers)
				for(int i = 0; i < viewPager.getChildCount(); i++)
					pages.add(viewPager.getChildAt(i));
			for(View page : pages) {
				// Finds the thumbnail, whose plain tag is its program id (set in setUpView). The
				// toggles are then looked up in the thumbnail's parent, so the layout must keep
				// them as siblings.
				View view = page.findViewWithTag(clickedProgramId);
				
				if(view != null) {
					views.add(view);
				
					final ToggleButton favoriteBtn = (ToggleButton)((View)view.getParent()).findViewById(R.id.gi_grid_program_favoriteBtn);
					favoriteBtn.setChecked(favorite);
				}
			}
			
			// A probe Reminder with the clicked program and airing time; contains decides
			// membership through Reminder's equals.
			final MbcContract.Reminder reminder = new MbcContract.Reminder();
			reminder.programId = clickedProgramId;
			reminder.programTime = clickedAiringTime;
			final boolean hasReminder = mReminders.contains(reminder);
			
			// Favorites apply to every airing of the program, but a reminder belongs to one
			// airing. Only a thumbnail whose airing-time tag equals the clicked time gets its
			// reminder toggle updated.
			for(View view : views) {
				final Long airingTime = (Long)view.getTag(R.id.tag_airing_time);

				if(airingTime.equals(clickedAiringTime)) {
					final ToggleButton reminderBtn = (ToggleButton)((View)view.getParent()).findViewById(R.id.gi_grid_program_reminderBtn);
					
					reminderBtn.setChecked(hasReminder);
				}
			}
		}
	}
	
	/**
	 * position is an element index in the row's schedule list, the value stored under
	 * tag_item_rowPosition, not a pager page index.
	 */
	@Override
	protected ScheduleElement getScheduleElement(int row, int position) {
		SchedulePagerAdapter adapter = mAdapters.get(row);
		return adapter.getElement(position);
	}
	
	/**
	 * Central selection entry point; with immediately false, row moves wait UPDATE_DELAY_MILLIS.
	 */
	protected void setSelectedTime(long time, int source, boolean immediately) {
		
		// Cancels row moves still pending from an earlier selection, so the newest selection wins.
		mBackgroundHandler.removeCallbacksAndMessages(null);
		mUiHandler.removeCallbacksAndMessages(null);
		
		mSelectedTime = time;
		mSelectedTimeSource = source;
		
		updateCurrentTimeIndicator(time);
				
		// Whole days from the metadata start date to the selected time, shifted by the timezone
		// offset; e.g. 36 hours past the start gives 129,600,000 / 86,400,000 = 1.
		int dayOffset = (int)(mTimezoneOffsetMillis + time - mMetadata.getStartDate()) / 86400000;
		
		// A day click already highlighted its button in computeTime, and an hour scroll keeps the
		// day, so only the other sources refresh the day bar.
		if(source != SOURCE_DAY && source != SOURCE_HOUR)
			updateDayBar(dayOffset);

		// An hour scroll produced this time from the bar's own position, so the bar stays where
		// the user stopped it.
		if(source != SOURCE_HOUR)
			updateHourBar(time, dayOffset);
		
		updatePrograms(time, immediately);
		
		// Reported only for the first selection after onCreate; zeroing the start time below
		// prevents repeats.
		if(mLoadingStartTime > 0)
			TrackingUtils.trackGridLoadingTime(getActivity(), System.currentTimeMillis() - mLoadingStartTime);
		
		mLoadingStartTime = 0;
	}

	/**
	 * Scrolls the hour bar to the selected time of day. Its 27 slots (a blank, 24:00 down to
	 * 00:00, a blank) run from late to early left to right, so scroll 0 is the end of the day and
	 * larger values go earlier.
	 */
	private void updateHourBar(long time, int dayOffset) {
		final long millis = mTimezoneOffsetMillis + time - mMetadata.getStartDate() 
			- (dayOffset * DAY_IN_HOURS * HOUR_IN_MILLIS);
		
		// Pixels per minute over the 27 slots, that is maxScrollX / 1620.
		final float minuteScroll = ((float)mHoursScrollView.getMaxScrollX()) / 27f / 60f;
		// Minutes left until the end of the selected day, clamped to 0..1440. E.g. 18:00 is 1080
		// minutes in, giving 360, and with maxScrollX 1620 the bar scrolls to x = 360.
		final int minutesToMidnight = (int) Math.min(Math.max(0l, 1440l - millis / MINUTE_IN_MILLIS), 1440l);
		final int scrollX = (int) (minutesToMidnight * minuteScroll);
		mHoursScrollView.scrollTo(scrollX, 0);
	}

	private void updateDayBar(int dayOffset) {
		// Day offset 0 (the start date) maps to button 6, offset 1 to button 5, and so on; offsets
		// outside 0..6 clamp to the end buttons.
		final int dayIndex = Math.max(Math.min(6 - dayOffset, 6), 0);
		updateCurrentDayBtn(dayIndex);
	}

	/**
	 * Runs the page lookups on the background thread, then posts each row's move to the UI thread,
	 * staggered by 25 ms per row; e.g. row 3 of a delayed update moves after 500 + 75 = 575 ms.
	 */
	private void updatePrograms(final long selectedTime, final boolean immediately) {
		
		mBackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i < mAdapters.size(); i++) {
					final SchedulePagerAdapter adapter = mAdapters.get(i);
					final int page = adapter.getPageForTime(selectedTime);

					final ViewPager viewPager = mViewPagers.get(i);
					// The current page is read from the row's listener, which records every
					// selection; rows already on the target page get no post.
					final int currentPage = mPageListeners.get(i).getCurrentPage();
					
					if(currentPage != page) {
						mUiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The fragment may have been detached by the time a delayed move
								// runs.
								if(isAdded()) {
									viewPager.setCurrentItem(page, true);
								}
							}
						}, (immediately ? 0 : UPDATE_DELAY_MILLIS) + i * 25);
					}
				}
			}
		});
	}
	
	private CustomScrollView.ScrollViewListener mScrollViewListener = 
		new CustomScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Vertical movement under 20 px counts as none, so small jitters neither hide nor
				// show the ad; e.g. 290 to 300 is ignored, while 290 to 320 hides it.
				int diff = y-oldy;
				if (Math.abs(diff)<20)
					diff = 0;
				
				if (mAdvertisementListener!=null) {
					// Scrolling down hides the ad and scrolling up shows it again.
					if (diff > 0) {
						mAdvertisementListener.hideAdvertisement();
					} else if (diff < 0) {
						mAdvertisementListener.showAdvertisement();
					}
				}
			}
	};
	
	/**
	 * Day buttons carry their index under tag_btn_index: 6 is today and each lower index is one
	 * day later, down to 0 for six days ahead.
	 */
	class OnDayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int idx = (Integer) v.getTag(R.id.tag_btn_index);
			
			// Today selects the current moment rather than the start of the day.
			if(idx == 6) {
				setSelectedTime(System.currentTimeMillis(), SOURCE_NONE, true);
			} else {
				final long time = computeTime(idx);
	        	
	        	setSelectedTime(time, SOURCE_DAY, true);
			}
		}
		
		/**
		 * Highlights the button first, so setSelectedTime with SOURCE_DAY need not update the day
		 * bar. It adds 6 - idx days to today, so idx 5 gives tomorrow, and the result goes through
		 * DateTimeUtil.removeTime.
		 */
		private long computeTime(int idx) {
			updateCurrentDayBtn(idx);
			final int dayOffset = 6-idx;
			
			final Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, dayOffset);

			return DateTimeUtil.removeTime(cal.getTimeInMillis());
		}
	}
	
	/**
	 * Tracks a row's current page for updatePrograms and turns a user's swipe into a new selection
	 * for the whole grid.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		private final SchedulePagerAdapter mAdapter; 
		private int mCurrentPage;
		
		PageChangeListener(SchedulePagerAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// no-op
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			
			// Only a drag sets SOURCE_PAGE_USER. setSelectedTime immediately changes the source to
			// SOURCE_PAGE, so the pages it then moves in other rows do not trigger further
			// selections.
			if(mSelectedTimeSource == SOURCE_PAGE_USER) {
				// Pages are reversed, so the page is converted to an element index before reading
				// the program's start time.
				final ScheduleElement element = mAdapter.getElement(mAdapter.getElementPosition(position));
				final Long time = element.getItem().getStartDate();
				
				setSelectedTime(time, SOURCE_PAGE, false);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Marks the next page selection as user-driven.
			if(state == ViewPager.SCROLL_STATE_DRAGGING) {
				mSelectedTimeSource = SOURCE_PAGE_USER;
			}
		}
		
		public int getCurrentPage() {
			return mCurrentPage;
		}
	}
	
	/**
	 * Builds the bars and channel rows on the first global layout only, once the scrollers have
	 * their widths.
	 */
	class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		boolean mLaidOut;
		
		@Override
		public void onGlobalLayout() {
			if(!mLaidOut) {
				mLaidOut = true;
				setUpDaysButtonBar(PhoneGridFragment.this.getActivity());
				setUpTimeIndicatorBar(PhoneGridFragment.this.getActivity());
				setUpChannels(PhoneGridFragment.this.getActivity(), 
						(int) PhoneGridFragment.this.getResources().getDimension(
								mIsTablet ? R.dimen.grid_item_height_tablet : R.dimen.grid_item_height));
			}
		}
		
		private void setUpDaysButtonBar(Activity activity) {
			final LinearLayout buttonBar = (LinearLayout)mRootView.findViewById(R.id.f_grid_daysButtonBar);
			
			// A third of the scroller width, so three day buttons fit on screen.
			final int width = mDaysScrollView.getWidth() / 3;
			final int dayNumber = DateTimeUtil.getDayOfWeek(mMetadata.getStartDate());
			
			// Latest day first
			final int startIdx = 6;
			// With i running from 6 down to 0, btnIdx = 6 - i places i = 0 (today) last, at button
			// 6, and i = 6 first, at button 0.
			for(int i=startIdx; i>=0; i--) {
				final int btnIdx = startIdx - i;
				
				// Counting backwards from the date of metadata
				final int labelId = (i + dayNumber - 1) % 7;
				
				final Button button = newDayButton(activity, width);

				buttonBar.addView(button);
				
				if(i==0) {
					// Number 0 is today
					button.setText(R.string.lbl_grid_today);
				} else if(i == 1) {
					// Number 1 is tomorrow
					button.setText(R.string.lbl_grid_tomorrow);
				} else {
					button.setText(getString(BTN_LABELS[labelId]));
				}
				
				button.setTag(R.id.tag_btn_index, btnIdx);
				button.setOnClickListener(mOnDayClickListener);
				
				// mDayBtns is indexed by btnIdx, the same index OnDayClickListener and
				// updateDayBar use.
				mDayBtns[btnIdx] = button;
			}
			
			// ensure that the last one is highlighted
			updateCurrentDayBtn(startIdx);
		}

		private Button newDayButton(Context context, final int width) {
			FontableButton button = new FontableButton(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, -4, 0, 0);
			button.setBackgroundResource(R.drawable.btn_day_bg_selector);
			button.setTextAppearance(context, R.style.MbcTextAppearance_Small);
			button.setTextColor(getResources().getColorStateList(R.drawable.btn_day_text_color_selector));
			button.setLayoutParams(lp);
			button.setTypeface();
			return button;
		}
		
		private void setUpTimeIndicatorBar(final Activity activity) {
			final LinearLayout hourBar = (LinearLayout) mRootView.findViewById(R.id.f_grid_hourIndicatorBar);
			
			// Auto-scroll to the right is turned off so the position set by updateHourBar stays.
			mHoursScrollView.setScrollRightOnLayout(false); // don't ever auto-scroll to right
			
			// Each hour slot is a third of the scroller width, as with the day buttons.
			final int width = mHoursScrollView.getWidth() / 3;
			
			final int height = mHoursScrollView.getHeight();
			
			// Makes 27 slots: blank labels at i = 25 and i = -1 pad both ends, and 24 down to 0
			// become labels zero-padded below 10, e.g. 7 gives "07:00". This count matches the 27
			// in the scroll math.
			for(int i=25; i>=-1; i--) { // an empty view in either ends of layout
				hourBar.addView(newHourView(activity, width, height, 
						(i == -1 || i == 25) ? "" : (i < 10 ? "0" + i + ":00" : i + ":00")));
			}
		}
		
		private TextView newHourView(Context context, int width, int height, String text) {
			FontableTextView textView = new FontableTextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			textView.setLayoutParams(lp);
			textView.setText(text);
	        textView.setGravity(Gravity.CENTER);
			textView.setTypeface();
			textView.setTextAppearance(context, R.style.MbcTextAppearance_Micro);
			return textView;
		}

		/**
		 * Rows are built only when the channel and schedule counts match, pairing mChannels and
		 * mSchedule by index; otherwise no row is added, but the first selection is still posted.
		 */
		private void setUpChannels(final Context context, int gridItemHeight) {
			
			final LinearLayout parent = (LinearLayout) mRootView.findViewById(R.id.f_grid_channelPrograms);
			final LayoutInflater inflater = LayoutInflater.from(context);
			
			// add ViewPagers
			if(mChannels.size() == mSchedule.size()) {
				 // channels are same size as schedules
				int rowCount = mChannels.size();
				
				for(int i=0; i<rowCount; i++) {
					
					final LinearLayout channelLayout = new LinearLayout(context);
					channelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, gridItemHeight));
					
					parent.addView(channelLayout);
					
					final ViewPager viewPager = new ViewPager(context);
					// Pager and logo share the row with weights 3 and 1, so the pager takes three
					// quarters of the width.
					viewPager.setLayoutParams(new LinearLayout.LayoutParams(0, gridItemHeight, 3));
					
					final SchedulePagerAdapter adapter = new SchedulePagerAdapter(inflater, mSchedule.get(i), i);
					
					viewPager.setAdapter(adapter);
					channelLayout.addView(viewPager);
					
					final PageChangeListener pageChangeListener = new PageChangeListener(adapter);
					mPageListeners.add(pageChangeListener);
					
					viewPager.setOnPageChangeListener(pageChangeListener);
					// The last page holds element 0, the first program in the schedule list.
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
					
					// channel logo
					final Channel channel = mChannels.get(i);
					
					final FrameLayout logoLayout= new FrameLayout(context);
					logoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, gridItemHeight, 1));
					logoLayout.setBackgroundResource(R.drawable.bg_grid_channel);
					logoLayout.setOnClickListener(mOnChannelClickListener);
					logoLayout.setTag(R.id.tag_channelId, channel.getId());
					
					final ImageView logoView = new ImageView(context);
					
					// The logo is two thirds of the row height; e.g. 90 px rows give 60 px logos.
					final int imageSize = gridItemHeight * 2 / 3;
					
					logoView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize, Gravity.CENTER));
					logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					channelLayout.addView(logoLayout);
					logoLayout.addView(logoView);
					
					ImageUtil.displayImage(logoView, channel.getLogoUrl(), null);
					
					// Added at the same index as the listener above, keeping the three row lists
					// aligned.
					mAdapters.add(adapter);
					mViewPagers.add(viewPager);
				}
			}
			
			// The starting time must be updated with a delay, because the view pagers are not 
			// recreated at this point. 
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setSelectedTime(System.currentTimeMillis(), SOURCE_NONE, true);
				}
			}, 2000l);
		}
	}
	
	/**
	 * Maps the hour bar's scroll position back to a time: live while scrolling for the indicator,
	 * and as a new selection once scrolling stops.
	 */
	class HourScrollListener implements ArabicHorizontalScrollView.OnScrollListener {
		@Override
		public void onScrollStateChanged(ArabicHorizontalScrollView view, int newState) {
			// scrolling has stopped
			if(newState == 0) {
				long time = computeTime(view);
				
				setSelectedTime(time, SOURCE_HOUR, false);
			}
		}
		
		/**
		 * Inverse of updateHourBar: scrollX divided by maxScrollX / 1620 gives the minutes to
		 * midnight. E.g. maxScrollX 1620 and scrollX 360 give 360, so 1080 minutes (18:00) are
		 * added to DateTimeUtil.removeTime of the current selection.
		 */
		private long computeTime(ArabicHorizontalScrollView view){
			final int maxScrollX = view.getMaxScrollX();
			final float minuteOffset = ((float)maxScrollX) / 27f / 60f;
			final int minutesToMidnight = (int) ((float)view.getScrollX() / minuteOffset);

			final long time = DateTimeUtil.removeTime(mSelectedTime);
			
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			cal.add(Calendar.MINUTE, 1440 - minutesToMidnight);
			
			return cal.getTimeInMillis();
		}
		
		@Override
		public void onScroll(ArabicHorizontalScrollView view, int l, int maxScrollX) {
			// Updates only the indicator label; the grid moves once scrolling stops.
			updateCurrentTimeIndicator(computeTime(view));
		}
	}
	
	/**
	 * Pages show schedule elements in reverse: page p holds element mCount - 1 - p, so with 10
	 * elements page 0 shows element 9 and page 9 shows element 0. The count is fixed at
	 * construction.
	 */
	class SchedulePagerAdapter extends PagerAdapter {
		private List<ScheduleElement> mElements;
		private int mCount;
		private int mRow;
		private LayoutInflater mInflater;
		
		SchedulePagerAdapter(LayoutInflater inflater, List<ScheduleElement> elements, int row) {
			mInflater = inflater;
			mElements = elements;
			mCount = elements.size();
			mRow = row;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = mInflater.inflate(mIsTablet ? R.layout.gi_grid_program_tablet : R.layout.gi_grid_program, container, false);
			container.addView(view);

			int elementPosition = getElementPosition(position);
			
			setUpView(view, elementPosition);

			return view;
		}
		
		protected ScheduleElement getElement(int position) {
			return mElements.get(position);
		}
		
		/**
		 * Binds one program page, storing row, element index, airing time and program id as tags
		 * for the shared click listener and for refreshProgramView's lookup.
		 */
		private void setUpView(View view, int elementPosition) {
			
			final ScheduleElement element = mElements.get(elementPosition);
			final ScheduleElement.ScheduleProgram program = element.getItem();

			MbcContract.Reminder reminder = new MbcContract.Reminder();
			reminder.programId = program.getProgramId();
			reminder.programTime = program.getStartDate();
			final boolean hasReminder = mReminders.contains(reminder);
			final boolean favorite = mFavoriteModel.isProgramFavorite(program.getProgramId());
			
			TextView titleView = (TextView)view.findViewById(R.id.gi_grid_program_name);
			titleView.setText(program.getTitle());
			
			TextView timeView = (TextView)view.findViewById(R.id.gi_grid_program_time);
			timeView.setText(DateTimeUtil.formatDuration(program.getStartDate(), program.getDuration()));
			
			TextView descriptionView = (TextView)view.findViewById(R.id.gi_grid_program_description);
			descriptionView.setText(program.getType());
			
			ImageView thumbnailView = (ImageView)view.findViewById(R.id.gi_grid_program_thumbnail);
			thumbnailView.setTag(R.id.tag_item_row, mRow);
			thumbnailView.setTag(R.id.tag_item_rowPosition, elementPosition);
			thumbnailView.setTag(R.id.tag_airing_time, program.getStartDate());
			// The plain tag holds the program id, which refreshProgramView searches for.
			thumbnailView.setTag(program.getProgramId());
			thumbnailView.setOnClickListener(mOnItemClickListener);
			
			ImageUtil.displayImage(thumbnailView, program.getThumbnail(), ImageUtil.ImageSize.THUMBNAIL, null);

			ToggleButton favoriteBtn = (ToggleButton)view.findViewById(R.id.gi_grid_program_favoriteBtn);
			favoriteBtn.setTag(R.id.tag_item_row, mRow);
			favoriteBtn.setTag(R.id.tag_item_rowPosition, elementPosition);
			favoriteBtn.setChecked(favorite);
			favoriteBtn.setOnClickListener(mOnItemClickListener);
			
			ToggleButton reminderBtn = (ToggleButton)view.findViewById(R.id.gi_grid_program_reminderBtn);

			// Reminders can be set only for programs that have not started. Past ones get a
			// disabled toggle, though its checked state still follows mReminders.
			if(program.getStartDate() > System.currentTimeMillis()) {
				reminderBtn.setTag(R.id.tag_item_row, mRow);
				reminderBtn.setTag(R.id.tag_item_rowPosition, elementPosition);
				reminderBtn.setOnClickListener(mOnItemClickListener);
				reminderBtn.setEnabled(true);
			} else {
				reminderBtn.setEnabled(false);
			}
			
			reminderBtn.setChecked(hasReminder);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		/**
		 * Since the page items are added backwards, need to use this method to fetch the 
		 * actual position from the backward list.
		 */
		private int getElementPosition(int position) {
			return (mCount-1) - position;
		}
		
		/**
		 * Scans from the last element down and returns the page of the first program whose airing
		 * covers the time, both ends inclusive, so a boundary instant maps to the later program.
		 * E.g. with A at 18:00 for 60 minutes and B at 19:00, the time 19:00 matches B at index 1,
		 * page 0. With no match the last page (element 0) is returned; an empty list yields -1.
		 */
		public int getPageForTime(final long selectedTime) {
			int page;
			for(int i=mCount-1; i>=0; i--) {
				final ScheduleElement element = mElements.get(i);
				final ScheduleElement.ScheduleProgram item = element.getItem();
				
				if(item.getStartDate() <= selectedTime 
						&& (item.getStartDate() + item.getDuration()) >= selectedTime) {
					page = (mCount-1) - i;
					
					return page;
				}
			}
			
			page = mCount-1;
			return page;
		}
	}
}
