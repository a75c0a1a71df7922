/*
 * Wraps one page of a favorites response: a page number, a total count, a UID, an error code and a
 * nested Results holder that carries the Favorite list. getFavorites reaches through Results, so
 * callers need not handle an absent holder themselves.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.favorites;

import java.util.List;

public class FavoriteApi {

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
     * Yields null, not an empty list, both when results is missing and when its list is missing,
     * so callers must null-check before iterating.
     */
    public List<Favorite> getFavorites() {
        List<Favorite> favorites = results != null ? results.getFavorites() : null;
        return favorites;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing FavoriteApi. The list field
     * is spelled favourites.
     */
    class Results{
        private List<Favorite> favourites;
        public void setFavorites(List<Favorite> favorites){
            this.favourites = favorites;
        }
        public List<Favorite> getFavorites(){
            return favourites;
        }
    }
}
