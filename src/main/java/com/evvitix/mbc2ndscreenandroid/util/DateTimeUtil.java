package com.evvitix.mbc2ndscreenandroid.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Timing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. Times sent by or to the server are read and written in UTC with
 * Locale.US digits:
 * <ul>
 * <li>airing times of the grid and publish dates of the stream: "dd/MM/yy HH:mm"</li>
 * <li>ISO times: "yyyy-MM-dd'T'HH:mm:ss.SSS", or with an offset "+HHmm" or "+HH:mm" appended
 * for strIsoDiffZoneToLong (e.g. "2015-03-01T20:30:00.000+0300"); isoStringToLong reads both</li>
 * <li>start of today, this week and this month for populars: "yyyy-MM-dd HH:mm:ss"</li>
 * </ul>
 * Times shown to the user are in the device's time zone.
 */
public class DateTimeUtil {

	private static final String FORMAT_DD_MM_YY_HH_MM = "dd/MM/yy HH:mm";
	private static final String FORMAT_ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	private static final String FORMAT_ISO_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	private static final String FORMAT_START_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Midnight at the start of the local day of time.
	 */
	public static long removeTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		clearTime(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * The same local time of day, days later (earlier when negative).
	 */
	public static long addDays(long time, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	/**
	 * Start of an airing, from its "dd/MM/yy HH:mm" start date; null when it is missing or
	 * unreadable.
	 */
	public static Long timingToLong(Timing timing) {
		return strDdMmYyHhMmToLong(timing.getStartDate());
	}

	/**
	 * Local time of day, "HH:mm".
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * A span of time as "HH:mm:ss"; whole days are dropped.
	 */
	public static String formatRemainingTime(long millis) {
		long hours = (millis / HOUR) % 24;
		long minutes = (millis / MINUTE) % 60;
		long seconds = (millis / SECOND) % 60;
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Local start and end of an airing, "HH:mm - HH:mm".
	 */
	public static String formatDuration(long startTime, long duration) {
		return formatTime(startTime) + " - " + formatTime(startTime + duration);
	}

	/**
	 * Day of the week of time in the local time zone, Calendar.SUNDAY (1) to Calendar.SATURDAY
	 * (7).
	 */
	public static int getDayOfWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Short local date and time, e.g. "Dec 16, 20:30"; the year only when it is not this year.
	 */
	public static String getReadableLocalDate(Context context, Long time) {
		if (time == null) {
			return null;
		}
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Full local date and time with weekday and year, e.g. "Wednesday, December 16, 2026, 20:30".
	 */
	public static String getReadableLocalDateLong(Context context, Long time) {
		if (time == null) {
			return null;
		}
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Local weekday, date and time of an airing, e.g. "Wed, Dec 16, 20:30".
	 */
	public static String getReadableLocalDateForAiringTimes(Context context, Long time) {
		if (time == null) {
			return null;
		}
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Local midnight of today, in UTC as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTodaysStartDateTime() {
		Calendar cal = Calendar.getInstance();
		clearTime(cal);
		return formatUtc(FORMAT_START_DATE_TIME, cal.getTimeInMillis());
	}

	/**
	 * Local midnight of the first day of this week (the locale's first day of the week), in UTC
	 * as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getThisWeekStartDateTime() {
		Calendar cal = Calendar.getInstance();
		clearTime(cal);
		int daysIntoWeek = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DATE, -daysIntoWeek);
		return formatUtc(FORMAT_START_DATE_TIME, cal.getTimeInMillis());
	}

	/**
	 * Local midnight of the first day of this month, in UTC as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getThisMonthStartDateTime() {
		Calendar cal = Calendar.getInstance();
		clearTime(cal);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return formatUtc(FORMAT_START_DATE_TIME, cal.getTimeInMillis());
	}

	/**
	 * Reads "yyyy-MM-dd'T'HH:mm:ss.SSS" followed by a "+HHmm" offset, or else in UTC (a trailing
	 * 'Z' is ignored); 0 when the text is missing or unreadable.
	 */
	public static long isoStringToLong(String text) {
		Long time = strIsoDiffZoneToLong(text);
		if (time == null) {
			time = strIsoToLong(text);
		}
		return time == null ? 0 : time;
	}

	/**
	 * Reads "yyyy-MM-dd'T'HH:mm:ss.SSS" in UTC; null when missing or unreadable. Text after the
	 * milliseconds, such as an offset, is not read.
	 */
	public static Long strIsoToLong(String text) {
		return parseUtc(FORMAT_ISO, text);
	}

	/**
	 * Reads "yyyy-MM-dd'T'HH:mm:ss.SSS" followed by its offset from UTC as "+HHmm", "-HHmm",
	 * "+HH:mm" or "-HH:mm"; null when missing or unreadable.
	 */
	public static Long strIsoDiffZoneToLong(String text) {
		return parseUtc(FORMAT_ISO_ZONE, text == null ? null : text.replaceFirst(":(\\d\\d)$", "$1"));
	}

	/**
	 * Writes time in UTC as "yyyy-MM-dd'T'HH:mm:ss.SSS", the form strIsoToLong reads.
	 */
	public static String longToIsoString(long time) {
		return formatUtc(FORMAT_ISO, time);
	}

	/**
	 * Reads "dd/MM/yy HH:mm" in UTC; null when missing or unreadable.
	 */
	public static Long strDdMmYyHhMmToLong(String text) {
		return parseUtc(FORMAT_DD_MM_YY_HH_MM, text);
	}

	private static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static String formatUtc(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private static Long parseUtc(String pattern, String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		try {
			return format.parse(text.trim()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
