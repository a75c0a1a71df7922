/*
 * Holds one popular-program record: a check-in count, a news flag, a program ID and name, an aired
 * string, a channel ID and several thumbnail strings. Each field sits behind a plain getter and
 * setter that stores or returns it unchanged. Unlike Favorite, nothing here parses its date string
 * into a number.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.populars;

public class Populars {

    /**
     * Boxed, so it is null when no count was set; unboxing it into an int for arithmetic would
     * then throw.
     */
    private Integer checkinCount;
    /**
     * Boxed Boolean, so getHasNews_b can return null as well as true or false.
     */
    private Boolean hasNews_b;
    private String thumb_135x90;
    private String thumb_1023x682;
    private String thumb_450x300;
    private String thumb_180x120;
    private String thumb_72x48;
    private String programID_s;
    private String thumb_300x200;
    /**
     * Kept only as the raw string. No method converts it to a time value, so any parsing is left
     * to the caller.
     */
    private String aired_d;
    /**
     * Typed Object rather than String, so callers must check its runtime type before casting it.
     */
    private Object channelID_s;
    private String programName_t;

    public void setCheckinCount(Integer checkinCount){
        this.checkinCount = checkinCount;
    }
    public Integer getCheckinCount(){
        return checkinCount;
    }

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

    public void setAired_d(String aired_d){
        this.aired_d = aired_d;
    }
    public String getAired_d(){
        return aired_d;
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

    public void setChannelID_s(Object channelID_s){
        this.channelID_s = channelID_s;
    }
    /**
     * Returns whatever object was stored, with no conversion.
     */
    public Object getChannelID_s(){
        return channelID_s;
    }

    public void setProgramName_t(String programName_t){
        this.programName_t = programName_t;
    }
    public String getProgramName_t(){
        return programName_t;
    }
}
