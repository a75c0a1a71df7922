/*
 * Lists a user's favorite programs in the program_element row layout, each with its title, image,
 * next airing time and channel logo. Airing data comes from the app's DataModel. The program is
 * looked up by the favorite's program id, and the channel by the closest air time's channel id in
 * the ChannelsModel fetched once in the constructor. Row clicks report the favorite through
 * onProgramSelected. On a user's own profile, each row also shows a close button that reports
 * onFavoriteDeleted.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.ChannelsModel;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.Favorite;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.UserProfileFragment;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFavoritesAdapter extends ArrayAdapter<Favorite> implements View.OnClickListener {

	private List<Favorite> mFavorites;
	private UserProfileFragment.UserProfileFragmentCallbacks mCallbacks;
	/**
	 * Fetched once at construction; channel lookups in getView use this model's map.
	 */
	ChannelsModel mChannels;
	private int mImageViewHeight = 0;

	// type of the profile shown
	private UserProfileHeaderViewHolder.ProfileType mProfileType;
	private final Context mContext;

	public UserProfileFavoritesAdapter(Context context,
			UserProfileFragment.UserProfileFragmentCallbacks callbacks,
			UserProfileHeaderViewHolder.ProfileType profileType,
			List<Favorite> favoritesEntries) {
		super(context, R.layout.program_element, favoritesEntries);
		mContext = context;
		// This is the same list ArrayAdapter reads, so setAdapterData changes what getItem
		// returns.
		mFavorites = favoritesEntries;
		DataModel dataModel = AppUtil.getDataModel(context);
		mChannels = dataModel.getChannelsModel();
		this.mCallbacks = callbacks;
		this.mProfileType = profileType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.program_element, parent, false);

			holder = new ViewHolder();
			holder.airingTime = (TextView) view.findViewById(R.id.program_airingtime);
			holder.programTitle = (TextView) view.findViewById(R.id.program_title);
			holder.programImage = (ImageView) view.findViewById(R.id.program_image);
			holder.programChannelImage = (ImageView) view.findViewById(R.id.program_channel_image);
			holder.checkinCount = (TextView) view.findViewById(R.id.program_checkin_count);
			holder.closeButton = (ImageView) view.findViewById(R.id.close_image_button);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Row clicks go to onClick, which reads the favorite stored in the row's holder.
		view.setOnClickListener(this);

		Favorite favorite = getItem(position);
		holder.favorite = favorite;
		holder.programTitle.setText(favorite.getProgramName_t());
		// The checkin count in the shared layout is never shown for favorites.
		holder.checkinCount.setVisibility(View.GONE);

		// Only the UserProfile type gets the close button. The favorite is stored on the button's
		// tag, so the listener reports the row's current favorite.
		if (mProfileType == UserProfileHeaderViewHolder.ProfileType.UserProfile) {
			holder.closeButton.setVisibility(View.VISIBLE);
			holder.closeButton.setTag(favorite);
			// A new listener is attached on each bind and replaces the previous one.
			holder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Favorite favorite = (Favorite) v.getTag();
					mCallbacks.onFavoriteDeleted(favorite);
				}
			});
		}

		if (mImageViewHeight == 0) {
			mImageViewHeight = ImageUtil.calculateImageHeight(parent);
		}
		ImageUtil.setImageHeight(holder.programImage, mImageViewHeight);
		ImageUtil.displayImage(holder.programImage, favorite, ImageUtil.ImageSize.NORMAL, null);

		// Show airing time and channel logo
		Program program = AppUtil.getDataModel(mContext).getProgramModel().getProgramByID(favorite.getProgramID_s());
		// There are three outcomes. If no program is found or it has no closest air time, the
		// not-scheduled label is shown. A scheduled program shows its time, and the logo only if
		// its channel is in the channels map.
		if (program != null) {
			AirTime nextAirTime = program.getClosestAirTime();
			if (nextAirTime != null) {
				holder.airingTime.setText(nextAirTime.getAiringTimeString(mContext));
				final Channel channel = mChannels.getChannels().get(nextAirTime.getChannel());
				if (channel != null) {
					ImageUtil.displayImage(holder.programChannelImage, channel.getLogoUrl(), null);
					holder.programChannelImage.setVisibility(View.VISIBLE);
				} else {
					holder.programChannelImage.setVisibility(View.GONE);
				}
			} else {
				holder.airingTime.setText(R.string.lbl_program_not_scheduled);
				holder.programChannelImage.setVisibility(View.GONE);
			}
		} else {
			holder.airingTime.setText(R.string.lbl_program_not_scheduled);
			holder.programChannelImage.setVisibility(View.GONE);
		}

		return view;
	}

	public void setAdapterData(List<Favorite> favorites) {
		// Copying first keeps the data intact even if favorites is mFavorites itself, which
		// clear() would empty. No change notification is sent here.
		List<Favorite> temp = new ArrayList<Favorite>();
		temp.addAll(favorites);
		mFavorites.clear();
		mFavorites.addAll(temp);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row reports type 0 of four declared types, so it is recycled only with other
		// type-0 rows.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	private class ViewHolder {
		TextView airingTime;
		TextView programTitle;
		ImageView programImage;
		ImageView programChannelImage;
		TextView checkinCount;
		ImageView closeButton;
		Favorite favorite;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// holder.favorite is set on every bind, so it always names the row's current favorite.
		mCallbacks.onProgramSelected(holder.favorite);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
