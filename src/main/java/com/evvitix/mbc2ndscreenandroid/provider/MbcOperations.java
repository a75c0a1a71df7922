/*
 * Wraps ContentResolver calls on the reminder and poll content URIs as static helpers. Reminder
 * turns a Program's id, title and thumbnail links plus the airing time, reminder time and channel
 * id into a row and inserts it. It finds or deletes rows by program id plus airing time, deletes
 * rows whose reminder time has passed, and maps a cursor row back into an MbcContract.Reminder.
 * Poll stores a poll id after a vote, and a later check reports a vote whenever a row with that id
 * exists.
 */
package com.evvitix.mbc2ndscreenandroid.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;

import java.util.List;

/**
 * Helper for performing common operations on {@link MbcContract}
 * entities.
 */
public class MbcOperations {
	/**
	 * deleteByProgramReminder and getReminderId build the same selection on program id and airing
	 * time, so a reminder is found by that pair and not by its row id.
	 */
	public static class Reminder implements MbcContract.ReminderColumns {

		/**
		 * Returns the URI the provider builds for the new row. Reminder times should be epoch
		 * milliseconds, because deleteOld compares them with System.currentTimeMillis().
		 */
		public static Uri insert(ContentResolver cr, Program program,
				long airtime, long reminder, String channelId) {
			ContentValues cv = toInsertCV(program, airtime, reminder, channelId);
			return cr.insert(MbcContract.ReminderHelper.CONTENT_URI, cv);
		}

		/**
		 * Deletes each row whose reminder time is at or before now and returns how many rows went.
		 * Example: with REMINDER_TIME 1000 and now 1500 the row is deleted, and "<=" also removes
		 * a reminder that is due exactly now.
		 */
		public static int deleteOld(ContentResolver cr) {
			String where = "REMINDER_TIME" + "<= ?";
			String[] selectionArgs = { Long.toString(System.currentTimeMillis()) };
			return cr.delete(MbcContract.ReminderHelper.CONTENT_URI, where,
					selectionArgs);
		}

		public static boolean deleteByProgramReminder(ContentResolver cr,
				String programId, long airingTime) {
			String where = "PROGRAM_ID" + "=? AND " + "PROGRAM_TIME" + "=?";
			String[] selectionArgs = { programId, Long.toString(airingTime) };
			int count = cr.delete(MbcContract.ReminderHelper.CONTENT_URI,
					where, selectionArgs);
			// True only when exactly one row matched. Zero matches give false, and so do several,
			// although those rows are still deleted.
			return count == 1;
		}

		/**
		 * Returns null unless exactly one row matches, so duplicate reminders for the same airing
		 * yield no id. The cursor is closed before returning.
		 */
		public static Long getReminderId(ContentResolver cr, String programId,
				long airingTime) {
			String[] columns = { "_id" };
			String where = "PROGRAM_ID" + "=? AND " + "PROGRAM_TIME" + "=?";
			String[] selectionArgs = { programId, Long.toString(airingTime) };
			Cursor c = cr.query(MbcContract.ReminderHelper.CONTENT_URI,
					columns, where, selectionArgs, null);
			Long id = null;
			if (c.getCount() == 1) {
				if (c.moveToFirst()) {
					id = c.getLong(c.getColumnIndex("_id"));
				}
			}
			c.close();

			return id;
		}

		/**
		 * The caller owns this cursor and must close it. The provider registers the reminder URI
		 * on it for change notifications.
		 */
		public static Cursor getAll(ContentResolver cr) {
			return cr.query(MbcContract.ReminderHelper.CONTENT_URI, null, null,
					null, null);
		}

		/**
		 * Reads only the cursor's current row, so the caller must position the cursor first.
		 * getColumnIndex returns -1 for a column outside the projection, and such fields keep
		 * their defaults.
		 */
		public static MbcContract.Reminder fromCursor(Cursor c) {
			MbcContract.Reminder reminder = new MbcContract.Reminder();

			int columnIndex = c.getColumnIndex("_id");
			if (columnIndex != -1) {
				reminder.id = c.getLong(columnIndex);
			}

			columnIndex = c.getColumnIndex("PROGRAM_ID");
			if (columnIndex != -1) {
				reminder.programId = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("PROGRAM_TITLE");
			if (columnIndex != -1) {
				reminder.programTitle = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("PROGRAM_TIME");
			if (columnIndex != -1) {
				reminder.programTime = c.getLong(columnIndex);
			}

			columnIndex = c.getColumnIndex("REMINDER_TIME");
			if (columnIndex != -1) {
				reminder.reminderTime = c.getLong(columnIndex);
			}

			columnIndex = c.getColumnIndex("CHANNEL_ID");
			if (columnIndex != -1) {
				reminder.channelId = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_72X48");
			if (columnIndex != -1) {
				reminder.programImg_72x48 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_72X48");
			if (columnIndex != -1) {
				reminder.programImg_72x48 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_135X90");
			if (columnIndex != -1) {
				reminder.programImg_135x90 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_180X120");
			if (columnIndex != -1) {
				reminder.programImg_180x120 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_300X200");
			if (columnIndex != -1) {
				reminder.programImg_300x200 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_450X300");
			if (columnIndex != -1) {
				reminder.programImg_450x300 = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("IMG_URL_1023X682");
			if (columnIndex != -1) {
				reminder.programImg_1023x682 = c.getString(columnIndex);
			}
			return reminder;
		}

		/**
		 * Thumbnail links are mapped by position, from index 0 to IMG_URL_72X48 through index 5 to
		 * IMG_URL_1023X682. Only a list of exactly six links is stored. With five links, or no
		 * thumbnail, no image columns are set.
		 */
		private static ContentValues toInsertCV(Program program, long airtime,
				long reminder, String channelId) {
			ContentValues cv = new ContentValues();
			cv.put("PROGRAM_ID", program.getProgramID());
			cv.put("PROGRAM_TIME", airtime);
			cv.put("REMINDER_TIME", reminder);
			cv.put("PROGRAM_TITLE", program.getTitle());
			cv.put("CHANNEL_ID", channelId);
			if (program.getThumbnail() != null) {
				List<Link> links = program.getThumbnail().getLink();
				if (links != null && links.size() == 6) {
					cv.put("IMG_URL_72X48",
							links.get(0).getHref());
					cv.put("IMG_URL_135X90",
							links.get(1).getHref());
					cv.put("IMG_URL_180X120",
							links.get(2).getHref());
					cv.put("IMG_URL_300X200",
							links.get(3).getHref());
					cv.put("IMG_URL_450X300",
							links.get(4).getHref());
					cv.put("IMG_URL_1023X682",
							links.get(5).getHref());
				}
			}
			return cv;
		}

	}

	// Polls
	public static class Poll implements MbcContract.PollColumns {

		/**
		 * Each call adds a row. userAlreadyVoted counts any row with the id, so repeated inserts
		 * still read as one vote.
		 */
		public static void insert(ContentResolver cr, String pollId) {
			ContentValues cv = new ContentValues();
			cv.put("POLL_ID", pollId);
			cr.insert(MbcContract.PollHelper.CONTENT_URI, cv);
		}

		/**
		 * True when one or more rows carry the poll id. The cursor is closed before the result is
		 * returned.
		 */
		public static boolean userAlreadyVoted(ContentResolver cr, String pollId) {
			String where = "POLL_ID" + "=?";
			String[] selectionArgs = { pollId };
			Cursor c = cr.query(MbcContract.PollHelper.CONTENT_URI, null, where,
					selectionArgs, null);
			boolean hasVoted = c.getCount() > 0;
			c.close();
			return hasVoted;
		}
	}

}
