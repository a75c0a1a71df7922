/*
 * Binds and drives the header of a profile screen: avatar, name, bio, the FB and TW provider
 * icons, and four tabs that each show an icon, label and count. Both public constructors run the
 * same sequence: they bind the views, hide the reminders tab for a friend profile, then zero the
 * counters. Because of that order, fields set before bindViews decide which listeners get
 * attached. Callers then fill in data through the setters and call selectTab, which marks one tab
 * selected and moves the arrow under it. Arrow placement depends on measured tab positions, so a
 * one-shot layout listener repeats it once the tab row has been laid out.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

/**
 * Helper class for View Holder pattern.
 * 
 */
public class UserProfileHeaderViewHolder {

	/**
	 * Callbacks fired by taps on the FB and TW icons; the icon's selected state is left for the
	 * caller to update through setFbIcon or setTwIcon.
	 */
	public interface OnProviderConnection {

		public void addFBConnection();

		public void removeFBConnection();

		public void addTWConnection();

		public void removeTWConnection();
	}

	/**
	 * Stays null for the two-argument constructor, which makes bindViews hide both provider icons
	 * and attach no click listeners to them.
	 */
	private OnProviderConnection mOnProviderConnection = null;

	public static enum UserProfileTab {
		FRIENDS, REMINDERS, FAVORITES, USER_ACTIVITY
	}

	public static enum ProfileType {
		UserProfile, FriendProfile
	}

	/**
	 * This default holds for the two-argument constructor; only the three-argument one switches to
	 * UserProfile.
	 */
	ProfileType mProfileType = ProfileType.FriendProfile;

	static final int SELECTED_TAB_BG = R.color.grey_dark;
	static final int UNSELECTED_TAB_BG = 0;

	ImageView mUserAvatar;
	ImageView mFbIcon;
	ImageView mTwIcon;
	ImageView mArrow;
	FontableTextView mUserName;
	FontableTextView mUserBio;

	View mFriendsTab;
	ImageView mFriendsIcon;
	FontableTextView mFriendsCount;

	View mRemindersTab;
	ImageView mRemindersIcon;
	FontableTextView mRemindersCount;
	View mRemindersSeparator;

	View mFavoritesTab;
	ImageView mFavoritesIcon;
	FontableTextView mFavoritesCount;

	View mUserActivityTab;
	ImageView mUserActivityIcon;
	FontableTextView mUserActivityCount;

	View.OnClickListener mClickListener;

	/**
	 * Text written into every counter by resetTabCounters; the public constructors load it from a
	 * string resource.
	 */
	final String STRING_ZERO;

	/**
	 * Null until selectTab runs; both the layout listener and selectTab pass it on to
	 * updateArrowPosition.
	 */
	private UserProfileTab mUserProfileTabSelected;

	private UserProfileHeaderViewHolder() {
		STRING_ZERO = "0";
	}

	public UserProfileHeaderViewHolder(View view,
			View.OnClickListener clickListener) {
		// Must be assigned before bindViews, which hands this listener to all four tabs.
		mClickListener = clickListener;
		STRING_ZERO = view.getResources().getString(R.string.zero_string);

		bindViews(view);
		updateProfileType();
		resetTabCounters();
	}

	public UserProfileHeaderViewHolder(View view,
			OnProviderConnection onProviderConnection,
			View.OnClickListener clickListener) {
		// Profile type and callback are set before bindViews, because bindViews checks
		// mOnProviderConnection to decide whether the provider icons are shown and wired, and
		// updateProfileType then keeps the reminders tab visible.
		mProfileType = ProfileType.UserProfile;

		mOnProviderConnection = onProviderConnection;
		mClickListener = clickListener;
		STRING_ZERO = view.getResources().getString(R.string.zero_string);

		bindViews(view);
		updateProfileType();
		resetTabCounters();

	}

	private void setSelectedTab(UserProfileTab mUserProfileTab) {
		mUserProfileTabSelected = mUserProfileTab;
	}

	public UserProfileTab getSelectedTab() {
		return mUserProfileTabSelected;
	}

	/**
	 * Only the chosen tab ends up selected. The reminders tab is skipped for a friend profile,
	 * since updateProfileType has hidden it. The arrow moves at once, which lands in the right
	 * place only after the tabs have been laid out.
	 */
	public void selectTab(UserProfileTab selectedTab) {

		setSelectedTab(selectedTab);
		boolean selected;

		selected = selectedTab == UserProfileTab.FRIENDS;
		mFriendsTab.setSelected(selected);

		if (mProfileType == ProfileType.UserProfile) {
			selected = selectedTab == UserProfileTab.REMINDERS;
			mRemindersTab.setSelected(selected);
		}

		selected = selectedTab == UserProfileTab.FAVORITES;
		mFavoritesTab.setSelected(selected);

		selected = selectedTab == UserProfileTab.USER_ACTIVITY;
		mUserActivityTab.setSelected(selected);

		updateArrowPosition(selectedTab);
	}

