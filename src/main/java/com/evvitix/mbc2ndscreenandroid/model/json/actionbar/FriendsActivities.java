package com.evvitix.mbc2ndscreenandroid.model.json.actionbar;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends activity feed: result items, unread badge, paging values and error code.
 */
public class FriendsActivities {
    private Integer errorCode;
    /**
     * Starts as an empty list so reset() and append() work before any setResults call. setResults
     * can still replace it with null.
     */
    private List<StreamResult> results = new ArrayList<StreamResult>();
    private Integer totalCount;
    private Integer page;
    private String uID;
    private Integer badge;
    
    /**
     * 
     * @return
     *     The errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }
    
    /**
     * 
     * @param errorCode
     *     The error code
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }
    
    /**
     * 
     * @return
     *     The totalCount
     */
    public Integer getTotalCount() {
        return totalCount;
    }
    
    /**
     * 
     * @param totalCount
     *     The total count
     */
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
    
    /**
     * 
     * @return
     *     The page
     */
    public Integer getPage() {
        return page;
    }
    
    /**
     * 
     * @param page
     *     The page
     */
    public void setPage(Integer page) {
        this.page = page;
    }
    
    /**
     * 
     * @return
     *     The uID
     */
    public String getUID() {
        return uID;
    }
    
    /**
     * 
     * @param uID
     *     The uID
     */
    public void setUID(String uID) {
        this.uID = uID;
    }
    
    /**
     * 
     * @return
     *     The results
     * <p>
     * List of friends activity items.
     * </p>
     */
    public List<StreamResult> getResults() {
        return results;
    }
    
    /**
     * 
     * @param results
     *     The results
     * <p>
     * List of friends activity items.
     * </p>
     */
    public void setResults(List<StreamResult> results) {
        this.results = results;
    }
    
    /**
     * 
     * @return
     *     The badge
     */
    public Integer getBadge() {
        return badge;
    }
    
    /**
     * 
     * @param badge
     *     The badge
     */
    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    /**
     * The null check must come first. errorCode == 0 unboxes the Integer and would throw on null.
     * Only errorCode 0 with both results and badge present counts as valid.
     */
    public boolean isValid() {
        return errorCode != null // check that there are no errors 
                && errorCode == 0 // check that there are no errors 
                && results != null // check presence of friends activities
                && badge != null; // check presence of the unread counter 
    }

    /**
     * Replaces the contents in place, keeping the same list instance, so anyone holding
     * getResults() sees the new items. A null argument makes addAll throw NullPointerException.
     */
    public void reset(List<StreamResult> results, Integer badge) {
        this.badge = badge;
        this.results.clear();
        this.results.addAll(results);
    }
    
    /**
     * Adds to the end with no duplicate check. Appending the same page twice repeats its items.
     */
    public void append(List<StreamResult> results) {
        this.results.addAll(results);
    }
}
