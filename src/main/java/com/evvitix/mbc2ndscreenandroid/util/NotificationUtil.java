/*
 * Posts the app's system notifications for program reminders, chat messages and friends' activity,
 * and schedules or cancels the alarms that later trigger reminders. Each notify method gets the
 * NotificationManager, builds an intent into StartUpActivity, wraps it in a PendingIntent whose
 * request code is the same fixed id it posts under, and sets auto-cancel and the default
 * notification sound. Because each kind always uses one id, a new notification of a kind replaces
 * the one already showing. Alarms are one-shot broadcasts to OnAlarmReceiver keyed by the reminder
 * id, and cancelling must use that same id.
 */
package com.evvitix.mbc2ndscreenandroid.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.broadcast.OnAlarmReceiver;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StartUpActivity;

/**
 * Handles system notifications display
 *
 *
 */
public class NotificationUtil {

	private static final String TAG = LogUtil.makeLogTag(NotificationUtil.class);
	private static final boolean LOGD = false;
	/**
	 * Each id serves as both the notification id and the content PendingIntent request code, so
	 * kinds never overwrite each other.
	 */
	private static int ID_PROGRAM_REMINDER = 1;
	private static int ID_CHAT = 2;
	private static int ID_FRIENDS_ACTIVITY = 3;

	public static void notifyProgramReminder(Context context, String programId,
			String programName, long programTime, long timeInMillis) {

		// With reminders turned off nothing is shown, and stored reminders are cleared instead, so
		// a late alarm just cleans up.
		if (AppUtil.getCfg(context).getRemindersEnabled()) {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent contentIntent = StartUpActivity.INTENT_PROGRAM(context, programId);
			// Broadcast sent when the user dismisses the reminder rather than tapping it.
			Intent deleteIntent = OnAlarmReceiver.INTENT_DELETE_OLD(context);

			String contentText = context.getString(R.string.msg_upcoming_program, programName,
					DateTimeUtil.formatTime(programTime));

			// setWhen uses the scheduled alarm time instead of the current time, so the shown
			// timestamp matches the reminder.
			Notification notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_notification)
					.setWhen(timeInMillis)
					.setContentTitle(context.getString(R.string.lbl_upcoming_program))
					.setContentText(contentText)
					.setContentIntent(PendingIntent.getActivity(context, ID_PROGRAM_REMINDER,
							contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
					.setDeleteIntent(PendingIntent.getBroadcast(context, 0,
							deleteIntent, PendingIntent.FLAG_ONE_SHOT))
					.setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.build();

			notificationManager.notify(ID_PROGRAM_REMINDER, notification);
		} else {
			MbcOperations.Reminder.deleteOld(context.getContentResolver());
		}
	}


	public static void notifyChat(Context context, String text) {

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent contentIntent = StartUpActivity.INTENT_VIEW(context);

		Notification notification = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_notification)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(context.getString(R.string.lbl_chat))
		.setContentText(text)
		.setContentIntent(PendingIntent.getActivity(context, ID_CHAT,
				contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.build();

		notificationManager.notify(ID_CHAT, notification);
	}


	public static void notifyFriendsActivity(Context context, String titleText, String activityId) {

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent contentIntent = StartUpActivity.INTENT_FRIENDS_ACTIVITY(context, activityId);

		Notification notification = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_notification)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(context.getString(R.string.lbl_user_activity))
		.setContentText(titleText)
		.setContentIntent(PendingIntent.getActivity(context, ID_FRIENDS_ACTIVITY,
				contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.build();

		notificationManager.notify(ID_FRIENDS_ACTIVITY, notification);
	}

	public static void createProgramAlarm(Context context,
			String programId, String programName, long programTime, long reminderId,
			long timeInMillis) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Convenience overload that fetches the AlarmManager and delegates.
		createProgramAlarm(context, alarmManager, programId,
				programName, programTime, reminderId, timeInMillis);
	}


	public static void createProgramAlarm(Context context, AlarmManager alarmManager,
			String programId, String programName, long programTime, long reminderId,
			long timeInMillis) {

		Intent intent = OnAlarmReceiver.INTENT_NOTIFY(context,
				programId, programName, programTime, timeInMillis);

		// The reminder id, cast to int, is the request code, so each reminder gets its own
		// PendingIntent and several alarms can be pending at once.
		PendingIntent operation = PendingIntent.getBroadcast(context, (int)reminderId,
				intent, PendingIntent.FLAG_ONE_SHOT);

		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, operation);
	}


	public static void cancelProgramAlarm(Context context, long id) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// PendingIntent matching ignores extras, so an intent with null and zero extras still
		// matches the scheduled alarm as long as the request code equals the reminder id used in
		// createProgramAlarm.
		PendingIntent operation = PendingIntent.getBroadcast(context, (int)id,
				OnAlarmReceiver.INTENT_NOTIFY(context, null, null, 0, 0), PendingIntent.FLAG_ONE_SHOT);

		alarmManager.cancel(operation);
	}
}
