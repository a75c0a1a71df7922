/*
 * Serves the reminder, poll, chat-friend and chat-message tables from the SQLite database behind
 * DBHelper. A static UriMatcher maps each URI to a code, and each operation turns that code into a
 * table and an optional id filter. query, delete and update build that through SelectionBuilder
 * and then add the caller's selection, while insert and bulkInsert write directly. Writes call
 * notifyChange so observing cursors reload. A new chat message also marks its friend's row and
 * notifies that friend's message list. Friend queries gain a computed unreadCount column from a
 * correlated subquery.
 */
package com.evvitix.mbc2ndscreenandroid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.SelectionBuilder;

/**
 * Provider that stores MBC.
 */
public class MbcProvider extends ContentProvider {
	private static final String TAG = LogUtil.makeLogTag(MbcProvider.class);
	private static final boolean LOGD = false;

	/**
	 * Created in onCreate, and each operation asks it for a readable or writable database.
	 */
	private DBHelper mDBHelper;

	/**
	 * Built once in the static block and shared by every instance. Unregistered URIs match as
	 * NO_MATCH, which every switch sends to its throwing default.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * In UriMatcher patterns "*" matches one segment of any text, so friend ids and message ids in
	 * paths need not be numeric.
	 */
	private interface Paths {
		String REMINDER = "reminder";
		String REMINDER_ID = "reminder/*";
		String POLL = "poll";
		String CHAT_FRIENDS = "chatfriends";
		String CHAT_FRIENDS_ID = "chatfriends/*";
		String CHAT_FRIENDS_ID_CHAT_MESSAGES = "chatfriends/*/chatmessages";
		String CHAT_MESSAGES = "chatmessages";
		String CHAT_MESSAGES_ID = "chatmessages/*";
		String LOGOUT = "logout";
	}

	/**
	 * Results returned by sUriMatcher.match. Codes only need to be distinct from one another.
	 */
	private interface Codes {
		int REMINDER = 100;
		int REMINDER_ID = 101;
		int POLL = 102;
		int POLL_ID = 103;
		int CHAT_FRIENDS = 200;
		int CHAT_FRIENDS_ID = 201;
		int CHAT_FRIENDS_ID_CHAT_MESSAGES = 111;
		int CHAT_MESSAGES = 300;
		int CHAT_MESSAGES_ID = 301;
		int LOGOUT = 900;
	}

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		final String authority = MbcContract.AUTHORITY;

		sUriMatcher.addURI(authority, Paths.REMINDER, Codes.REMINDER);
		sUriMatcher.addURI(authority, Paths.REMINDER_ID, Codes.REMINDER_ID);
		sUriMatcher.addURI(authority, Paths.POLL, Codes.POLL);
		sUriMatcher.addURI(authority, Paths.CHAT_FRIENDS, Codes.CHAT_FRIENDS);
		sUriMatcher.addURI(authority, Paths.CHAT_FRIENDS_ID,
				Codes.CHAT_FRIENDS_ID);
		sUriMatcher.addURI(authority, Paths.CHAT_FRIENDS_ID_CHAT_MESSAGES,
				Codes.CHAT_FRIENDS_ID_CHAT_MESSAGES);
		sUriMatcher.addURI(authority, Paths.CHAT_MESSAGES, Codes.CHAT_MESSAGES);
		sUriMatcher.addURI(authority, Paths.CHAT_MESSAGES_ID,
				Codes.CHAT_MESSAGES_ID);
		sUriMatcher.addURI(authority, Paths.LOGOUT, Codes.LOGOUT);
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper. The database itself is fetched inside each operation.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case Codes.REMINDER:
			return MbcContract.ReminderHelper.CONTENT_TYPE;
		case Codes.REMINDER_ID:
			return MbcContract.ReminderHelper.CONTENT_TYPE_ITEM;
		case Codes.POLL:
			return MbcContract.PollHelper.CONTENT_TYPE;
		case Codes.POLL_ID:
			return MbcContract.PollHelper.CONTENT_TYPE;
		case Codes.CHAT_FRIENDS:
			return MbcContract.ChatFriendHelper.CONTENT_TYPE_DIR;
		case Codes.CHAT_FRIENDS_ID:
			return MbcContract.ChatFriendHelper.CONTENT_TYPE_ITEM;
		case Codes.CHAT_FRIENDS_ID_CHAT_MESSAGES:
			return MbcContract.ChatMessageHelper.CONTENT_TYPE_DIR;
		case Codes.CHAT_MESSAGES:
			return MbcContract.ChatMessageHelper.CONTENT_TYPE_DIR;
		case Codes.CHAT_MESSAGES_ID:
			return MbcContract.ChatMessageHelper.CONTENT_TYPE_ITEM;
		default:
			throw new RuntimeException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Uri newUri = null;

