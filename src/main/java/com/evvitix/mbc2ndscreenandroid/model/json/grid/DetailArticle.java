package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;

/**
 * An article of a program, used to find the program's id when the program has none.
 */
public class DetailArticle {

	private String id;
	private Sections sections;

	public String getId() {
		return id;
	}

	public Sections getSections() {
		return sections;
	}
}
