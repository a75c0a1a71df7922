package com.evvitix.mbc2ndscreenandroid.test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the synthetic schedule that ScheduleFragment shows: CHANNEL_COUNT channels, each with
 * programs back to back from today's midnight to the next one, and one column header per hour.
 * The grid has one column per minute, so each wrapper's start column and span are in minutes.
 */
public class ProgramFactory {

	private static final int CHANNEL_COUNT = 10;
	private static final int HOURS = 24;
	/** Program lengths in minutes; channel n starts at entry n and takes them in turn. */
	private static final int[] DURATIONS = { 30, 60, 45, 90, 30, 120, 15, 60 };
	private static final long MINUTE = 60 * 1000;

	private static ProgramFactory sInstance;

	private final List<List<TestProgramWrapper>> mWrappersByChannel = new ArrayList<>();
	private final List<TestChannel> mChannels = new ArrayList<>();
	private final List<String> mColumnHeaders = new ArrayList<>();

	/**
	 * The schedule is built on the first call, for the day of that call.
	 */
	public static ProgramFactory get() {
		if (sInstance == null) {
			sInstance = new ProgramFactory();
		}
		return sInstance;
	}

	private ProgramFactory() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long gridStart = calendar.getTimeInMillis();
		long gridEnd = gridStart + HOURS * 60 * MINUTE;

		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		for (int hour = 0; hour < HOURS; hour++) {
			mColumnHeaders.add(format.format(new Date(gridStart + hour * 60 * MINUTE)));
		}

		for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
			mChannels.add(new TestChannel());
			List<TestProgramWrapper> wrappers = new ArrayList<>();
			long start = gridStart;
			int number = 0;
			while (start < gridEnd) {
				long end = Math.min(gridEnd, start + DURATIONS[(channel + number) % DURATIONS.length] * MINUTE);
				number++;
				String name = "Channel " + (channel + 1) + " - Program " + number;
				String time = format.format(new Date(start)) + " - " + format.format(new Date(end));
				String description = "Program " + number + " of channel " + (channel + 1) + ", "
						+ (end - start) / MINUTE + " minutes.";
				wrappers.add(new TestProgramWrapper(new TestProgram(name, time, description, start, end), gridStart));
				start = end;
			}
			mWrappersByChannel.add(wrappers);
		}
	}

	/**
	 * One list per channel, in the order of getChannels.
	 */
	public List<List<TestProgramWrapper>> getWrappersByChannel() {
		return mWrappersByChannel;
	}

	public List<TestChannel> getChannels() {
		return mChannels;
	}

	/**
	 * "00:00" to "23:00".
	 */
	public List<String> getColumnHeaders() {
		return mColumnHeaders;
	}
}
