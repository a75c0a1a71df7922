/*
 * Holds one favorite program record: its program ID and name, a news flag, hash tags, a uid,
 * several thumbnail strings and a timestamp string. Each field has a plain getter and setter, with
 * two exceptions. setTimestamp_d also parses the ISO string into the long airingTime through
 * DateTimeUtil. airingTime itself has only a getter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.favorites;

import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;

public class Favorite {

    /**
     * No setter writes this directly; it changes only inside setTimestamp_d and reads 0 until that
     * setter has run.
     */
    private long airingTime;
    /**
     * Boxed, so getHasNews_b returns null when no value was set, and unboxing that into a boolean
     * would throw.
     */
    private Boolean hasNews_b;
    private String thumb_135x90;
    private String thumb_1023x682;
    private String thumb_450x300;
    private String thumb_180x120;
    private String thumb_72x48;
    private String programID_s;
    private String thumb_300x200;
    private String programName_t;
	private String uid;
	private String hashTags_t;
	/**
	 * Kept as the raw string. No getter returns it, so callers read the parsed form through
	 * getAiringTime.
	 */
	private String timestamp_d;

    public void setHasNews_b(Boolean hasNews_b){
        this.hasNews_b = hasNews_b;
    }
    public Boolean getHasNews_b(){
        return hasNews_b;
    }

    public void setThumb_135x90(String thumb_135x90){
        this.thumb_135x90 = thumb_135x90;
    }
    public String getThumb_135x90(){
        return thumb_135x90;
    }

    public void setThumb_1023x682(String thumb_1023x682){
        this.thumb_1023x682 = thumb_1023x682;
    }
    public String getThumb_1023x682(){
        return thumb_1023x682;
    }

    public void setThumb_450x300(String thumb_450x300){
        this.thumb_450x300 = thumb_450x300;
    }
    public String getThumb_450x300(){
        return thumb_450x300;
    }

    public void setThumb_180x120(String thumb_180x120){
        this.thumb_180x120 = thumb_180x120;
    }
    public String getThumb_180x120(){
        return thumb_180x120;
    }

    public void setThumb_72x48(String thumb_72x48){
        this.thumb_72x48 = thumb_72x48;
    }
    public String getThumb_72x48(){
        return thumb_72x48;
    }

    public void setProgramID_s(String programID_s){
        this.programID_s = programID_s;
    }
    public String getProgramID_s(){
        return programID_s;
    }

    public void setThumb_300x200(String thumb_300x200){
        this.thumb_300x200 = thumb_300x200;
    }
    public String getThumb_300x200(){
        return thumb_300x200;
    }

    public void setProgramName_t(String programName_t){
        this.programName_t = programName_t;
    }
    public String getProgramName_t(){
        return programName_t;
    }

	public String getHashTags_t() {
		return this.hashTags_t;
	}
	public void setHashTags_t(String hashTags_t) {
		this.hashTags_t = hashTags_t;
	}
	
	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

    /**
     * Returns the value computed at the last setTimestamp_d call, not a fresh parse.
     */
    public long getAiringTime() {
        return this.airingTime;
    }

	/**
	 * Storing the string and its parsed long in one call keeps both in step. What isoStringToLong
	 * yields for null or malformed input is decided by DateTimeUtil.
	 */
	public void setTimestamp_d(String timestamp_d) {
		this.timestamp_d = timestamp_d;
        this.airingTime = DateTimeUtil.isoStringToLong(timestamp_d);
	}	
}
