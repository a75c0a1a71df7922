/*
 * Handles reminder alarms. INTENT_NOTIFY builds an intent carrying the program id, title, program
 * time and reminder time, and INTENT_DELETE_OLD builds one with only an action. onReceive
 * dispatches on the action string, either passing the extras to
 * NotificationUtil.notifyProgramReminder or deleting old reminders through MbcOperations. Because
 * the extra keys and action names are private, intents for this receiver must be built through the
 * two factory methods for them to match.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;

/**
 * OnAlarmReceiver handles case when reminder alarm expires and user can be notified on program
 * reminder.
 * 
 */
public class OnAlarmReceiver extends BroadcastReceiver {
	private static final String ACTION_DELETE_OLD = "DELETE_OLD";
	private static final String ACTION_NOTIFY = "NOTIFY";
	
	private static final boolean LOGD = false;
	private static final String TAG = LogUtil.makeLogTag(OnAlarmReceiver.class);

	private static final String EXTRA_PROGRAM_ID = "PROGRAM_ID";
	private static final String EXTRA_PROGRAM_TITLE = "PROGRAM_TITLE";
	private static final String EXTRA_PROGRAM_TIME = "PROGRAM_TIME";
	private static final String EXTRA_REMINDER_TIME = "REMINDER_TIME";
	
	/**
	 * Creates intent which can be used to trigger program reminder when alarm has expired
	 */
	public static Intent INTENT_NOTIFY(Context c, String programId, String programTitle, long programTime, long reminderTime) {
		// An explicit component intent, so it is delivered to this receiver only.
		Intent intent = new Intent(c, OnAlarmReceiver.class);
		intent.setAction(ACTION_NOTIFY);
		intent.putExtra(EXTRA_PROGRAM_ID, programId);
		intent.putExtra(EXTRA_PROGRAM_TITLE, programTitle);
		intent.putExtra(EXTRA_PROGRAM_TIME, programTime);
		intent.putExtra(EXTRA_REMINDER_TIME, reminderTime);
		return intent;
	}
	
	/**
	 * Creates intent which can be used to delete old, invalid reminders from database
	 */
	public static Intent INTENT_DELETE_OLD(Context c) {
		Intent intent = new Intent(c, OnAlarmReceiver.class);
		intent.setAction(ACTION_DELETE_OLD);
		return intent;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Requires an intent that has an action. An action matching neither constant is ignored.
		if (intent.getAction().equals(ACTION_NOTIFY)) {
			notifyProgram(context, intent);
		} else if (intent.getAction().equals(ACTION_DELETE_OLD)) {
			deleteOldReminders(context);
		}
	}

	private void deleteOldReminders(Context c) {
		ContentResolver r = c.getContentResolver();
		MbcOperations.Reminder.deleteOld(r);
	}

	private void notifyProgram(Context context, Intent intent) {
		String programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
		String programTitle = intent.getStringExtra(EXTRA_PROGRAM_TITLE);
		
		// A missing time extra reads as 0.
		long programTime = intent.getLongExtra(EXTRA_PROGRAM_TIME, 0);
		long reminderTime = intent.getLongExtra(EXTRA_REMINDER_TIME, 0);
		
		NotificationUtil.notifyProgramReminder(context, programId, programTitle, programTime, reminderTime);
	}

}
