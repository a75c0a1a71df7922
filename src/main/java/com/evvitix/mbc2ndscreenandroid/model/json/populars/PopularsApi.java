/*
 * Wraps one page of a popular-programs response: a page number, a total count, a UID, an error
 * code and a nested Results holder. Results carries a Populars array. getPopulars reaches through
 * Results so callers get the array directly.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.populars;

public class PopularsApi {

    private Results results;
    private Integer page;
    private Integer totalCount;
    private String UID;
    private Integer errorCode;

    public void setResults(Results results){
        this.results = results;
    }
    public Results getResults(){
        return results;
    }

    public void setPage(Integer page){
        this.page = page;
    }
    public Integer getPage(){
        return page;
    }

    public void setTotalCount(Integer totalCount){
        this.totalCount = totalCount;
    }
    public Integer getTotalCount(){
        return totalCount;
    }

    public void setUID(String UID){
        this.UID = UID;
    }
    public String getUID(){
        return UID;
    }

    public void setErrorCode(Integer errorCode){
        this.errorCode = errorCode;
    }
    public Integer getErrorCode(){
        return errorCode;
    }

    /**
     * Non-static inner class, tied to its PopularsApi instance. It holds an array, unlike the List
     * used by the favorites and friends wrappers.
     */
    class Results{
        private Populars[] populars;
        public void setPopulars(Populars[] populars){
            this.populars = populars;
        }
        public Populars[] getPopulars(){
            return populars;
        }
    }

    /**
     * Yields null, not an empty array, when results is missing or holds no array, so callers must
     * null-check before reading its length.
     */
    public Populars[] getPopulars() {
        Populars[] populars = results != null ? results.getPopulars() : null;
        return populars;
    }
}
