/*
 * Shows the broadcast schedule for tablets as a scrollable channel-by-time grid, one column per
 * minute going by the MINUTE_IN_MILLIS divisions, with a row of seven day buttons and a time
 * indicator kept in step with scrolling. The inner Adapter reads the inherited schedule, channel
 * list and metadata and creates and binds program cells, channel headers and hourly column headers
 * through holder objects stored as view tags. Day clicks and scroll callbacks both convert between
 * grid columns and clock time to move the grid and update the selected day and indicator. After
 * the first layout pass the grid jumps to the current time and the grid loading time is reported
 * once.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.ScheduleElement;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.BaseScheduleAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleView;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TabletGridFragment extends GridFragment { 
	
	private static final String TAG = LogUtil.makeLogTag(TabletGridFragment.class);
	private static final boolean LOGD = false;
	
	/* **********************************************************************
	 * Members
	 * ***********************************************************************/
	private Adapter mAdapter;

	private ScheduleView mScheduleView;
	
	/**
	 * One shared listener instance serves all seven day buttons; it tells them apart by the index
	 * tag set in setUpDayBtns.
	 */
	private View.OnClickListener mOnDayClickListener = new OnDayClickListener();
	
	/* **********************************************
	 * Lifecycle Hooks
	 * **********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken here so the tracked loading time covers view creation, first layout and the first
		// scroll; scrollToActualTime reports it and then resets it to 0.
		mLoadingStartTime = System.currentTimeMillis();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.f_grid_tab, container, false);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			// Guards against repeated scrolling on API levels below Jelly Bean, where the listener
			// stays registered and fires on every later layout pass.
			boolean scrolled = false;
			
			@Override
			public void onGlobalLayout() {
				if(!scrolled) {
					// Scrolling waits for a global layout because getVisibleColumns depends on the
					// schedule view's measured size.
					scrollToActualTime();

					if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
						removeScheduleGlobalLayoutListener(mRootView, this);
					}
					scrolled = true;
				}
			}
		});
		mScheduleView = (ScheduleView) mRootView.findViewById(R.id.f_grid_schedule);
		mScheduleView.setOnScrollListener(new OnScrollDetector());
		
		mTimeIndicator = (TextView) mRootView.findViewById(R.id.f_grid_timeIndicator);
		mDayBtns = setUpDayBtns();
		
		// Starts with the first day selected and the indicator at the current time until the first
		// layout scroll moves the grid.
		updateCurrentDayBtn(0);
		updateCurrentTimeIndicator(System.currentTimeMillis());
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is created here, not in onCreateView, and getScheduleElement dereferences
		// it, so it must not be called before this point.
		mAdapter = new Adapter(getActivity());
		mScheduleView.setAdapter(mAdapter);
	}
	
	@Override
	protected void refreshProgramView(final String clickedProgramId, final Long clickedAiringTime) {
		// Both values are needed: the program id finds the cells and the airing time picks out the
		// one showing this broadcast for the reminder state.
		if(null!=clickedProgramId && null!=clickedAiringTime) {
			final boolean favorite = mFavoriteModel.isProgramFavorite(clickedProgramId);
			// Cells are found by the plain tag on each thumbnail, which ProgramHolder sets to the
			// program id; the toggles are then looked up through the thumbnail's parent.
			final List<View> views = mScheduleView.findViewsWithTag(clickedProgramId);				
			// Favorite state belongs to the program, so every airing of it in the grid is updated.
			for(View view : views) {					
				final ToggleButton favoriteBtn = (ToggleButton) ((View) view.getParent()).findViewById(R.id.gi_grid_program_favoriteBtn);
				favoriteBtn.setChecked(favorite);
			}
			
			final MbcContract.Reminder reminder = new MbcContract.Reminder();
			reminder.programId = clickedProgramId;
			reminder.programTime = clickedAiringTime;
			final boolean hasReminder = mReminders.contains(reminder);
			// A reminder belongs to one airing, so only cells whose airing-time tag equals the
			// clicked time change.
			for(View view : views) {
				final Long airingTime = (Long) view.getTag(R.id.tag_airing_time);					
				if(airingTime.equals(clickedAiringTime)) {						
					final ToggleButton reminderBtn = (ToggleButton) ((View)view.getParent()).findViewById(R.id.gi_grid_program_reminderBtn);
					reminderBtn.setChecked(hasReminder);
				}
			}
		}
	}
	
	@Override
	protected ScheduleElement getScheduleElement(int row, int position) {
		return mAdapter.getItem(row, position);
	}
	

	private Button[] setUpDayBtns() {
		final Button[] mDayBtns = new Button[7];
		final int dayNumber = DateTimeUtil.getDayOfWeek(mMetadata.getStartDate());
		for (int i=0; i < 7; i++) {
			final Button btn = mDayBtns[i] = (Button) mRootView.findViewById(BTN_IDS[i]);
			// Rotates the labels so button 0 shows the weekday of the schedule start; for example,
			// with dayNumber 3, button 0 gets label 2 and button 5 gets (5+3-1)%7 = 0.
			final int labelId = (i + dayNumber - 1) % 7;
			btn.setText(getString(BTN_LABELS[labelId]));
			btn.setOnClickListener(mOnDayClickListener);
			btn.setTag(R.id.tag_btn_index, i);
		}
		return mDayBtns;
	}

	private void scrollToActualTime() {
		final int middleColumn = mScheduleView.getVisibleColumns() / 2;
		// The elapsed milliseconds since the schedule start are divided into minute columns.
		final int offsetColumn = (int)(System.currentTimeMillis() - mMetadata.getStartDate()) / MINUTE_IN_MILLIS;
		// Subtracting half the visible width centres the current time on screen; the result is
		// clamped at 0 so times near the start scroll to the first column.
		mScheduleView.scrollToColumn(Math.max(offsetColumn - middleColumn, 0));
		
		// Reported only while mLoadingStartTime is positive, so only the first call after onCreate
		// is tracked and later calls from the "now" button are not.
		if(mLoadingStartTime > 0) TrackingUtils.trackGridLoadingTime(getActivity(), System.currentTimeMillis() - mLoadingStartTime);
		mLoadingStartTime = 0;
	}
	
	
	/* **********************************************************************
	 * Listeners
	 * ***********************************************************************/
	
	class OnDayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int idx = (Integer)v.getTag(R.id.tag_btn_index);
			// Day idx starts idx full days of columns in, shifted back by the timezone offset in
			// minutes; if DAY_IN_HOURS is 24 and HOUR_IN_MINUTES is 60 with no offset, button 2
			// scrolls to column 2880.
			final int column = Math.max(idx * DAY_IN_HOURS * HOUR_IN_MINUTES - mTimezoneOffsetMillis / MINUTE_IN_MILLIS, 0);
			mScheduleView.scrollToColumn(column);
			updateCurrentDayBtn(idx);
			// The indicator shows the time at the centre of the visible columns, matching the
			// value onScroll computes.
			updateCurrentTimeIndicator(mMetadata.getStartDate() + (mScheduleView.getVisibleColumns() / 2 + column) * MINUTE_IN_MILLIS);
		}
	}
	
	class OnScrollDetector implements ScheduleView.OnScrollListener {
		
		
		@Override
		public void onScrollStateChanged(ScheduleView view, int scrollState) {
			switch(scrollState) {
			// Scroll state value 2 pauses image loading while the grid scrolls, and every other
			// state resumes it.
			case 2:
				ImageLoader.getInstance().pause();
				break;
			default:
				ImageLoader.getInstance().resume();
				break;
	        }
		}

		@Override
		public void onScroll(ScheduleView view, int firstVisibleColumn,	int visibleColumnsCount, int totalColumnsCount) {
			// Converts the first visible column to hours, adds the timezone offset in hours and
			// divides by the hours per day to pick the day button, never below 0.
			final int day = Math.max(((firstVisibleColumn / HOUR_IN_MINUTES + mTimezoneOffsetMillis / HOUR_IN_MILLIS) / DAY_IN_HOURS), 0);
			
			updateCurrentDayBtn(day);
			updateCurrentTimeIndicator(mMetadata.getStartDate() + (visibleColumnsCount/2 + firstVisibleColumn) * MINUTE_IN_MILLIS);
		}
	}
	
	
	/* ****************************************************************************
	 * Adapter
	 * *****************************************************************************/
	
	class Adapter extends BaseScheduleAdapter {

		private LayoutInflater mInflater;
		
		Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View createView(int row, int rowPosition, ViewGroup parent) {
			final View v = mInflater.inflate(R.layout.gi_grid_program, parent, false);
			// The holder is kept as the cell's tag so bindView can reuse the looked-up child views
			// when a cell is rebound.
			v.setTag(new ProgramHolder(v, mOnItemClickListener));
			return v;
		}
		
		@Override
		public void bindView(int row, int rowPosition, View view, ViewGroup parent) {
			final ProgramHolder holder = (ProgramHolder) view.getTag();
			final ScheduleElement item = getItem(row, rowPosition);
			
			// Built from the program id and start time to query mReminders for this particular
			// airing.
			final MbcContract.Reminder reminder = new MbcContract.Reminder();
			reminder.programId = item.getItem().getProgramId();
			reminder.programTime = item.getItem().getStartDate();
			final boolean hasReminder = mReminders.contains(reminder);
			final boolean favorite = mFavoriteModel.isProgramFavorite(item.getItem().getProgramId());
			
			holder.bindView(row, rowPosition, item.getItem(), hasReminder, favorite);
		}
		
		@Override
		public View createRowHeaderView(int row, ViewGroup parent) {
			final View v = mInflater.inflate(R.layout.ri_channel, parent, false);
			v.setTag(new ChannelHolder(v));
			return v;
		}
		
		@Override
		public void bindRowHeaderView(int row, View view, ViewGroup parent) {
			final Channel channel = getRowHeaderItem(row);
			final ChannelHolder holder = (ChannelHolder)view.getTag();
			holder.bindView(channel, mOnChannelClickListener);
		}
		
		@Override
		public View createColumnHeaderView(int position, ViewGroup parent) {
			return mInflater.inflate(R.layout.ci_item, parent, false);
		}
		
		@Override
		public void bindColumnHeaderView(int position, View view, ViewGroup parent) {
			final TextView textView = (TextView) view;
			final String item = getColumnHeaderItem(position);
			textView.setText(item);
		}
		
		@Override
		public boolean isEmpty() {
			// Reports empty while no schedule is set, so the count methods below, which
			// dereference mSchedule, are only safe once it exists.
			return null == mSchedule || mSchedule.isEmpty();
		}

		@Override
		public int getRowCount() {
			return mSchedule.size();
		}

		@Override
		public int getColumnCount() {	
			return mMetadata.getColumnSpan();
		}

		@Override
		public int getRowItemCount(int row) {	
			return mSchedule.get(row).size();
		}

		@Override
		public int getHeadersCount() {
			// One header per 60 columns, that is one per hour; any remaining minutes short of a
			// full hour get no header.
			return mMetadata.getColumnSpan() / 60;
		}

		@Override
		public ScheduleElement getItem(int row, int rowPosition) {
			return mSchedule.get(row).get(rowPosition);
		}

		@Override
		public Channel getRowHeaderItem(int row) {
			return mChannels.get(row);
		}

		@Override
		public String getColumnHeaderItem(int position) {
			// Header position times one hour in milliseconds, added to the schedule start, gives
			// the label for each hourly header.
			final long time = mMetadata.getStartDate() + position * 60 * 60 * 1000;
			return DateTimeUtil.formatTime(time);
		}

		@Override
		public View getCornerView(ViewGroup parent) {
			View v = mInflater.inflate(R.layout.grid_corner, parent, false);
			// The "now" button is always drawn as selected and scrolls back to the current time
			// when tapped.
			v.findViewById(R.id.grid_corner_nowBtn).setSelected(true);
			v.findViewById(R.id.grid_corner_nowBtn).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					scrollToActualTime();
				}
			});
			return v;
		}
	}
	
	
	/* ****************************************************************************
	 * Various Holders
	 * *****************************************************************************/
	static class ChannelHolder {
		public View rootView;
		public ImageView thumbnailView;
		
		ChannelHolder(View v) {
			this.rootView = v;
			this.thumbnailView = (ImageView) v.findViewById(R.id.ri_channel_logo);
		}
		
		void bindView(Channel channel, View.OnClickListener onClickListener) {
			ImageUtil.displayImage(thumbnailView, channel.getLogoUrl(), null);
			// The channel id tag lets the shared channel click listener tell which channel row was
			// tapped.
			rootView.setTag(R.id.tag_channelId, channel.getId());
			rootView.setOnClickListener(onClickListener);
		}
	}
	
	
	static class ProgramHolder {
		ImageView mThumbnail;
		TextView mTitle;
		TextView mTime;
		TextView mDescription;
		ToggleButton mFavoriteBtn;
		ToggleButton mReminderBtn;
		
		ProgramHolder(View v, View.OnClickListener onClickListener) {
			mThumbnail = (ImageView) v.findViewById(R.id.gi_grid_program_thumbnail);
			mTitle = (TextView) v.findViewById(R.id.gi_grid_program_name);
			mTime = (TextView) v.findViewById(R.id.gi_grid_program_time);
			mDescription = (TextView) v.findViewById(R.id.gi_grid_program_description);
			mFavoriteBtn = (ToggleButton) v.findViewById(R.id.gi_grid_program_favoriteBtn);
			mReminderBtn = (ToggleButton) v.findViewById(R.id.gi_grid_program_reminderBtn);
			
			// The thumbnail and both toggles share one item listener, which tells cells apart by
			// the row and position tags set in bindView.
			mThumbnail.setOnClickListener(onClickListener);
			mFavoriteBtn.setOnClickListener(onClickListener);
			mReminderBtn.setOnClickListener(onClickListener);
		}
		
		void bindView(int row, int rowPosition, ScheduleElement.ScheduleProgram program, boolean hasReminder, boolean favorite) {
			mTitle.setText(program.getTitle());
			mTime.setText(DateTimeUtil.formatDuration(program.getStartDate(), program.getDuration()));
			mDescription.setText(program.getTitle());
			ImageUtil.displayImage(mThumbnail, program.getThumbnail(), ImageUtil.ImageSize.THUMBNAIL, null);
			
			mThumbnail.setTag(R.id.tag_item_row, row);
			mThumbnail.setTag(R.id.tag_item_rowPosition, rowPosition);
			// The plain tag holds the program id that refreshProgramView searches for, and the
			// airing-time tag tells apart airings of the same program.
			mThumbnail.setTag(program.getProgramId());
			mThumbnail.setTag(R.id.tag_airing_time, program.getStartDate());
			
			mFavoriteBtn.setTag(R.id.tag_item_row, row);
			mFavoriteBtn.setTag(R.id.tag_item_rowPosition, rowPosition);
			mFavoriteBtn.setChecked(favorite);
			// Reminders can only be toggled for programs that have not started yet; for past
			// airings the button is disabled and its row tags are not updated.
			if(program.getStartDate() > System.currentTimeMillis()) {
				mReminderBtn.setTag(R.id.tag_item_row, row);
				mReminderBtn.setTag(R.id.tag_item_rowPosition, rowPosition);
				mReminderBtn.setEnabled(true);
			} else {
				mReminderBtn.setEnabled(false);
			}
			// The checked state is set even when the button is disabled, so an existing reminder
			// still shows.
			mReminderBtn.setChecked(hasReminder);
		}
	}
	
	/**
	 * Only called when the SDK level is Jelly Bean or higher, which is when
	 * removeOnGlobalLayoutListener exists.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeScheduleGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
