/*
 * Holds one poll option's vote count and its share of all votes as a whole-number percent. The
 * percent stays null until updatePercent runs.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

public class PollOptionResult {
    
    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(PollOptionResult.class);

    // =============================== Public Methods ===============================
    public String getOptionId() {
        return this.mOptionId;
    }
    
    public void setOptionId(final String optionId) {
        this.mOptionId = optionId;
    }
    
    public int getCount() {
        return this.mCount;
    }
    
    public void setCount(final int count) {
        this.mCount = count;
    }
    
    public Integer getPercent() {
        return this.mPercent;
    }
    
    /**
     * Integer division truncates, so 1 vote out of 3 gives 33. totalVotes must not be zero, or the
     * division throws ArithmeticException.
     */
    public int updatePercent(final int totalVotes) {
        final int percent = mCount * 100 / totalVotes;
        this.mPercent = percent;
        return percent;
    }
    
    /**
     * Steps the percent up by one and reports whether it moved. Nothing changes while the percent
     * is null or already 100, and decreasePercent likewise stops at 0.
     */
    public boolean increasePercent() {
        boolean changed = false;
        if (this.mPercent != null && this.mPercent < 100) {
            this.mPercent += 1 ;
            changed = true;
        }
        return changed;
    }
    
    public boolean decreasePercent() {
        boolean changed = false;
        if (this.mPercent != null && this.mPercent > 0) {
            this.mPercent -= 1 ;
            changed = true;
        }
        return changed;
    }
    
    // =============================== Private Members ===============================
    private String mOptionId;
    private int mCount;
    private Integer mPercent;
}
