package com.evvitix.mbc2ndscreenandroid.test;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;

public class ScheduleActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		// Add the fragment only when none is tagged yet. After recreation the manager restores it,
		// and adding again would stack a second copy.
		if (getSupportFragmentManager().findFragmentByTag("FRAGMENT") == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.a_main_container, new ScheduleFragment(), "FRAGMENT").commit();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
	}

}
