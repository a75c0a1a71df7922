package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One poll answer; its percent stays null until updateResult finds a result with the same option
 * id.
 */
public class PollOption {

    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(PollOption.class);

    // =============================== Public Methods ===============================

    /**
     * @return the label
     */
    public String getLabel() {
        return this.mLabel;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(final String label) {
        this.mLabel = label;
    }

    /**
     * @return the thumbnail
     */
    public Thumbnail getThumbnail() {
        return this.mThumbnail;
    }

    /**
     * @param thumbnail
     *            the thumbnail to set
     */
    public void setThumbnail(final Thumbnail thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * @return the mPercent
     */
    public Integer getPercent() {
        return this.mPercent;
    }

    /**
     * @return the optionId
     */
    public String getOptionId() {
        return this.mOptionId;
    }
    
    /**
     * @param optionId the optionId to set
     */
    public void setOptionId(final String optionId) {
        this.mOptionId = optionId;
    }

    /**
     * @param results the result to set
     */
    public void updateResult(final ArrayList<PollOptionResult> results) {
        // A null list leaves the current percent unchanged.
        if (results == null) {
            return;
        }
        // The first result with a matching id wins. With no match the percent keeps its old value,
        // and a null mOptionId never matches.
        Iterator<PollOptionResult> iterator = results.iterator();
        while (iterator.hasNext()) {
            final PollOptionResult result = iterator.next();
            if (result.getOptionId().equals(mOptionId)) {
                this.mPercent = result.getPercent();
                break;
            }
        }
    }
    
    // =============================== Private Members ===============================
    private String mLabel;
    private Thumbnail mThumbnail;
    private String mOptionId;
    private Integer mPercent;
}
