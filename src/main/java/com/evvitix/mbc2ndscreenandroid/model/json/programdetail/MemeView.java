/*
 * Bundles a program id, a user id, image data and an activity-tracking flag for one meme, the
 * object that AddMemeObject wraps. The setters can change each value after construction.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

public class MemeView {

	private String programId;
	private String userId;
	private ImageRawData imageRawData;
	private boolean enableUserActivityTracking;

	/**
	 * The only constructor takes all four values at once, so there is no empty instance; null ids
	 * or image data are accepted without checks.
	 */
	public MemeView(String programId, String userId, ImageRawData imageRawData,
			boolean enableUserActivityTracking) {
		this.programId = programId;
		this.userId = userId;
		this.imageRawData = imageRawData;
		this.enableUserActivityTracking = enableUserActivityTracking;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ImageRawData getImageRawData() {
		return imageRawData;
	}

	public void setImageRawData(ImageRawData imageRawData) {
		this.imageRawData = imageRawData;
	}

	public boolean isEnableUserActivityTracking() {
		return enableUserActivityTracking;
	}

	public void setEnableUserActivityTracking(boolean enableUserActivityTracking) {
		this.enableUserActivityTracking = enableUserActivityTracking;
	}

}
