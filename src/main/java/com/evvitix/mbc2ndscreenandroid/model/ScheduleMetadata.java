/*
 * Holds the schedule's time range in epoch milliseconds, snapped to hour boundaries, and derives
 * its width in minute columns.
 */
package com.evvitix.mbc2ndscreenandroid.model;

/**
 * Holds a schedule's start and end date, and the total column span of grid.
 */
public class ScheduleMetadata {

    private static final int HOUR = 60 * 60 * 1000;
    private static final int MINUTE = 60 * 1000;

    private long startDate;
    private long endDate;

    public ScheduleMetadata() {
        // These are set directly rather than through the setters, so the extremes stay unrounded
        // and any real date replaces them in a min/max comparison.
        startDate = Long.MAX_VALUE;
        endDate = Long.MIN_VALUE;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        // Rounds down to the hour, so 10:25 becomes 10:00.
        long startDifference = startDate % HOUR;
        this.startDate = startDate - startDifference;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        long endDifference = endDate % HOUR;
        // Always adds an hour after rounding down, so 10:25 becomes 11:00 and an exact 11:00
        // becomes 12:00.
        this.endDate = HOUR + endDate - endDifference;
    }

    public int getColumnSpan() {
        return (int) ((endDate - startDate) / MINUTE);
    }

}
