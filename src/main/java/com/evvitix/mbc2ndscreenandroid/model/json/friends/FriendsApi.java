/*
 * Wraps one page of a friends response: a page number, a UID, an error code and a nested Results
 * holder that carries a list of FriendData. getFriends reaches through Results so callers get the
 * list directly.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.friends;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;

import java.util.List;

public class FriendsApi {
	private Results results;
	private Integer page;
	private String UID;
	private Integer errorCode;
	
	/**
	 * Returns null rather than an empty list when results or its list is missing, so callers must
	 * null-check.
	 */
	public List<FriendData> getFriends() {
		List<FriendData> friends = results != null ? results.getFriends() : null;		
		return friends;
	}
	
	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}
	
	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public Integer getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Non-static inner class tied to its FriendsApi instance. The list field is named FriendsInfo
	 * with a capital F.
	 */
	class Results{
        private List<FriendData> FriendsInfo;
        public void setFriends(List<FriendData> FriendsInfo){
            this.FriendsInfo = FriendsInfo;
        }
        public List<FriendData> getFriends(){
            return FriendsInfo;
        }        
    }
}