	public void setUserAvatar(String imgUrl) {
		ImageUtil.displayAvatar(mUserAvatar, imgUrl);
	}

	public void setFbIcon(boolean selected) {
		mFbIcon.setSelected(selected);
	}

	/**
	 * Writes the number as plain decimal text, e.g. 12 becomes "12". A REMINDERS count is still
	 * written on a friend profile even though that tab is hidden.
	 */
	public void setTabCounter(UserProfileTab tab, int nr) {
		final String strCount = Integer.toString(nr);

		switch (tab) {
		case FRIENDS:
			mFriendsCount.setText(strCount);
			break;
		case REMINDERS:
			mRemindersCount.setText(strCount);
			break;
		case FAVORITES:
			mFavoritesCount.setText(strCount);
			break;
		case USER_ACTIVITY:
			mUserActivityCount.setText(strCount);
			break;
		}
	}

	public void setTwIcon(boolean selected) {
		mTwIcon.setSelected(selected);
	}

	/**
	 * INVISIBLE rather than GONE, so the bio keeps its space in the layout. A non-empty bio sets
	 * the text and makes the view visible.
	 */
	public void setUserBio(String bio) {
		if (bio == null || bio.isEmpty()) {
			mUserBio.setVisibility(View.INVISIBLE);
			// Clears the old text as well, so the hidden view holds no earlier bio.
			mUserBio.setText(R.string.empty_string);
		} else {
			mUserBio.setVisibility(View.VISIBLE);
			mUserBio.setText(bio);
		}
	}

	public void setUserName(String name) {
		mUserName.setText(name);
	}

