package com.evvitix.mbc2ndscreenandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StartUpActivity;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;

public class ActivityUtil {

	/**
	 * When the data model is not valid (e.g. the process was killed and restarted on this screen),
	 * starts StartUpActivity in a new, cleared task and finishes the activity. Returns true then,
	 * and the caller sets nothing up.
	 */
	public static boolean restartIfDataInvalid(Activity activity) {
		if (AppUtil.getDataModel(activity).isValid()) {
			return false;
		}
		Intent intent = StartUpActivity.INTENT_VIEW(activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}

	/**
	 * Phones are held in portrait; tablets turn freely.
	 */
	public static void setActivityOrientation(Activity activity) {
		if (!isTablet(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Shows only the custom bar in the action bar, across its whole width, and joins it to the
	 * layout's navigation drawer. Returns the drawer fragment, or null when the layout has no drawer.
	 */
	public static NavigationDrawerFragment setUpNavigationDrawer(ActionBarActivity activity, MbcDrawerActionBar customActionBar) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customActionBar.getView(), new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.navigation_drawer_layout);
		if (drawerFragment == null || drawerLayout == null) {
			return null;
		}
		drawerFragment.setUp(drawerLayout, customActionBar);
		return drawerFragment;
	}

	/**
	 * Smallest width of 600dp or more, or a large (or xlarge) screen.
	 */
	public static boolean isTablet(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.smallestScreenWidthDp >= 600
				|| (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * A null view (e.g. a fragment whose view was never created) hides nothing.
	 */
	public static void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void removeFocus(View view) {
		view.clearFocus();
	}
}
