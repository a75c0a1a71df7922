/*
 * After the device boots, rebuilds reminder alarms from the stored reminders. Old reminders are
 * deleted first, then each remaining row is read and handed to
 * NotificationUtil.createProgramAlarm. Deleting before querying means the rows removed by
 * deleteOld never get an alarm.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;

/**
 * BootCompletedReceiver gets triggered when system boot is completed. Sets reminder alarms
 * according to reminders in database
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	private static final boolean LOGD = false;
	private static final String TAG = LogUtil.makeLogTag(BootCompletedReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver r = context.getContentResolver();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		MbcOperations.Reminder.deleteOld(r);
		Cursor c = MbcOperations.Reminder.getAll(r);
		
		// Each row yields one alarm, and the cursor is closed once every row has been read.
		while (c.moveToNext()) {
			createAlarm(context, alarmManager, c);
		}
		c.close();
	}

	private void createAlarm(Context context, AlarmManager am, Cursor c) {
		// Columns are looked up by name on every row. The row id becomes the reminder id that is
		// passed on together with the program fields and the reminder time.
		long reminderId = c.getLong(c.getColumnIndex("_id"));
		long reminderTime = c.getLong(c.getColumnIndex("REMINDER_TIME"));
		String programId = c.getString(c.getColumnIndex("PROGRAM_ID"));
		long programTime = c.getLong(c.getColumnIndex("PROGRAM_TIME"));
		String programTitle = c.getString(c.getColumnIndex("PROGRAM_TITLE"));
		
		NotificationUtil.createProgramAlarm(context, am, programId, programTitle, programTime, reminderId, reminderTime);
	}
	
}
