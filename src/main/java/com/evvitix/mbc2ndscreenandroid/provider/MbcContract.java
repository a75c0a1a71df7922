/*
 * Defines the content-provider contract: the authority, column names for each table, URI builders,
 * MIME types, plain row classes and the integer codes for message direction, read status, presence
 * and chat status. Reads flow from a Cursor through a helper's fromCursor into a row object. The
 * small getters used there return null for any column the cursor lacks. Writes go the other way,
 * from a row object through toInsertCV or a to...CV method into ContentValues, and then into
 * ContentResolver calls or ContentProviderOperations. Reminder and poll types use
 * buildContentType*, while chat types use mimeType*, so the two schemes produce differently shaped
 * MIME strings.
 */
package com.evvitix.mbc2ndscreenandroid.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;

public class MbcContract {
	private static final String TAG = LogUtil.makeLogTag(MbcContract.class);
	
	/**
	 * CONTENT_URI and every helper URI are computed from this once, at class initialisation, so
	 * reassigning it later does not change them; deleteAll, however, reads it at call time.
	 */
	public static String AUTHORITY = "com.evvitix.mbc2ndscreenandroid";

	public static Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY);

	
	
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned. A column absent
	 * from the projection gives null instead of an exception.
	 */
	private static final String getStringFromCursor(Cursor cursor, String column) {
		String str = null;
		int index = cursor.getColumnIndex(column);
		
		if (index != -1) {
			str = cursor.getString(index);
		}
		
		return str;
	}

	/**
	 * As with the string getter, a missing column yields null, which keeps it apart from any
	 * stored number.
	 */
	private static final Integer getIntFromCursor(Cursor cursor, String column) {
		Integer value = null;
		int index = cursor.getColumnIndex(column);
		
		if (index != -1) {
			value = cursor.getInt(index);
		}
		
		return value;
	}
	
	private static final Long getLongFromCursor(Cursor cursor, String column) {
		Long value = null;
		int index = cursor.getColumnIndex(column);
		
		if (index != -1) {
			value = cursor.getLong(index);
		}
		
		return value;
	}

	
	/**
	 * For example, mimeTypeDir("chatfriends") gives
	 * "vnd.android.cursor.dir/vnd.com.evvitix.mbc2ndscreenandroid.chatfriends".
	 */
	private static final String mimeTypeDir(String typeName) {
		return "vnd.android.cursor.dir/vnd.com.evvitix.mbc2ndscreenandroid." + typeName;
	}
	
	/**
	 * The item counterpart of mimeTypeDir; for example, mimeTypeItem("chatmessages") gives
	 * "vnd.android.cursor.item/vnd.com.evvitix.mbc2ndscreenandroid.chatmessages".
	 */
	private static final String mimeTypeItem(String typeName) {
		return "vnd.android.cursor.item/vnd.com.evvitix.mbc2ndscreenandroid." + typeName;
	}


	/**
	 * Unlike mimeTypeDir, this adds no "vnd." before the authority. For example,
	 * buildContentTypeDir("reminder") gives
	 * "vnd.android.cursor.dir/com.evvitix.mbc2ndscreenandroid.reminder".
	 */
	private static final String buildContentTypeDir(String path) {
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + path;
	}
	
	private static final String buildContentTypeItem(String path) {
		return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "." + path;
	}
	
	/**
	 * The PROGRAM_IMG_* constants map to column names that begin with "IMG_URL_", so code should
	 * always use the constants rather than the field names.
	 */
	public interface ReminderColumns extends BaseColumns {

		public static final String PROGRAM_ID = "PROGRAM_ID";
		
		public static final String PROGRAM_TIME = "PROGRAM_TIME";

		public static final String REMINDER_TIME = "REMINDER_TIME";

		public static final String PROGRAM_TITLE = "PROGRAM_TITLE";

		public static final String PROGRAM_IMG_72X48 = "IMG_URL_72X48";
		
		public static final String PROGRAM_IMG_135X90 = "IMG_URL_135X90";
		
		public static final String PROGRAM_IMG_180X120 = "IMG_URL_180X120";
		
		public static final String PROGRAM_IMG_300X200 = "IMG_URL_300X200";
		
		public static final String PROGRAM_IMG_450X300 = "IMG_URL_450X300";
		
		public static final String PROGRAM_IMG_1023X682 = "IMG_URL_1023X682";

		public static final String CHANNEL_ID = "CHANNEL_ID";

	}
	
	public static class ReminderHelper {

		public static final String PATH = "reminder";

		public static final String CONTENT_TYPE = MbcContract.buildContentTypeDir(PATH);
		
		public static final String CONTENT_TYPE_ITEM = MbcContract.buildContentTypeItem(PATH);

		public static final Uri CONTENT_URI = MbcContract.CONTENT_URI.buildUpon().appendPath(PATH).build();
		
		
	    /**
	     * Unboxes id, so it must not be null; id 42 gives .../reminder/42.
	     */
	    public static final Uri buildIdUri(Long id) {
	    	return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
	    }
	    
		/**
		 * Parses the last path segment, so the bare table URI, whose last segment is "reminder",
		 * throws NumberFormatException.
		 */
		public static final long getIdFromUri(Uri uri) {
	    	return Long.valueOf(uri.getLastPathSegment());
	    }

		
	    
	}
	
	/**
	 * Equality and hash use only programId and programTime, the same pair that DBHelper makes
	 * unique. Two reminders for one airing therefore compare equal even when their row id, title
	 * or images differ.
	 */
	public static class Reminder {
		public long id;
		public String programId;
		public long programTime;
		public long reminderTime;
		public String programTitle;
		public String programImg_72x48;
		public String programImg_135x90;
		public String programImg_180x120;
		public String programImg_300x200;
		public String programImg_450x300;
		public String programImg_1023x682;
		public String channelId;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Reminder reminder = (Reminder) o;

			if (programTime != reminder.programTime) return false;
			if (programId != null ? !programId.equals(reminder.programId) : reminder.programId != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = programId != null ? programId.hashCode() : 0;
			// Folds the 64-bit time into an int by XORing its high and low halves. For example,
			// 0x100000005 becomes 0x100000004, and the int cast keeps 4.
			result = 31 * result + (int) (programTime ^ (programTime >>> 32));
			return result;
		}
	}
	

	public interface PollColumns extends BaseColumns {
		public static final String POLL_ID = "POLL_ID";
	}
	
	/**
	 * Follows the reminder pattern at .../poll but offers no way to parse an id back out of a URI.
	 */
	public static class PollHelper {
		public static final String PATH = "poll";

		public static final String CONTENT_TYPE = MbcContract.buildContentTypeDir(PATH);
		
		public static final String CONTENT_TYPE_ITEM = MbcContract.buildContentTypeItem(PATH);

		public static final Uri CONTENT_URI = MbcContract.CONTENT_URI.buildUpon().appendPath(PATH).build();
		
	    public static final Uri buildIdUri(Long id) {
	    	return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
	    }
		
	}
	
	
	/**
	 * Implementing Direction and ReadStatus exposes their constants through this type; direction
	 * and readStatus hold those codes. id is a String even though the row's _ID is read as a long.
	 */
	public static class ChatMessage implements Direction, ReadStatus {
		public String id;
		public String friendId;
		public Integer direction;
		public String text;
		public Long timestamp;
		public Integer readStatus;
	}
	
	public static interface ChatMessageColumns extends BaseColumns {
		public static final String FRIEND_ID = "friendId";
		public static final String TIMESTAMP = "timestamp";
		public static final String DIRECTION = "direction";
		public static final String TEXT = "text";
		public static final String READ_STATUS = "readStatus";
		
		
	}
	
	/**
	 * Implementing ChatMessageColumns lets the column names be used unqualified.
	 */
	public static class ChatMessageHelper implements ChatMessageColumns {
		private static final String BASE_NAME = "chatmessages";

		public static final String CONTENT_TYPE_DIR = MbcContract.mimeTypeDir(BASE_NAME);
		public static final String CONTENT_TYPE_ITEM = MbcContract.mimeTypeItem(BASE_NAME);
		public static final Uri CONTENT_URI = MbcContract.CONTENT_URI.buildUpon().appendPath(BASE_NAME).build();
		
		public static final Uri buildUriId(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}
		/**
		 * Nests message URIs under a friend; friend "abc" gives .../chatfriends/abc/chatmessages.
		 */
		public static final Uri buildUriFriendId(String friendId) {
			return ChatFriendHelper.buildUriId(friendId).buildUpon().appendPath(BASE_NAME).build();
		}
		
		/**
		 * Returns the second path segment. For .../chatmessages/7 that is "7", but for a
		 * friend-nested URI it is the friend id, not a message id.
		 */
		public static String getIdFromUri(Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		
		/**
		 * _ID must be in the cursor and non-null, because its Long is unboxed for Long.toString;
		 * any other missing column just leaves its field null.
		 */
		public static ChatMessage fromCursor(Cursor cursor) {
			ChatMessage msg = new ChatMessage();
			msg.id = Long.toString(getLongFromCursor(cursor, _ID));
			msg.friendId = getStringFromCursor(cursor, FRIEND_ID);
			msg.direction = getIntFromCursor(cursor, DIRECTION);
			msg.text = getStringFromCursor(cursor, TEXT);
			msg.timestamp = getLongFromCursor(cursor, TIMESTAMP);
			msg.readStatus = getIntFromCursor(cursor, READ_STATUS);
			return msg;
		}
		
		/**
		 * Leaves out _ID and msg.id so the database assigns the row id; null fields are put as
		 * explicit nulls rather than omitted.
		 */
		public static ContentValues toInsertCV(ChatMessage msg) {
			ContentValues cv = new ContentValues();
			cv.put(FRIEND_ID, msg.friendId);
			cv.put(DIRECTION, msg.direction);
			cv.put(TEXT, msg.text);
			cv.put(TIMESTAMP, msg.timestamp);
			cv.put(READ_STATUS, msg.readStatus);
			return cv;
		}
		
		public static ContentValues toUpdateReadStatusCV(int readStatus) {
			ContentValues cv = new ContentValues();
			cv.put(READ_STATUS, readStatus);
			return cv;
		}
		
		public static ContentValues toUpdateTimestampCV(long timestamp) {
			ContentValues cv = new ContentValues();
			cv.put(TIMESTAMP, timestamp);
			return cv;
		}
		

		/**
		 * Passing a null projection returns all columns, and rows come back in ascending _ID
		 * order.
		 */
		public static CursorLoader loaderMessagesWithFriend(Context context, String friendId) {
			return new CursorLoader(context, 
					buildUriFriendId(friendId),
					null, null, null, ChatMessageHelper._ID + " ASC");
		}
		
		
		/**
		 * Passes no selection, so which messages change depends on the friend-nested URI alone;
		 * the result is the number of updated rows.
		 */
		public static int updateReadStatusByFriendId(ContentResolver cr, String friendId, int readStatus) {
			return cr.update(
					buildUriFriendId(friendId), 
					toUpdateReadStatusCV(readStatus), 
					null, null);
		}

		
		public static int updateTimestampByUri(ContentResolver cr, Uri uri, long timestamp) {
			return cr.update(uri, toUpdateTimestampCV(timestamp), null, null);
		}

		
		public static Uri insert(ContentResolver cr, ChatMessage msg) {
			return cr.insert(CONTENT_URI, toInsertCV(msg));
		}
		

		
	}
	
	/**
	 * The parcel order is friendId, thumbnailUrl, name, then the three ints, and CREATOR must read
	 * them back in exactly that order. A null Integer is written as -1 and read back as null, so a
	 * real -1 also comes back as null.
	 */
	public static class ChatFriend implements Presence, ChatStatus, Parcelable {
		public String friendId;
		public String name;
		public String thumbnailUrl;
		public Integer presence;
		public Integer status;
		public Integer unreadCount;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(friendId);
			parcel.writeString(thumbnailUrl);
			parcel.writeString(name);

			parcel.writeInt((presence != null) ? presence : -1);
			parcel.writeInt((status != null) ? status: -1);
			parcel.writeInt((unreadCount != null) ? unreadCount: -1);
		}
		
	    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
	    public static Parcelable.Creator<ChatFriend> CREATOR = new Parcelable.Creator<ChatFriend>() {
	        // Mirrors writeToParcel field for field, turning each -1 back into null.
	        public ChatFriend createFromParcel(Parcel in) {
	            ChatFriend chatFriend = new ChatFriend();
	            chatFriend.friendId = in.readString();
	            chatFriend.thumbnailUrl = in.readString();
	            chatFriend.name = in.readString();
	            
	            chatFriend.presence = in.readInt();
	            if (chatFriend.presence == -1) {
	            	chatFriend.presence = null;
	            }
	            
	            chatFriend.status = in.readInt();
	            if (chatFriend.status == -1) {
	            	chatFriend.status = null;
	            }
	            
	            chatFriend.unreadCount = in.readInt();
	            if (chatFriend.unreadCount == -1) {
	            	chatFriend.unreadCount = null;
	            }
	            return chatFriend;
	        }

	        public ChatFriend[] newArray(int size) {
	            return new ChatFriend[size];
	        }
	    };
	    
		
		
	}
	
	public static interface ReadStatus {
		public static final int READ = 1;
		public static final int UNREAD = 2;
	}
	
	/**
	 * STATUS names the "chatStatus" column. _UNREAD_COUNT is not among the columns DBHelper
	 * creates for chatFriend; it appears only in PROJECTION_ALL and fromCursor.
	 */
	public static interface ChatFriendColumns extends BaseColumns {
		public static final String FRIEND_ID = "friendId";
		public static final String NAME = "name";
		public static final String THUMBNAIL_URL = "thumbnailUrl"; 
		public static final String PRESENCE = "presence"; 
		public static final String STATUS = "chatStatus";
		

		public static final String _UNREAD_COUNT = "unreadCount";
	}
	
	/**
	 * These codes are what the direction column stores; the ReadStatus, Presence and ChatStatus
	 * interfaces likewise use 1 and 2.
	 */
	public static interface Direction {
		public static final int DIRECTION_TO_ME = 1;
		public static final int DIRECTION_TO_FRIEND = 2;
	}
	
	public static interface Presence {
		public static final int PRESENCE_AVAILABLE = 1;
		public static final int PRESENCE_UNAVAILABLE = 2;
	}
	
	public static interface ChatStatus {
		public static final int CHAT_STATUS_OPENED = 1;
		public static final int CHAT_STATUS_CLOSED = 2;
	}
	
	public static class ChatFriendHelper implements ChatFriendColumns {
		private static final String BASE_NAME = "chatfriends";

		public static final String CONTENT_TYPE_DIR = MbcContract.mimeTypeDir(BASE_NAME);
		public static final String CONTENT_TYPE_ITEM = MbcContract.mimeTypeItem(BASE_NAME);
		public static final Uri CONTENT_URI = MbcContract.CONTENT_URI.buildUpon().appendPath(BASE_NAME).build();
		
		public static final Uri buildUriId(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}
		
		/**
		 * Index 1 is the friend id in both .../chatfriends/abc and
		 * .../chatfriends/abc/chatmessages, and in both cases the result is "abc".
		 */
		public static final String getIdFromUri(Uri uri) {
	    	return uri.getPathSegments().get(1);
	    }
		
		
		/**
		 * unreadCount stays null unless the cursor carries that column, as cursors using
		 * PROJECTION_ALL do.
		 */
		public static ChatFriend fromCursor(Cursor cursor) {
			ChatFriend friend = new ChatFriend();
			friend.friendId = getStringFromCursor(cursor, FRIEND_ID);
			friend.thumbnailUrl = getStringFromCursor(cursor, THUMBNAIL_URL);
			friend.name = getStringFromCursor(cursor, NAME);
			friend.presence = getIntFromCursor(cursor, PRESENCE);
			friend.status = getIntFromCursor(cursor, STATUS);
			friend.unreadCount = getIntFromCursor(cursor, _UNREAD_COUNT);
			return friend;
		}
		
		/**
		 * Writes no _ID and no unread count; _ID is left for the database to assign.
		 */
		public static ContentValues toInsertCV(ChatFriend friend) {
			ContentValues cv = new ContentValues();
			cv.put(FRIEND_ID, friend.friendId);
			cv.put(THUMBNAIL_URL, friend.thumbnailUrl);
			cv.put(NAME, friend.name);
			cv.put(PRESENCE, friend.presence);
			cv.put(STATUS, friend.status);
			return cv;
		}
		
		/**
		 * Leaves out friendId and status, so an update refreshes the name, picture and presence
		 * without changing whether the chat is opened or closed.
		 */
		public static ContentValues toUpdateAllCV(ChatFriend friend) {
			ContentValues cv = new ContentValues();
			cv.put(THUMBNAIL_URL, friend.thumbnailUrl);
			cv.put(NAME, friend.name);
			cv.put(PRESENCE, friend.presence);
			return cv;
		}
		
		public static ContentValues toUpdateStatusCV(int status) {
			ContentValues cv = new ContentValues();
			cv.put(STATUS, status);
			return cv;
		}
		
		public static ContentValues toUpdatePresenceCV(int presence) {
			ContentValues cv = new ContentValues();
			cv.put(PRESENCE, presence);
			return cv;
		}
		
		
		
		// Projections
		private static final String[] PROJECTION_ALL = new String[] {
			ChatFriendColumns._ID,
			ChatFriendColumns._UNREAD_COUNT,
			FRIEND_ID, THUMBNAIL_URL, NAME, PRESENCE, STATUS
		};
		
		/**
		 * Returns a copy so callers cannot alter the shared array.
		 */
		public static String[] projectionAllColumns() {
			return PROJECTION_ALL.clone();
		}

		
		// Returned loaders
		public static CursorLoader loaderAllFriends(Context context) {
			// COLLATE LOCALIZED sorts names by the device locale's rules.
			return new CursorLoader(
					context, 
					CONTENT_URI, 
					ChatFriendHelper.projectionAllColumns(),
					null, null, NAME + " COLLATE LOCALIZED ASC");			
		}
		
		/**
		 * Returns CursorLoader which loads all friends that have their chat window opened.
		 */
		public static CursorLoader loaderOpenedChats(Context context) {
			// The status code goes in as a bound argument, so CHAT_STATUS_OPENED is sent as the
			// string "1".
			String selection = ChatFriendHelper.STATUS + "=?";
			String[] selectionArgs = new String[] { 
				Integer.toString(ChatStatus.CHAT_STATUS_OPENED) 
			};
			// Orders by plain NAME, without the localized collation that loaderAllFriends uses.
			return new CursorLoader(context, 
					CONTENT_URI, 
					ChatFriendHelper.projectionAllColumns(), 
					selection, selectionArgs, 
					ChatFriendHelper.NAME);
		}
		
		/**
		 * Addresses the friend by friendId in the URI, not by the row _ID, and is meant to be
		 * collected into an applyBatch.
		 */
		public static ContentProviderOperation updateById(ChatFriend friend) {
			return ContentProviderOperation
					.newUpdate(buildUriId(friend.friendId))
					.withValues(toUpdateAllCV(friend)).build();

		}
		
		public static ContentProviderOperation deleteById(String friendId) {
			return ContentProviderOperation
					.newDelete(buildUriId(friendId))
					.build();
		}
		
		/**
		 * Deletes all messages and then all friends in one batch. Failures are only logged, so the
		 * caller cannot tell whether anything was deleted.
		 */
		public static void deleteAll(ContentResolver cr) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newDelete(ChatMessageHelper.CONTENT_URI).build());
			ops.add(ContentProviderOperation.newDelete(CONTENT_URI).build());
			try {
				cr.applyBatch(AUTHORITY, ops);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (OperationApplicationException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		public static void updatePresenceById(ContentResolver cr, String friendId, int presence) {
			cr.update(buildUriId(friendId), toUpdatePresenceCV(presence), null, null);
		}

		public static void updateStatusById(ContentResolver cr, String friendId, int status) {
			cr.update(buildUriId(friendId), toUpdateStatusCV(status), null, null);
		}
		
		/**
		 * Queries only _ID and closes the cursor before returning. The result is true only for
		 * exactly one row, so both zero rows and several rows give false.
		 */
		public static boolean exists(ContentResolver cr, String friendId) {
			Cursor c = cr.query(
					buildUriId(friendId), 
					new String[] { _ID }, 
					null, null, null);
			boolean exists = c.getCount() == 1;
			c.close();
			return exists;
		}
		
	}
	
	
}
