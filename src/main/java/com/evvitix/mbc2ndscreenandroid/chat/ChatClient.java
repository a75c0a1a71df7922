/*
 * Keeps one XMPP connection for the signed-in user and mirrors chat traffic into the app's content
 * provider. onCreate must run first: it reads the server settings and builds the connection. login
 * encodes the configured user id into a chat user name, then connects and authenticates. Listeners
 * then write roster changes into the friends table and incoming messages into the messages table.
 * sendMessage first stores a pending row, then sends over a tracked or new Chat. logout
 * disconnects and swaps in a fresh connection, so login can run again.
 */
package com.evvitix.mbc2ndscreenandroid.chat;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.ChatCfg;
import com.evvitix.mbc2ndscreenandroid.broadcast.ChatConnectionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.FriendsModel;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class ChatClient {

	private static final String TAG = LogUtil.makeLogTag(ChatClient.class);

    private final static boolean LOGD = false;

    //mbcGigya user password. This is constant for all users
    private static final String DEFAULT_PASSWORD = "0000";

    private int instanceId = (int) (System.currentTimeMillis() % 1000);

    private ContentResolver mContentResolver; // content resolver

    private Context mContext; // application context

    /**
     * Open chats keyed by the decoded user id of the participant; filled only by
     * ManagerListener.chatCreated and emptied by removeAllChatListeners.
     */
    private final Hashtable<String, Chat> mChats = new Hashtable<String, Chat>();

    /**
     * XMPP connection object
     */
    private Connection mConnection;

	/**
	 * Defaults only; onCreate overwrites host, port and method from the chat config before the
	 * first connection is built, and the host is also the domain appended to outgoing user names.
	 */
	public String mServerHost = "chat.broadcast.example";
	public int mServerPort = 5222;
	public String mConnectionMethod = "TLS";
	

	/**
	 * uid is the raw user id from the config and chatUid its encoded form without domain; both are
	 * set by login and reused by sendMessage and ChatMessageListener.
	 */
	private String uid;
	private String chatUid;

    /**
     * Kept as a single instance so that removeAllListeners can unregister the same object that
     * setChatManagerListener added.
     */
    private ChatManagerListener managerListener = new ManagerListener();


	/** Should invoke before using isConnected/login/logout/sendMessage. */
	public void onCreate(Context context) {
        // Only the first call takes effect; later calls keep the original context and connection.
        if (mContext == null) {
            mContext = context;
            ChatCfg chatConf = AppUtil.getCfg(context).getChatCfg();
            if (chatConf != null && chatConf.isValid()) {
                mServerHost = chatConf.getServerDomain();
                mServerPort = chatConf.getPort();
                mConnectionMethod = chatConf.getConnectionMethod().toString();
            } else {
                // A missing or invalid chat config stops setup before the connection is created.
                throw new RuntimeException("ChatConfig is not valid.");
            }
            mContentResolver = context.getContentResolver();
            mConnection = createConnection();
        }
	}

	/** Should invoke when ChatClient never will be used. */
	public void onDestroy() {
		// logout installs a new connection, so the listener is removed from that new one before
		// the reference is dropped.
		logout();
		mConnection.removeConnectionListener(mConnectionListener);
		mContentResolver = null;
		mContext = null;
		mConnection = null;
	}

	/** @return true if connected to chat; false otherwise */
	public boolean isConnected() {
		try {
			// Reads the field once into a local so that a concurrent onDestroy nulling it cannot
			// cause a null dereference between check and use.
			final Connection connection = mConnection;
			if (connection != null)
				return connection.isConnected();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return false;
	}

    /** Login to chat
     * @return true on success; false otherwise
     */
	public boolean login() {
	    boolean bOk = false;
        // The user id is read again on every login, so a changed account in the config is picked
        // up here.
        uid = AppUtil.getCfg(this.mContext).getUserId();
        //convert uid
        chatUid = gigyaUserId2ChatUserName(uid,false);
        //Finish if there is no valid user id
        if(null == chatUid) {
            // No user id means no login attempt, and the roster listener is not touched.
            return bOk;
        }
        final Roster roster = mConnection.getRoster();

        // Removing before adding keeps the roster listener registered at most once across repeated
        // logins; accept_all makes the roster approve incoming subscription requests
        // automatically.
        roster.removeRosterListener(mRosterListener);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.addRosterListener(mRosterListener);

        bOk = loginUser(chatUid);
        return bOk;
	}

    /**
     * Logout from chat server
     * @return true
     */
	public boolean logout() {
        final Connection connection = mConnection;
        // The unavailable presence is sent only while authenticated, before the socket closes, so
        // contacts see the user go offline.
        if (connection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			connection.sendPacket(presence);
		}
		if (connection.isConnected()) {
			connection.disconnect();
		}

        // Runs while mConnection still points at the old connection, so its roster, chat manager
        // and per-chat listeners are the ones removed and mChats is cleared.
        removeAllListeners();
        // Smack 3.2.1's disconnect drops the packet listener of the connection's chat manager
        mConnection = createConnection();

		return true;
	}

    /**
     * Sends a message to a specific user with a specific message text.
     * @param gigyaUserId user to send a message to
     * @param message message text
     * @return true on success; false otherwise
     */
	public boolean sendMessage(final String gigyaUserId, final String message) {
        boolean bOk = false;

		// Example: "AbC" becomes "#ab#c@" followed by mServerHost; a null or empty id returns
		// false without storing anything.
		String friendUserName = gigyaUserId2ChatUserName(gigyaUserId,true);
        if(null == friendUserName) {
            return bOk;
        }

        if (message == null || message.isEmpty()) {
			return bOk;
		}

        // The message row is written with timestamp -1 before any network work, so it exists even
        // if login or sending fails.
        Uri msgUri = saveMessageToProvider(gigyaUserId,message);

		boolean bLoggedIn = mConnection.isAuthenticated();
		if (!bLoggedIn) {
			// Reconnects with the chat user name from the last login(); if login() never succeeded
			// this is null and loginUser returns false.
			bLoggedIn = loginUser(chatUid);
		}

		if (bLoggedIn) {
			// A chat created here triggers ManagerListener.chatCreated, which stores it in mChats
			// under the decoded id, so later sends reuse it.
			Chat chat = mChats.get(gigyaUserId);
			if (chat == null) {
				chat = mConnection.getChatManager().createChat(friendUserName, null);
			}

			if (chat != null) {
				try {
					chat.sendMessage(message);
	                MbcContract.ChatMessageHelper
	                        .updateTimestampByUri(mContentResolver, msgUri, System.currentTimeMillis());

	                bOk = true;
				} catch (XMPPException e) {
					Log.e(TAG,e.getMessage(),e);
				}
			}
		}

        if(!bOk) {
            // On any failure the pending -1 timestamp is replaced by 0; on success it was set to
            // the send time above.
            MbcContract.ChatMessageHelper.updateTimestampByUri(mContentResolver, msgUri, 0);
        }

		return bOk;
	}

    /**
     * Outgoing rows use direction 2 and readStatus 1, where ChatMessageListener writes 1 and 2 for
     * incoming ones; the friend's status is set to 1 in both paths.
     */
    private Uri saveMessageToProvider(String gigyaUserId,String message) {
        MbcContract.ChatMessage chatMessage = new MbcContract.ChatMessage();
        chatMessage.direction = 2;
        chatMessage.friendId = gigyaUserId;
        chatMessage.readStatus = 1;
        chatMessage.text = message;
        //'-1' define that is pending message to send
        chatMessage.timestamp = -1L;


        Uri msgUri = MbcContract.ChatMessageHelper.insert(mContentResolver, chatMessage);

        MbcContract.ChatFriendHelper.updateStatusById(mContentResolver, chatMessage.friendId, 1);
        return msgUri;
    }

    private boolean loginUser(String username){
        boolean bLoggedIn = false;
        if (username == null) {
            return bLoggedIn;
        }

        try {
            final Connection connection = mConnection;
        	
        	// The connection's current user is reduced to its local part so it can be compared
        	// with the encoded name.
        	String oldUser =  getChatUserNameFromJid(connection.getUser());
            if (oldUser != null) {
            	// Same user and still authenticated is a no-op success; a different or
            	// unauthenticated user is logged out first, which also replaces mConnection.
            	if (oldUser.equals(username) && connection.isAuthenticated()) {
                    // already logged in as this user
                    return true;
                } else {
                    logout();
                }
            }

            // before the login: the roster that the login asks for is written on another thread
            if(!username.equals(getLastUserId())) {
                setLastChatUserName(username);
                MbcContract.ChatFriendHelper.deleteAll(mContext.getContentResolver());
            }

            // Connect must precede login; both steps skip themselves when already done, so a
            // half-finished earlier attempt can resume.
            tryConnect();
            tryLogin(username);

            bLoggedIn = mConnection.isAuthenticated();
            if (bLoggedIn) {
                // Stale chats are dropped and exactly one chat manager listener is installed
                // before the available presence goes out, so no incoming chat is missed or counted
                // twice.
                removeAllChatListeners();
                setChatManagerListener(managerListener);

                mConnection.sendPacket(new Presence(Presence.Type.available));

                ChatConnectionBroadcaster.send(mContext,"ChatConnectionBroadcaster.ACTION_CONNECTED");
            }

        } catch (XMPPException ex) {
            // Connection or authentication errors are only logged; the caller sees false.
            Log.w(TAG,ex.getMessage(),ex);
        }

        return bLoggedIn;
    }

    /**
     * The connection listener is added only when this call actually opened the socket, so it is
     * not added again while the socket stays open.
     */
    private void tryConnect() throws XMPPException {
        if(!mConnection.isConnected()) {
            // Connect to the server
            mConnection.connect();
            // Smack 3.2.1 takes a connection listener only while connected
            mConnection.addConnectionListener(mConnectionListener);
        }
    }

    private void tryLogin(String username) throws XMPPException {
        if(!mConnection.isAuthenticated()) {
            // Login to the server
            mConnection.login(username, DEFAULT_PASSWORD);
        }
    }

    /** Creates connection object with connection configuration */
	private Connection createConnection() {
		// Host is used both as server address and as service name.
		final ConnectionConfiguration config = new ConnectionConfiguration(
				mServerHost, mServerPort, mServerHost);
		config.setReconnectionAllowed(true);

		// Encryption is required regardless of method; TLS disables SASL, SSL enables it with the
		// platform default SSL socket factory, and any other method leaves the library's SASL
		// default.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

		if ("TLS".equalsIgnoreCase(mConnectionMethod)) {
			// Use TLS_method - no SASL
			config.setSASLAuthenticationEnabled(false);
		}
		if ("SSL".equalsIgnoreCase(mConnectionMethod)) {
			// Use SSL security - with SASL
			config.setSASLAuthenticationEnabled(true);
			config.setSocketFactory(SSLSocketFactory.getDefault());
		}

        // From API 14 the system CA store is used; older devices fall back to a BKS file from the
        // trustStore property or, if unset, java.home/etc/security/cacerts.bks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            config.setTruststoreType("AndroidCAStore");
            config.setTruststorePassword(null);
            config.setTruststorePath(null);
        } else {
            config.setTruststoreType("BKS");
			String path = System.getProperty("javax.net.ssl.trustStore");
			if (path == null) {
				path = System.getProperty("java.home") + File.separator + "etc" +
						File.separator + "security" + File.separator + "cacerts.bks";
			}
			config.setTruststorePath(path);
		}

		final Connection connection = new XMPPConnection(config);
		return connection;
	}

    private void removeAllListeners() {
        Roster roster = mConnection.getRoster();
        roster.removeRosterListener(mRosterListener);
        org.jivesoftware.smack.ChatManager chatManager = mConnection.getChatManager();
        chatManager.removeChatListener(managerListener);

        removeAllChatListeners();
    }

    private void removeAllChatListeners() {
        for(final Chat chat : mChats.values()) {
            removeChatListeners(chat);
        }

        mChats.clear();
    }

    /**
     * Strips every message listener from the chat, not only ChatMessageListener instances.
     */
    private void removeChatListeners(Chat chat) {
        for(MessageListener currentListener : chat.getListeners()) {
            chat.removeMessageListener(currentListener);
        }
    }

    private void setChatManagerListener(ChatManagerListener managerListener) {
        // Clears all chat manager listeners first, so exactly one listener, the given one, remains
        // afterwards.
        for(ChatManagerListener currectListener : mConnection.getChatManager().getChatListeners())
            mConnection.getChatManager().removeChatListener(currectListener);
        mConnection.getChatManager().addChatListener(managerListener);
    }
	
	/**
	 * Upper case letters are escaped so that the name survives as a lower-case chat user name;
	 * isAddDomainName appends "@" and the server host to form a full address.
	 */
	private String gigyaUserId2ChatUserName(String gigyaUserId, boolean isAddDomainName) {
		if(gigyaUserId == null || gigyaUserId.isEmpty()){
			return null;
		}
		
		// upper case letters are encoded as '#' followed by the lower case letter
		StringBuilder chatUserName = new StringBuilder();
		char[] chatUserNameChars = gigyaUserId.toCharArray();
		for (char chatChar : chatUserNameChars) {
	        if (Character.isUpperCase(chatChar)) {
	        	chatUserName.append('#'); 
	        	chatUserName.append(Character.toLowerCase(chatChar));
	        } else { 
	        	chatUserName.append(chatChar);
	        }
		}

		if(isAddDomainName) {
            chatUserName.append('@');
            chatUserName.append(mServerHost);
        }

		return chatUserName.toString();
	}
    
    /**
     * Reverses the encoding: "#ab#c@host" yields "AbC", since each '#' upper-cases only the next
     * character; returns null when the address has no single '@'.
     */
    private static String jid2GigyaUserId(String JID) {
		
		String chatUserName = getChatUserNameFromJid(JID);

        if (chatUserName == null) {
            return null;
        }

		StringBuilder gigyaUserId = new StringBuilder();
		char[] chatUserNameChars = chatUserName.toCharArray();
		boolean isLowerCaseLetter = false;
		for (char chatChar : chatUserNameChars) {
	        if (chatChar == '#') {
	        	isLowerCaseLetter = true;
	        } 
	        else { 
	        	if (isLowerCaseLetter) {
	        		gigyaUserId.append(Character.toUpperCase(chatChar));
				} else {
					gigyaUserId.append(chatChar);
				}
	        	isLowerCaseLetter = false;
	        }
		}

		return gigyaUserId.toString();
	}

    /**
     * Returns the part before '@' only when the split gives exactly two parts: "user@host/res"
     * gives "user", while "user", "a@b@c", empty or null give null.
     */
    private static String getChatUserNameFromJid(String jid) {
        String chatUserName = null;
        if(jid != null && !jid.isEmpty()) {
            final String[] parts = jid.split("@");
            if (parts.length == 2)
                chatUserName = parts[0];
        }
        return chatUserName;
    }
   
    /**
     * Linear search of the in-memory friends model; null when the id, context, model, list or
     * match is missing, which makes roster entries for unknown users be skipped.
     */
    private final FriendData getUserInfo(String gigyaUserId) {
        if(gigyaUserId == null || gigyaUserId.isEmpty() || mContext == null)
            return null;

        final FriendsModel friendsModel = AppUtil.getDataModel(mContext).getFriendsModel();
        if (friendsModel == null)
            return null;

        final List<FriendData> friendsList = friendsModel.getFriends();
	    if (friendsList == null)
            return null;

	    for (final FriendData user : friendsList) {
			if (gigyaUserId.contentEquals(user.getUserId()))
				return user;
		}
		return null;
	}

    /**
     * Failures are logged and the whole batch is abandoned.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> actions) {
        try {
            mContext.getContentResolver().applyBatch(MbcContract.AUTHORITY, actions);
        } catch (RemoteException e) {
            Log.e(TAG,e.getMessage(),e);
        } catch (OperationApplicationException e) {
            Log.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Every roster callback maps addresses to user ids and writes only users that are found in the
     * friends model.
     */
    private RosterListener mRosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> addresses) {
            List<ContentValues> values = new ArrayList<ContentValues>(addresses.size());
            MbcContract.ChatFriend chatFriend;
            // A roster event after onDestroy nulled the connection is dropped.
            if (mConnection == null)
                return;
            final Roster roster = mConnection.getRoster();
            for (String address : addresses) {

                final Presence presence = roster.getPresence(address);
                if(presence != null) {
                    chatFriend = presence2ChatFriend(presence);
                    if (chatFriend != null) {
                        final boolean exists = MbcContract.ChatFriendHelper
                                .exists(mContext.getContentResolver(), chatFriend.friendId);
                        // Existing friends are skipped so the single bulkInsert adds only new
                        // rows.
                        if (!exists) {
                            values.add(MbcContract.ChatFriendHelper.toInsertCV(chatFriend));
                        }
                    }
                }
            }
            if (!values.isEmpty()) {
                mContext.getContentResolver().bulkInsert(MbcContract.ChatFriendHelper.CONTENT_URI,
                        values.toArray(new ContentValues[values.size()]));
            }
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            final ArrayList<ContentProviderOperation> actions =
                    new ArrayList<ContentProviderOperation>(addresses.size());

            for (String address : addresses) {
                final String userId = jid2GigyaUserId(address);
                // Deletes are queued for each address without a profile lookup, unlike add and
                // update.
                actions.add(MbcContract.ChatFriendHelper.deleteById(userId));
            }
            applyBatch(actions);
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            final Roster roster = mConnection.getRoster();
            final ArrayList<ContentProviderOperation> actions =
                    new ArrayList<ContentProviderOperation>(addresses.size());
            for (String address : addresses) {
                final Presence presence = roster.getPresence(address);
                if(presence != null) {
                    final MbcContract.ChatFriend chatFriend = presence2ChatFriend(presence);
                    if (chatFriend == null) {
                        continue;
                    }
                    actions.add(MbcContract.ChatFriendHelper.updateById(chatFriend));
                }
            }
            applyBatch(actions);
        }

        @Override
        public void presenceChanged(Presence presence) {
            final Roster roster = mConnection.getRoster();
            // Uses the roster's presence for the sender rather than the received packet, so the
            // stored state is the one the roster holds for that user.
            MbcContract.ChatFriend chatFriend = presence2ChatFriend(roster.getPresence(presence.getFrom()));
            if (chatFriend == null)
                return;
            MbcContract.ChatFriendHelper.updatePresenceById(mContext.getContentResolver(),
                    chatFriend.friendId, chatFriend.presence);
        }

        private MbcContract.ChatFriend presence2ChatFriend(Presence presence) {
            final String userId = jid2GigyaUserId(presence.getFrom());
            final FriendData profile = getUserInfo(userId);
            if (profile == null) {
                return null;
            } else {
                final MbcContract.ChatFriend chatFriend = new MbcContract.ChatFriend();
                chatFriend.friendId = userId;
                chatFriend.name = profile.getNickname();
                // Available maps to 1; any other presence, including unavailable, maps to 2.
                chatFriend.presence =
                        presence.isAvailable() ? 1 : 2;
                chatFriend.thumbnailUrl = profile.getPhotoUrl();
                chatFriend.status = 2;
                return chatFriend;
            }
		}
	};
    
    /**
     * Attached by ManagerListener to every chat; turns incoming message bodies into stored
     * messages.
     */
    class ChatMessageListener implements MessageListener {
        @Override
        public void processMessage(Chat chat, Message message) {
            final String body = message.getBody();
            if (body == null || body.isEmpty()) {
                return; // no message content
            }

            final String friendsId = jid2GigyaUserId(message.getFrom());
            // Stores only messages from chats still tracked in mChats and not sent by the
            // logged-in user, so chats released by logout or replaced in chatCreated are ignored.
            if (mChats.containsValue(chat) && !friendsId.equals(uid)) {
                MbcContract.ChatMessage chatMessage = new MbcContract.ChatMessage();
                chatMessage.direction = 1;
                chatMessage.friendId = friendsId;
                chatMessage.readStatus = 2;
                chatMessage.text = body;
                chatMessage.timestamp = System.currentTimeMillis();

                MbcContract.ChatMessageHelper.insert(mContentResolver, chatMessage);

                MbcContract.ChatFriendHelper
                        .updateStatusById(mContentResolver, chatMessage.friendId, 1);

            }
        }
    }

    /**
     * Fires for chats started here and by peers; a newer chat with the same user replaces the
     * older one, whose listeners are removed.
     */
    class ManagerListener implements ChatManagerListener {
        @Override
        public void chatCreated(final Chat chat, final boolean createdLocally) {
            chat.addMessageListener(new ChatMessageListener());
            // A participant address without a single '@' decodes to null; such chats get a message
            // listener but are not tracked, so their messages are not stored.
            final String userId = jid2GigyaUserId(chat.getParticipant());
            if(userId != null) {
                final Chat oldChat = mChats.get(userId);
                if (oldChat != null) {
                    removeChatListeners(oldChat);
                    mChats.remove(userId);
                }
                mChats.put(userId, chat);
            }
        }
    }

    /**
     * Translates connection events into connected and disconnected broadcasts; reconnect
     * countdowns are ignored.
     */
    ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            onDisconnected();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            onDisconnected();
        }

        @Override
        public void reconnectingIn(int seconds) {
            
        }

        @Override
        public void reconnectionSuccessful() {
            onConnected();
        }

        @Override
        public void reconnectionFailed(Exception e) {
            onDisconnected();
        }

        private void onConnected() {
            ChatConnectionBroadcaster.send(mContext,"ChatConnectionBroadcaster.ACTION_CONNECTED");
        }

        private void onDisconnected() {
            ChatConnectionBroadcaster.send(mContext,"ChatConnectionBroadcaster.ACTION_DISCONNECTED");
        }
    };

    /**
     * The last chat user name is kept in the app config, so the comparison in loginUser survives
     * restarts.
     */
    private void setLastChatUserName(String chatUserName) {
        AppUtil.getCfg(mContext).setLastChatUserName(chatUserName);
    }

    private String getLastUserId() {
        return AppUtil.getCfg(mContext).getLastChatUserName();
    }
}
