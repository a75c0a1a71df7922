/*
 * Holds a program news response made of an articles container, an error code and a total size,
 * plus a lookup of one entry by id.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programnews;

public class ProgramNews {
	
	private Articles articles;
	private Integer errorCode;
	private Integer totalSize;

	public void setArticles(Articles articles) {
		this.articles = articles;
	}

	public Articles getArticles() {
		return articles;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setTotalSize(Integer totalSize) {
		this.totalSize = totalSize;
	}

	public Integer getTotalSize() {
		return totalSize;
	}
	
	public Entry findEntryById(String entryId){
		Entry selectedEntry = null;
		// A linear scan that returns the first entry whose id equals entryId, or null if none
		// does; articles and its entry list must be non-null, and each entry checked needs a
		// non-null id, or the call throws.
		for(int i = 0; i < this.articles.getEntry().size(); i++){
			if(this.articles.getEntry().get(i).getId().equals(entryId)){
				selectedEntry = this.articles.getEntry().get(i);
				break;
			}
		}
		return selectedEntry;
	}
}
