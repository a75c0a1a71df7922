package com.evvitix.mbc2ndscreenandroid.model.json.grid;

/**
 * One airing of a program on a channel. The feed gives the start as text in startDate; startTime
 * and endTime are filled in by the app once the grid is built.
 */
public class Timing {

	private String channel;
	/**
	 * Start of the airing as "dd/MM/yy HH:mm", read by DateTimeUtil.timingToLong.
	 */
	private String startDate;
	private Long startTime;
	private Long endTime;

	public String getChannel() {
		return channel;
	}

	public String getStartDate() {
		return startDate;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