		final int match = sUriMatcher.match(uri);
		switch (match) {
		case Codes.REMINDER: {
			long id = db.insert("REMINDER", null, values);
			newUri = MbcContract.ReminderHelper.buildIdUri(id);

			getContext().getContentResolver().notifyChange(newUri, null);
			break;
		}
		case Codes.POLL: {
			long id = db.insert("POLL", null, values);
			newUri = MbcContract.PollHelper.buildIdUri(id);

			getContext().getContentResolver().notifyChange(newUri, null);
			break;
		}
		// CONFLICT_REPLACE replaces an existing conflicting friend row instead of failing. The
		// returned URI comes from the friendId value and not the row id, so values must carry
		// friendId.
		case Codes.CHAT_FRIENDS: {
			db.insertWithOnConflict("chatFriend", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			String idString = values
					.getAsString("friendId");

			newUri = MbcContract.ChatFriendHelper.buildUriId(idString);

			getContext().getContentResolver().notifyChange(newUri, null);
			break;
		}
		case Codes.CHAT_MESSAGES: {
			// insertOrThrow throws on failure, so the friend update and notifications below only
			// run after a successful insert.
			long id = db.insertOrThrow("chatMessage", null,
					values);
			newUri = MbcContract.ChatMessageHelper.buildUriId(Long.toString(id));

			getContext().getContentResolver().notifyChange(newUri, null);

			// Writes status 1 to the sender's chatFriend row straight through SelectionBuilder,
			// bypassing update(). The notification that follows is on the friend's messages URI.
			new SelectionBuilder()
					.table("chatFriend")
					.whereEquals(
							"friendId",
							values.getAsString("friendId"))
					.update(db,
							MbcContract.ChatFriendHelper
									.toUpdateStatusCV(1));

			getContext()
					.getContentResolver()
					.notifyChange(
							MbcContract.ChatMessageHelper
									.buildUriFriendId(values
											.getAsString("friendId")),
							null);
			break;
		}
		default: {
			throw new RuntimeException("Unknown uri: " + uri);
		}
		}

		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final SelectionBuilder builder = newDeleteBuilder(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null);

		return retVal;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final SelectionBuilder builder = newUpdateBuilder(uri);
		int retVal = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver().notifyChange(uri, null);

		// A message's own URI: the conversation's loader watches its friend's messages URI.
		if (sUriMatcher.match(uri) == Codes.CHAT_MESSAGES_ID && retVal > 0) {
			// Runs after the update, so the friend id is read from the row as it now stands.
			getContext()
					.getContentResolver()
					.notifyChange(
							MbcContract.ChatMessageHelper
									.buildUriFriendId(friendIdOf(db, uri)),
							null);
		}
		return retVal;
	}

	/** The friendId of the message at a chatmessages/<id> URI. */
	private String friendIdOf(SQLiteDatabase db, Uri uri) {
		// Reuses the query builder, so the lookup is limited to the message's _id. It yields null
		// when no row exists.
		Cursor c = newQueryBuilder(uri).query(db, new String[] { "friendId" }, null);
		String friendId = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return friendId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		final SQLiteDatabase db = mDBHelper.getReadableDatabase();
		final SelectionBuilder builder = newQueryBuilder(uri);

		Cursor c = builder.where(selection, selectionArgs).query(db,
				projection, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		final SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int rowsAdded = 0;
		String table;
		db.beginTransaction();
		try {

			final int match = sUriMatcher.match(uri);
			switch (match) {
			case Codes.CHAT_FRIENDS:
				table = "chatFriend";
				break;
			case Codes.CHAT_MESSAGES:
				table = "chatMessage";
				break;
			default: {
				throw new RuntimeException("Unknown uri " + uri);
			}
			}

			for (ContentValues cv : values) {
				if (db.insertOrThrow(table, null, cv) > 0) {
					rowsAdded++;
				}
			}
			db.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);

		} finally {
			db.endTransaction();
		}
		return rowsAdded;
	}

