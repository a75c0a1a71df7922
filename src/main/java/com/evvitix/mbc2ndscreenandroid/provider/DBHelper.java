/*
 * Creates and upgrades the app's SQLite database, which holds four tables: reminders, polls, chat
 * friends and chat messages. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the
 * stored version differs from DB_VERSION. The upgrade path keeps no data: it drops every table and
 * runs onCreate again. The column names come from MbcContract, so the schema and the content
 * contract stay in one place.
 */
package com.evvitix.mbc2ndscreenandroid.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvitix.mbc2ndscreenandroid.util.TableCreateBuilder;

/**
 * Database helper class for creating and updating the database tables.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Table names used both when creating and when dropping tables. SQLite matches table names
	 * without regard to case, so the mixed casing here is harmless.
	 */
	public static interface Tables {
		String REMINDER = "REMINDER";
		String POLL = "POLL";
		String CHAT_MESSAGE = "chatMessage";
		String CHAT_FRIEND = "chatFriend";
	}
	
	private static final String DB_NAME = "mbc_db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which erases all four tables.
	 */
	private static final int DB_VERSION = 201;

	/**
	 * The null cursor factory makes SQLite use its default cursors.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each call creates one table; a failing statement throws and aborts database creation.
		db.execSQL(createReminder());
		db.execSQL(createPoll());
		db.execSQL(createChatFriend());
		db.execSQL(createChatMessage());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops ignore oldVersion, so every upgrade starts from empty tables. IF EXISTS keeps the
		// drop from failing when a table was never created.
		db.execSQL(dropTable(Tables.REMINDER));
		db.execSQL(dropTable(Tables.POLL));
		db.execSQL(dropTable(Tables.CHAT_MESSAGE));
		db.execSQL(dropTable(Tables.CHAT_FRIEND));

		// Rebuilds the schema after the drops so the current DB_VERSION matches the tables.
		onCreate(db);
	}
	
	private static final String dropTable(String table) {
		return "DROP TABLE IF EXISTS " + table;
	}
	
	private String createReminder() {
		// A reminder is one airing: PROGRAM_ID and PROGRAM_TIME are unique as a pair.
		return TableCreateBuilder.table(Tables.REMINDER)
				.primaryKey(MbcContract.ReminderColumns._ID)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_ID)
				.columnIntNotNull(MbcContract.ReminderColumns.PROGRAM_TIME)
				.columnIntNotNull(MbcContract.ReminderColumns.REMINDER_TIME)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_TITLE)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_72X48)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_135X90)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_180X120)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_300X200)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_450X300)
				.columnTextNotNull(MbcContract.ReminderColumns.PROGRAM_IMG_1023X682)
				.columnTextNotNull(MbcContract.ReminderColumns.CHANNEL_ID)
				.unique(MbcContract.ReminderColumns.PROGRAM_ID, MbcContract.ReminderColumns.PROGRAM_TIME)
				.build();
	}

	/**
	 * Poll rows store only a poll id next to _ID.
	 */
	private String createPoll() {
		return TableCreateBuilder.table(Tables.POLL)
				.primaryKey(MbcContract.PollColumns._ID)
				.columnTextUnique(MbcContract.PollColumns.POLL_ID)
				.build();
	}

	/**
	 * THUMBNAIL_URL is the only column here built with the plain columnText call; every other
	 * column uses a NotNull or Unique variant.
	 */
	private static String createChatFriend() {
		return TableCreateBuilder.table(Tables.CHAT_FRIEND)
				.primaryKey(MbcContract.ChatFriendColumns._ID)
				.columnTextUnique(MbcContract.ChatFriendColumns.FRIEND_ID)
				.columnTextNotNull(MbcContract.ChatFriendColumns.NAME)
				.columnText(MbcContract.ChatFriendColumns.THUMBNAIL_URL)
				.columnIntNotNull(MbcContract.ChatFriendColumns.PRESENCE)
				.columnIntNotNull(MbcContract.ChatFriendColumns.STATUS)
				.build();
	}
	
	/**
	 * FRIEND_ID ties each message to a chatFriend row by value only; no link between the two
	 * tables is declared here.
	 */
	private static String createChatMessage() {
		return TableCreateBuilder.table(Tables.CHAT_MESSAGE)
				.primaryKey(MbcContract.ChatMessageColumns._ID)
				.columnTextNotNull(MbcContract.ChatMessageColumns.FRIEND_ID)
				.columnIntNotNull(MbcContract.ChatMessageColumns.TIMESTAMP)
				.columnIntNotNull(MbcContract.ChatMessageColumns.DIRECTION)
				.columnTextNotNull(MbcContract.ChatMessageColumns.TEXT)
				.columnIntNotNull(MbcContract.ChatMessageColumns.READ_STATUS)
				.build();
	}
	

}
