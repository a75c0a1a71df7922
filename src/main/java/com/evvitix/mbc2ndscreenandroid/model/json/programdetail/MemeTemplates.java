/*
 * Carries a list of template URL strings, with only a getter, so the list is null until filled.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import java.util.List;

/**
 * 
 * Meme Templates object
 * 
 */
public class MemeTemplates {

	private List<String> UrlList;

	public MemeTemplates() {
	}

	public List<String> getUrlList() {
		return UrlList;
	}

}
