package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleAdapter;

/**
 * One airing in a channel's row of the program grid. One column stands for one minute; the span is
 * the program's duration in minutes until setColumnSpan changes it. Elements are ordered by start
 * date only.
 */
public class ScheduleElement implements ScheduleAdapter.ScheduleItem, Comparable<ScheduleElement> {

    private static final int MINUTE = 60000;

    private ScheduleProgram mItem;
    private int mStartColumn;
    private int mColumnSpan;

    public ScheduleElement(ScheduleProgram item) {
        mItem = item;
        // A duration of 2,700,000 ms gives a span of 45.
        mColumnSpan = item.getDuration() / MINUTE;
    }

    @Override
    public int getStartColumn() {
        return mStartColumn;
    }

    public void setStartColumn(int startColumn) {
        mStartColumn = startColumn;
    }

    @Override
    public int getColumnSpan() {
        return mColumnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        mColumnSpan = columnSpan;
    }

    @Override
    public ScheduleProgram getItem() {
        return mItem;
    }

    @Override
    public int compareTo(ScheduleElement another) {
        long a = mItem.getStartDate();
        long b = another.getItem().getStartDate();
        return a < b ? -1 : a == b ? 0 : 1;
    }

    /**
     * What the grid shows of one airing: the program, its start, duration and channel.
     */
    public static class ScheduleProgram {

        private String mProgramId;
        private String mTitle;
        private Thumbnail mThumbnail;
        /**
         * In milliseconds.
         */
        private int mDuration;
        /**
         * Start of the airing in milliseconds since the epoch.
         */
        private Long mStartDate;
        private String mChannel;
        private String mType;

        public String getProgramId() {
            return mProgramId;
        }

        public void setProgramId(String programId) {
            mProgramId = programId;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public Thumbnail getThumbnail() {
            return mThumbnail;
        }

        public void setThumbnail(Thumbnail thumbnail) {
            mThumbnail = thumbnail;
        }

        public int getDuration() {
            return mDuration;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public Long getStartDate() {
            return mStartDate;
        }

        public void setStartDate(Long startDate) {
            mStartDate = startDate;
        }

        public String getChannel() {
            return mChannel;
        }

        public void setChannel(String channel) {
            mChannel = channel;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }
    }
}
