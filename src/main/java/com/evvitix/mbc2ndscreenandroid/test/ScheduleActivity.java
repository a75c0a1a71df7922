/*
 * Hosts a ScheduleFragment in the a_main container and keeps the advertisement slot hidden. The
 * fragment is added under the tag "FRAGMENT" only when no fragment with that tag exists, so a
 * recreated activity reuses the restored one. The drawer callback and showAdvertisement do
 * nothing.
 */
package com.evvitix.mbc2ndscreenandroid.test;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;

public class ScheduleActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, AdvertisementListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		// After a configuration change the fragment manager restores the tagged fragment itself,
		// so adding it again here would stack a second schedule on top of the first.
		if (getSupportFragmentManager().findFragmentByTag("FRAGMENT") == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.a_main_container, new ScheduleFragment(), "FRAGMENT").commit();
		}
		// The demo requests no ad, so the ad slot of a_main starts hidden, as in the other hosts.
		hideAdvertisement();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
	}

	@Override
	public void hideAdvertisement() {
		// Hides whatever fragment a_main places in the advertisement slot, using a transaction of
		// its own.
		getSupportFragmentManager().beginTransaction()
				.hide(getSupportFragmentManager().findFragmentById(R.id.a_main_advertisement)).commit();
	}

	@Override
	public void showAdvertisement() {
	}

}
