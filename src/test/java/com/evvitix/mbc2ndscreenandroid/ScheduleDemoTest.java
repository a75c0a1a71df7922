package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.test.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The schedule demo, started by its intent, shows its synthetic channels and programs. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDemoTest {

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land") // a tablet: f_grid_tab holds the guide's day bar around the schedule
	public void demoShowsSyntheticPrograms() {
		Device device = new Device();
		Activity demo = device.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class));
		String shown = texts(demo.findViewById(R.id.f_grid_schedule));
		assertTrue(shown, shown.contains("Channel 1 - Program 1"));
		assertTrue(shown, shown.contains("Channel 2 - Program 1"));
		// the demo requests no ad: its slot stays hidden
		assertFalse(demo.findViewById(R.id.a_main_advertisement).isShown());
	}

	private static String texts(View root) {
		if (root instanceof TextView) {
			return ((TextView) root).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				s.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
