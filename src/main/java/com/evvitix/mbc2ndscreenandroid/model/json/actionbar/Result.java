package com.evvitix.mbc2ndscreenandroid.model.json.actionbar;

/**
 * Plain holder with one field, getter and setter per value. No setter validates or converts, and
 * no getter computes anything. Every value reads back exactly as set, null included.
 */
public class Result {
    /**
     * id and god_ID are independent fields. Neither is filled from the other.
     */
    private String id;
    private String god_ID;
    private String type;
    private String userId;
    private String programId;
    /**
     * published stays a string. Nothing here parses it into a time.
     */
    private String published;
    private String title;
    private String link;
    /**
     * isNewItem, has_news and rejected are kept as strings, not booleans. Callers must compare the
     * text themselves, and null means the value was never set.
     */
    private String isNewItem;
    private String has_news;
    /**
     * Each thumb_ field is stored on its own. No getter falls back to another size, so any one can
     * be null while others hold a value.
     */
    private String thumb_72x48;
    private String thumb_135x90;
    private String thumb_180x120;
    private String thumb_300x200;
    private String thumb_450x300;
    private String thumb_1023x682;
    private String rejected;
    private String entryType;
    /**
     * An Integer that can be null. Unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer commentCount;
    /**
     * Held and returned by reference, so changes made through the getter show up in this Result.
     */
    private FullParentActivity fullParentActivity;
    /**
     * comment_text and parentId are separate from title and id. Setting one never fills the other.
     */
    private String comment_text;
    private String parentId;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }
    
    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The god_ID
     */
    public String getGod_ID() {
        return god_ID;
    }
    
    /**
     * 
     * @param god_ID
     *     The god_ID
     */
    public void setGod_ID(String god_ID) {
        this.god_ID = god_ID;
    }
    
    /**
     * 
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }
    
    /**
     * 
     * @param type
     *     The type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * 
     * @return
     *     The userId
     */
    public String getUserId() {
        return userId;
    }
    
    /**
     * 
     * @param userId
     *     The userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * 
     * @return
     *     The programId
     */
    public String getProgramId() {
        return programId;
    }
    
    /**
     * 
     * @param programId
     *     The programId
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }
    
    /**
     * 
     * @return
     *     The published
     */
    public String getPublished() {
        return published;
    }
    
    /**
     * 
     * @param published
     *     The published
     */
    public void setPublished(String published) {
        this.published = published;
    }
    
    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * 
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }
    
    /**
     * 
     * @param link
     *     The link
     */
    public void setLink(String link) {
        this.link = link;
    }
    
    /**
     * 
     * @return
     *     The isNewItem
     */
    public String getIsNewItem() {
        return isNewItem;
    }
    
    /**
     * 
     * @param isNewItem
     *     The isNewItem
     */
    public void setIsNewItem(String isNewItem) {
        this.isNewItem = isNewItem;
    }
    
    /**
     * 
     * @return
     *     The has_news
     */
    public String getHas_news() {
        return has_news;
    }
    
    /**
     * 
     * @param has_news
     *     The has_news
     */
    public void setHas_news(String has_news) {
        this.has_news = has_news;
    }
    
    /**
     * 
     * @return
     *     The thumb_72x48
     */
    public String getThumb_72x48() {
        return thumb_72x48;
    }
    
    /**
     * 
     * @param thumb_72x48
     *     The thumb_72x48
     */
    public void setThumb_72x48(String thumb_72x48) {
        this.thumb_72x48 = thumb_72x48;
    }
    
    /**
     * 
     * @return
     *     The thumb_135x90
     */
    public String getThumb_135x90() {
        return thumb_135x90;
    }
    
    /**
     * 
     * @param thumb_135x90
     *     The thumb_135x90
     */
    public void setThumb_135x90(String thumb_135x90) {
        this.thumb_135x90 = thumb_135x90;
    }
    
    /**
     * 
     * @return
     *     The thumb_180x120
     */
    public String getThumb_180x120() {
        return thumb_180x120;
    }
    
    /**
     * 
     * @param thumb_180x120
     *     The thumb_180x120
     */
    public void setThumb_180x120(String thumb_180x120) {
        this.thumb_180x120 = thumb_180x120;
    }
    
    /**
     * 
     * @return
     *     The thumb_300x200
     */
    public String getThumb_300x200() {
        return thumb_300x200;
    }
    
    /**
     * 
     * @param thumb_300x200
     *     The thumb_300x200
     */
    public void setThumb_300x200(String thumb_300x200) {
        this.thumb_300x200 = thumb_300x200;
    }
    
    /**
     * 
     * @return
     *     The thumb_450x300
     */
    public String getThumb_450x300() {
        return thumb_450x300;
    }
    
    /**
     * 
     * @param thumb_450x300
     *     The thumb_450x300
     */
    public void setThumb_450x300(String thumb_450x300) {
        this.thumb_450x300 = thumb_450x300;
    }
    
    /**
     * 
     * @return
     *     The thumb_1023x682
     */
    public String getThumb_1023x682() {
        return thumb_1023x682;
    }
    
    /**
     * 
     * @param thumb_1023x682
     *     The thumb_1023x682
     */
    public void setThumb_1023x682(String thumb_1023x682) {
        this.thumb_1023x682 = thumb_1023x682;
    }
    
    /**
     * 
     * @return
     *     The rejected
     */
    public String getRejected() {
        return rejected;
    }
    
    /**
     * 
     * @param rejected
     *     The rejected
     */
    public void setRejected(String rejected) {
        this.rejected = rejected;
    }
    
    /**
     * 
     * @return
     *     The entryType
     */
    public String getEntryType() {
        return entryType;
    }
    
    /**
     * 
     * @param entryType
     *     The entryType
     */
    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }
    
    /**
     * 
     * @return
     *     The commentCount
     */
    public Integer getCommentCount() {
        return commentCount;
    }
    
    /**
     * 
     * @param commentCount
     *     The commentCount
     */
    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }
    
    /**
     * 
     * @return
     *     The fullParentActivity
     */
    public FullParentActivity getFullParentActivity() {
        return fullParentActivity;
    }
    
    /**
     * 
     * @param fullParentActivity
     *     The fullParentActivity
     */
    public void setFullParentActivity(FullParentActivity fullParentActivity) {
        this.fullParentActivity = fullParentActivity;
    }
    
    /**
     * 
     * @return
     *     The comment_text
     */
    public String getComment_text() {
        return comment_text;
    }
    
    /**
     * 
     * @param comment_text
     *     The comment_text
     */
    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }
    
    /**
     * 
     * @return
     *     The parentId
     */
    public String getParentId() {
        return parentId;
    }
    
    /**
     * 
     * @param parentId
     *     The parentId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