	/**
	 * Friend queries map unreadCount to the subquery so callers can project it like a column. A
	 * friend's message list takes the friend id from the path through
	 * ChatFriendHelper.getIdFromUri.
	 */
	private SelectionBuilder newQueryBuilder(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case Codes.REMINDER: {
			builder.table("REMINDER");
			break;
		}
		case Codes.POLL: {
			builder.table("POLL");
			break;
		}
		case Codes.CHAT_FRIENDS: {
			builder.table("chatFriend").map(
					"unreadCount",
					Subqueries.UNREAD_MESSAGES_COUNT);
			break;
		}
		case Codes.CHAT_FRIENDS_ID_CHAT_MESSAGES: {
			builder.table("chatMessage").whereEquals(
					"friendId",
					MbcContract.ChatFriendHelper.getIdFromUri(uri));
			break;
		}
		case Codes.CHAT_MESSAGES: {
			builder.table("chatMessage");
			break;
		}
		case Codes.CHAT_MESSAGES_ID: {
			builder.table("chatMessage").whereEquals(
					"_id",
					MbcContract.ChatMessageHelper.getIdFromUri(uri));
			break;
		}
		case Codes.CHAT_FRIENDS_ID: {
			builder.table("chatFriend")
					.map("unreadCount",
							Subqueries.UNREAD_MESSAGES_COUNT)
					.whereEquals("friendId",
							MbcContract.ChatFriendHelper.getIdFromUri(uri));
			break;
		}
		default: {
			throw new RuntimeException("Unknown uri: " + uri);
		}
		}

		return builder;
	}

	/**
	 * Unlike queries, a friend's message list URI has no case here and throws.
	 */
	private SelectionBuilder newDeleteBuilder(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case Codes.REMINDER: {
			builder.table("REMINDER");
			break;
		}
		case Codes.POLL: {
			builder.table("POLL");
			break;
		}
		case Codes.CHAT_FRIENDS: {
			builder.table("chatFriend");
			break;
		}
		case Codes.CHAT_MESSAGES: {
			builder.table("chatMessage");
			break;
		}
		case Codes.CHAT_MESSAGES_ID: {
			builder.table("chatMessage").whereEquals(
					"_id",
					MbcContract.ChatMessageHelper.getIdFromUri(uri));
			break;
		}
		case Codes.CHAT_FRIENDS_ID: {
			builder.table("chatFriend").whereEquals(
					"friendId",
					MbcContract.ChatFriendHelper.getIdFromUri(uri));
			break;
		}
		default: {
			throw new RuntimeException("Unknown uri: " + uri);
		}
		}
		return builder;
	}

	/**
	 * Plain collection URIs are not handled here, so a bulk update must target a friend, a
	 * message, or one friend's messages.
	 */
	private SelectionBuilder newUpdateBuilder(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case Codes.CHAT_FRIENDS_ID_CHAT_MESSAGES: {
			builder.table("chatMessage").whereEquals(
					"friendId",
					MbcContract.ChatFriendHelper.getIdFromUri(uri));
			break;
		}
		case Codes.CHAT_MESSAGES_ID: {
			builder.table("chatMessage").whereEquals(
					"_id",
					MbcContract.ChatMessageHelper.getIdFromUri(uri));
			break;
		}
		case Codes.CHAT_FRIENDS_ID: {
			builder.table("chatFriend").whereEquals(
					"friendId",
					MbcContract.ChatFriendHelper.getIdFromUri(uri));
			break;
		}
		default: {
			throw new RuntimeException("Unknown uri: " + uri);
		}
		}
		return builder;
	}

	/**
	 * Column names qualified with their table name.
	 */
	interface Qualified {
		/**
		 * Both tables have a friendId column, so the subquery names each one with its table.
		 */
		String CHAT_FRIEND_FRIEND_ID = "chatFriend.friendId";
		String CHAT_MESSAGE_FRIEND_ID = "chatMessage.friendId";
		String CHAT_MESSAGE_READ_STATUS = "chatMessage.readStatus";
	}

	/**
	 * Subqueries mapped to projection columns.
	 */
	interface Subqueries extends Qualified {
		/**
		 * Correlated per outer chatFriend row. It counts that friend's messages whose readStatus
		 * is 2. Example: three messages with status 2 and one with status 1 give unreadCount 3.
		 */
		String UNREAD_MESSAGES_COUNT = "(SELECT COUNT(*) FROM chatMessage WHERE chatMessage.friendId=chatFriend.friendId AND chatMessage.readStatus=2)";

	}
}
