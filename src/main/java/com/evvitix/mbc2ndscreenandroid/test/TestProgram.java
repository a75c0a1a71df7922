package com.evvitix.mbc2ndscreenandroid.test;

/**
 * One airing of the synthetic schedule. Start and end are in epoch milliseconds.
 */
public class TestProgram {

	private final String name;
	private final String time;
	private final String description;
	private final long start;
	private final long end;

	public TestProgram(String name, String time, String description, long start, long end) {
		this.name = name;
		this.time = time;
		this.description = description;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	/**
	 * Start and end as shown in the cell, e.g. "09:30 - 10:15".
	 */
	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
