/*
 * Binds a list of reminder entries to rows of the program_element layout, showing each reminder's
 * program title, thumbnail, channel logo and airing time. getView looks up each reminder's program
 * in the data model by program ID and keeps it in the row's ViewHolder. The row click handler
 * later reads that ViewHolder to open the program detail screen. Each row's close button carries
 * its reminder as a tag and hands it to the fragment callbacks for deletion. The reminder list is
 * shared with the caller, and clearAdapterData and setAdapterData empty or refill it in place.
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
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.model.ChannelsModel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to display the reminders view.
 *
 */
public class UserProfileRemindersAdapter extends BaseAdapter implements View.OnClickListener {

	/** The mContext. */
	private final Context mContext;
	/** The m callbacks. */
	private UserProfileFragment.UserProfileFragmentCallbacks mCallbacks;
	/** The height of the program images*/
	private int mImageViewHeight = 0;
	/** The reminder entries */
	List<MbcContract.Reminder> mReminders;
	/** The channels model */
	ChannelsModel mChannels;
	/**
	 * Instantiates a new UserProfileRemindersAdapter.
	 * 
	 * @param context
	 *            the context
	 * @param callbacks
	 *            the callbacks
	 * @param remindersEntries
	 *            the reminders to display
	 */
	public UserProfileRemindersAdapter(final Context context, final UserProfileFragment.UserProfileFragmentCallbacks callbacks, List<MbcContract.Reminder> remindersEntries) {
		// The list is kept by reference, so clearing or refilling it here also changes the list
		// the caller passed in.
		mContext = context;
		mCallbacks = callbacks;
		mReminders = remindersEntries;
		DataModel dataModel = AppUtil.getDataModel(mContext);
		mChannels = dataModel.getChannelsModel();

	}
	
	private void clearReminders() {
		// A null list is replaced with an empty one so that setAdapterData, which clears and fills
		// the list, has one to work on.
		if(mReminders == null)
			mReminders = new ArrayList<MbcContract.Reminder>();
		else
			mReminders.clear();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if (v == null) {
			// A row is inflated only when no recycled view is given; its child views are looked up
			// once and kept in the tag.
			v = LayoutInflater.from(mContext).inflate(R.layout.program_element, parent, false);
			holder = new ViewHolder();
			holder.airingTime = (TextView) v.findViewById(R.id.program_airingtime);
			holder.programTitle = (TextView) v.findViewById(R.id.program_title);
			holder.programImage = (ImageView) v.findViewById(R.id.program_image);
			holder.programChannelImage = (ImageView) v.findViewById(R.id.program_channel_image);
			holder.checkinCount = (TextView) v.findViewById(R.id.program_checkin_count);
			holder.closeButton  = (ImageView) v.findViewById(R.id.close_image_button);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The row's tag is the ViewHolder, which onClick reads to find the bound program.
		v.setOnClickListener(this);
		final MbcContract.Reminder reminder = mReminders.get(position);
		Program p = AppUtil.getDataModel(mContext).getProgramModel().getProgramByID(reminder.programId);
		holder.program = p;
		// A reminder whose program is not in the program model gets a null program, so the title
		// is cleared and the not-scheduled text is shown below.
		holder.programTitle.setText(p != null ? p.getTitle() : null);
		holder.checkinCount.setVisibility(View.GONE);
		holder.closeButton.setVisibility(View.VISIBLE);
		// The tag is reset on every bind, so a recycled row deletes the reminder it now shows and
		// not the one it showed before.
		holder.closeButton.setTag(reminder);
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MbcContract.Reminder reminder = (MbcContract.Reminder)v.getTag();
				mCallbacks.onReminderDeleted(reminder);
			}
		});
		// The image height is computed from the parent on the first bind only, then reused for
		// every row.
		if(mImageViewHeight == 0)
			mImageViewHeight = ImageUtil.calculateImageHeight(parent);
		ImageUtil.setImageHeight(holder.programImage, mImageViewHeight);
		ImageUtil.displayImage(holder.programImage, p != null ? p.getThumbnail() : null, ImageUtil.ImageSize.NORMAL, null);
		if(p == null){
			holder.airingTime.setText(R.string.lbl_program_not_scheduled);
			holder.programChannelImage.setVisibility(View.GONE);
		}else{
			// The logo comes from the channel stored with the reminder and is hidden when that
			// channel is unknown or its logo URL is null or empty.
			Channel channel = mChannels.getChannels().get(reminder.channelId);
			if (channel != null && channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty()) {
				ImageUtil.displayImage(holder.programChannelImage, channel.getLogoUrl(),null);
				holder.programChannelImage.setVisibility(View.VISIBLE);
			} else {
				holder.programChannelImage.setVisibility(View.GONE);
			}
			holder.airingTime.setText(DateTimeUtil.getReadableLocalDate(mContext, reminder.programTime));
		}
		
		return v;
	}

	public void clearAdapterData() {
		clearReminders();
	}

	
	public void setAdapterData( final List<MbcContract.Reminder> reminderEntries) {
		List<MbcContract.Reminder> temp = new ArrayList<MbcContract.Reminder>();
		// Copying first keeps this correct when the caller passes the adapter's own list, because
		// clearing mReminders would otherwise empty the source before it is added back.
		temp.addAll(reminderEntries);
		mReminders.clear();
		mReminders.addAll(temp);
	}

	/**
	 * Class which holds reference to the views
	 * 
	 * 
	 */
	private static class ViewHolder {
		
		TextView airingTime;
	
		TextView programTitle;
		
		ImageView programImage;
		
		ImageView programChannelImage;
		
		ImageView closeButton;
		
		TextView checkinCount;
		
		Program program;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	   ViewHolder holder = (ViewHolder) v.getTag();
	   // Rows whose program could not be found ignore the tap.
	   if (holder.program == null)
		   return;
	   String programId = holder.program.getProgramID();
	   mContext.startActivity(ProgramDetailActivity.INTENT_VIEW(mContext, programId));
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Positions at or past the list size give null; with three reminders, position 3 returns
		// null and position 2 returns the third entry.
		return mReminders.size() > position ? mReminders.get(position) != null ? mReminders.get(position) : 
			null : null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mReminders != null? mReminders.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every row reports the same type, so a recycled view passed to getView is a
		// program_element row with a ViewHolder tag.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
}