	private void bindViews(View view) {
		final View tabLayout = view
				.findViewById(R.id.user_profile_header_tabs);

		// update arrow position according to layout when it has been drawn
		// we need to update arrow position only when tabs layout is complete
		tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {

						// Before the first layout every getRight() returns 0, so this pass
						// recomputes the margin with real positions, using whichever tab selectTab
						// has stored.
						updateArrowPosition(mUserProfileTabSelected);
						ViewTreeObserver obs = tabLayout
								.getViewTreeObserver();

						// The listener removes itself after one call, so later layout passes leave
						// the arrow alone and only selectTab moves it. The removal method was
						// renamed in API 16, hence the version check.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							obs.removeOnGlobalLayoutListener(this); // new
																	// API:
																	// 16+
						} else {
							obs.removeGlobalOnLayoutListener(this); // old
																	// API
						}
					}
				});

		mUserName = (FontableTextView) view
				.findViewById(R.id.user_profile_header_user_name);
		mUserBio = (FontableTextView) view
				.findViewById(R.id.user_profile_header_user_bio);
		mUserAvatar = (ImageView) view
				.findViewById(R.id.user_profile_header_avatar);
		mFbIcon = (ImageView) view
				.findViewById(R.id.user_profile_header_fb_icon);
		mTwIcon = (ImageView) view
				.findViewById(R.id.user_profile_header_tw_icon);

		if (mOnProviderConnection == null) {
			mFbIcon.setVisibility(View.GONE);
			mTwIcon.setVisibility(View.GONE);
		}

		mArrow = (ImageView) view
				.findViewById(R.id.user_profile_header_arrow);

		mFriendsTab = view.findViewById(R.id.user_profile_header_tab_friends);
		final FontableTextView friendsLabel = (FontableTextView) mFriendsTab
				.findViewById(R.id.user_profile_tab_label);
		friendsLabel.setText(R.string.lbl_friends);

		mFriendsCount = (FontableTextView) mFriendsTab
				.findViewById(R.id.user_profile_tab_count);

		mFriendsIcon = (ImageView) mFriendsTab
				.findViewById(R.id.user_profile_tab_icon);
		mFriendsIcon.setImageResource(R.drawable.icon_friends);
		mFriendsTab.setOnClickListener(mClickListener);

		mRemindersTab = view
				.findViewById(R.id.user_profile_header_tab_reminders);
		final FontableTextView remLabel = (FontableTextView) mRemindersTab
				.findViewById(R.id.user_profile_tab_label);
		remLabel.setText(R.string.lbl_reminders);

		mRemindersCount = (FontableTextView) mRemindersTab
				.findViewById(R.id.user_profile_tab_count);

		mRemindersSeparator = view
				.findViewById(R.id.user_profile_header_tab_reminders_separator);
		mRemindersIcon = (ImageView) mRemindersTab
				.findViewById(R.id.user_profile_tab_icon);
		mRemindersIcon.setImageResource(R.drawable.ic_reminders);
		mRemindersTab.setOnClickListener(mClickListener);

		mFavoritesTab = view
				.findViewById(R.id.user_profile_header_tab_favorites);
		final FontableTextView favLabel = (FontableTextView) mFavoritesTab
				.findViewById(R.id.user_profile_tab_label);
		favLabel.setText(R.string.lbl_favorites);

		mFavoritesCount = (FontableTextView) mFavoritesTab
				.findViewById(R.id.user_profile_tab_count);

		mFavoritesIcon = (ImageView) mFavoritesTab
				.findViewById(R.id.user_profile_tab_icon);
		mFavoritesIcon.setImageResource(R.drawable.ic_favourites);
		mFavoritesTab.setOnClickListener(mClickListener);

		mUserActivityTab = view
				.findViewById(R.id.user_profile_header_tab_user_activity);
		final FontableTextView activityLabel = (FontableTextView) mUserActivityTab
				.findViewById(R.id.user_profile_tab_label);
		activityLabel.setText(R.string.lbl_user_activity);

		mUserActivityCount = (FontableTextView) mUserActivityTab
				.findViewById(R.id.user_profile_tab_count);

		mUserActivityIcon = (ImageView) mUserActivityTab
				.findViewById(R.id.user_profile_tab_icon);
		mUserActivityIcon.setImageResource(R.drawable.ic_checkins);
		mUserActivityTab.setOnClickListener(mClickListener);

		// Each tap reads the icon's current selected state: a selected icon asks to remove the
		// connection, an unselected one asks to add it.
		if (mOnProviderConnection != null) {
			mFbIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFbIcon.isSelected()) {
						mOnProviderConnection.removeFBConnection();
					} else {
						mOnProviderConnection.addFBConnection();
					}
				}
			});

			mTwIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTwIcon.isSelected()) {
						mOnProviderConnection.removeTWConnection();
					} else {
						mOnProviderConnection.addTWConnection();
					}
				}
			});
		}

	}

	/**
	 * Requires bindViews to have run, since it writes to the count views found there.
	 */
	private void resetTabCounters() {
		mFriendsCount.setText(STRING_ZERO);
		mRemindersCount.setText(STRING_ZERO);
		mFavoritesCount.setText(STRING_ZERO);
		mUserActivityCount.setText(STRING_ZERO);
	}

	private void updateArrowPosition(UserProfileTab selectedTab) {
		RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) mArrow
				.getLayoutParams();

		int selectedTabRight = 0;

		switch (selectedTab) {
		case FRIENDS:
			selectedTabRight = mFriendsTab.getRight();
			break;
		case REMINDERS:
			selectedTabRight = mRemindersTab.getRight();
			break;
		case FAVORITES:
			selectedTabRight = mFavoritesTab.getRight();
			break;
		case USER_ACTIVITY:
			selectedTabRight = mUserActivityTab.getRight();
			break;
		default:
			break;
		}

		// margins for arrow according to selectedTabRight value
		// selectedTabRight(pos of selected tab) - arrowWidth(pos of arrow) -
		// paddingFromRight(distance between right margin and arrow)
		arrowParams.setMargins(
				(selectedTabRight - mArrow.getWidth() - dpToPx(
						mArrow.getContext(), 20f)),
				dpToPx(mArrow.getContext(), -2f), 0, 0);
		// Example at density 2.0, with the selected tab's right edge at 300 px and a 24 px wide
		// arrow: 20 dp is 40 px, so the left margin is 300 - 24 - 40 = 236 px, and the top margin
		// is -2 dp = -4 px.
		mArrow.setLayoutParams(arrowParams);
	}

	/**
	 * Scales dp by the screen density and truncates toward zero; e.g. at density 1.5, 20 dp gives
	 * 30 px and -2 dp gives -3 px.
	 */
	private int dpToPx(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				dm);
	}
	
	/**
	 * Only hides views, so it must run after bindViews; a user profile keeps the reminders tab and
	 * its separator as inflated.
	 */
	private void updateProfileType() {
		if(mProfileType == ProfileType.FriendProfile) {
			mRemindersTab.setVisibility(View.GONE);
			mRemindersSeparator.setVisibility(View.GONE);
		}
	}

}
