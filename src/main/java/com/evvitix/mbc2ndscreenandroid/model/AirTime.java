package com.evvitix.mbc2ndscreenandroid.model;

import android.content.Context;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;

/**
 * Holds one airing of a program: its start and end times in the same millisecond scale as
 * `System.currentTimeMillis()`, plus its channel. It is ordered by start time and formatted for
 * display.
 */
public class AirTime implements Comparable<AirTime>{
	private Long mStartTime;
	private Long mEndTime;
	private String mChannel;

	
	
	
	public Long getEndTime() {
		return mEndTime;
	}

	


	public AirTime() {
	}



	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long mAiringTime) {
		this.mStartTime = mAiringTime;
	}
	

	
	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String mChannel) {
		this.mChannel = mChannel;
	}

	/**
	 * Orders by start time only. For example, starts 1000 and 2000 give -1, and equal starts give
	 * 0 even on different channels.
	 */
	@Override
	public int compareTo(AirTime another) {
		long a = this.mStartTime;
		long b = another.getStartTime();
		return a < b ? -1 : a == b ? 0 : 1;
	}

	/**
	 * Shows the "now showing" label while the airing is in progress; otherwise shows the formatted
	 * start date.
	 */
	public String getAiringTimeString(Context ctx) {
		String text = null;
		if (isAiringNow()) {
			text = ctx.getResources().getString(R.string.lbl_now_showing);
		} else {
			text = DateTimeUtil.getReadableLocalDateForAiringTimes(ctx, mStartTime);
		}
		return text;
	}

	public String getAiringTimeStringWithoutNowShowingCheck(Context ctx) {
		String text = null;
		
		text = DateTimeUtil.getReadableLocalDateForAiringTimes(ctx, mStartTime);
		
		return text;
	}
	public String getAiringTimeISOString() {
		return DateTimeUtil.longToIsoString(mStartTime);
	}

	public void setEndTime(Long mEndTime) {
		this.mEndTime = mEndTime;
	}

	/**
	 * Both bounds are strict. With start 1000 and end 2000, a current time of exactly 1000 or 2000
	 * gives false, and 1500 gives true.
	 */
	public boolean isAiringNow() {
		boolean result = false;
		long currTime = System.currentTimeMillis();
		
		if (mStartTime < currTime && mEndTime > currTime) {
			result = true;
		}
		return result;
	}

}
