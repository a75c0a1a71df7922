/*
 * Keeps a user's friends in a map keyed by user ID, built from a list that reset replaces
 * wholesale. Lookups by ID (name, photo URL, membership, the whole record) read that map directly.
 * getFriends instead copies the map's values and sorts them by nickname using the default locale's
 * collator. getCommaSeparatedString joins the IDs into one string. The constructor calls reset, so
 * the map exists before any other method runs.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FriendsModel {

    // =============================== Private Members ===============================
    private HashMap<String, FriendData> mFriends;

    // =============================== Public Methods ===============================
    public FriendsModel(final List<FriendData> friends) {
        reset(friends);
    }

    public boolean isEmpty() {
        return mFriends.isEmpty();
    }

    /**
     * Builds a fresh map on each call, so earlier entries are dropped, and null or empty input
     * gives an empty map. Entries that are null or have no user ID are skipped. When two entries
     * share an ID, the later one replaces the earlier.
     */
    public void reset(final List<FriendData> friends) {
        if (friends == null) {
            mFriends = new HashMap<String, FriendData>();
        } else if (friends.isEmpty()) {
            mFriends = new HashMap<String, FriendData>();
        } else {
            mFriends = new HashMap<String, FriendData>(friends.size());
            for (FriendData friend : friends) {
                if (friend == null) {
                    continue;
                }
                final String friendId = friend.getUserId();
                if (friendId == null) {
                    continue;
                }
                mFriends.put(friendId, friend);
            }
        }
    }
    
    /**
     * IDs come out in the map's iteration order, not sorted. Each ID is followed by a comma and
     * the final comma is cut off, so IDs a and b give "a,b" and an empty map gives an empty
     * string.
     */
    public String getCommaSeparatedString() {
        final StringBuilder sb = new StringBuilder();
        final Set<String> friendsIds = mFriends.keySet();
        for (final String id : friendsIds) {
            sb.append(id);
            sb.append(',');
        }
        int length = sb.length();
        if (length > 0) {
            sb.setLength(length - 1);
        }
        return sb.toString();
    }

    public int getFriendsCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<FriendData> getSortedFriends(ArrayList<FriendData> friends) {
        Comparator<FriendData> friendsComparator = new FriendsComparator();
        Collections.sort(friends, friendsComparator);
        return friends;
    }
    
    /**
     * Returns a new list on each call, so sorting or changing it leaves the map untouched.
     */
    public List<FriendData> getFriends() {
        List<FriendData> result = null;
        if (mFriends == null) {
            result = null;
        } else {
            ArrayList<FriendData> friends = new ArrayList<FriendData>(mFriends.values());
            result = getSortedFriends(friends);
        }
        return result;
    }

    public String getUserAvatar(final String userId) {
        final FriendData friend = mFriends.get(userId);
        return friend == null ? null : friend.getPhotoUrl();
    }

    public String getUserName(final String userId) {
        final FriendData friend = mFriends.get(userId);
        return friend == null ? null : friend.getNickname();
    }

    public boolean isFriend(final String userId) {
        final FriendData friend = mFriends.get(userId);
        return friend != null;
    }
    public FriendData getFriendByID(final String userId){
    	final FriendData user = mFriends.get(userId);
    	return user;
    }

    // =============================== Private Classes ===============================
    private static class FriendsComparator implements Comparator<FriendData> {

        // =============================== Public Methods ===============================
        @Override
        public int compare(FriendData lhs, FriendData rhs) {
            // Nulls sort before any friend, and a null nickname compares as an empty string, so it
            // sorts ahead of named friends. Names are ordered by a collator for the default locale
            // rather than by raw character codes.
            int result = 0;
            if (lhs == rhs) {
                result = 0;
            } else if (null == lhs) {
                result = -1;
            } else {
                String lName = lhs.getNickname() == null ? "" : lhs.getNickname();
                if (null == rhs) {
                    result = 1;
                } else {
                    String rName = rhs.getNickname() == null ? "" : rhs.getNickname();
                    result = Collator.getInstance(Locale.getDefault()).compare(lName, rName);
                }
            }
            return result;
        }
        
        @Override
        public boolean equals(Object object) {
            return false;
        }
    }

    @SuppressWarnings("unused")
    private FriendsModel() {
        // Forbids call of no argument constructor
        mFriends = new HashMap<String, FriendData>();
    }
}
