/*
 * Models a threaded comment node: its text, ids, timestamps, status, vote and moderation data, a
 * Sender, and nested replies of the same type, forming a tree. Identity rests on the ID string
 * alone, so two instances with the same ID are equal and hash alike whatever their other fields
 * hold. Sets and maps therefore treat comments with one ID as a single entry.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programnews;

public class Comments {
	
	/**
	 * Replies use this same class, so a comment can nest to any depth; null means no replies were
	 * set.
	 */
	private Comments[] replies;
	private Integer descendantsCount;
	private Long timestamp;
	private String commentText;
	private String streamId; 
	private String threadID;
	private String status;
	private String vote;
	private Long threadTimestamp;
	private String ID;
	private Boolean moderatorEdit;
	private Integer flagCount;
	private Integer TotalVotes;
	private Sender sender;

	public Comments[] getReplies() {
		return replies;
	}

	public void setReplies(Comments[] replies) {
		this.replies = replies;
	}

	public Integer getDescendantsCount() {
		return descendantsCount;
	}

	public void setDescendantsCount(Integer descendantsCount) {
		this.descendantsCount = descendantsCount;
	}
	
	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public Sender getSender() {
		return sender;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public String getThreadID() {
		return threadID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public String getVote() {
		return vote;
	}

	public void setThreadTimestamp(Long threadTimestamp) {
		this.threadTimestamp = threadTimestamp;
	}

	public Long getThreadTimestamp() {
		return threadTimestamp;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getID() {
		return ID;
	}
	
	public void setModeratorEdit(Boolean moderatorEdit) {
		this.moderatorEdit = moderatorEdit;
	}

	public Boolean getModeratorEdit() {
		return moderatorEdit;
	}

	public void setFlagCount(Integer flagCount) {
		this.flagCount = flagCount;
	}

	public Integer getFlagCount() {
		return flagCount;
	}
	public void setTotalVotes(Integer totalVotes) {
		TotalVotes = totalVotes;
	}

	public Integer getTotalVotes() {
		return TotalVotes;
	}

	/**
	 * Hashes only the ID, so ID must be non-null before a comment goes into a hash-based set or
	 * map, or this throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return ID.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Comments && ((Comments) o).getID().equals(ID);
	}
}
