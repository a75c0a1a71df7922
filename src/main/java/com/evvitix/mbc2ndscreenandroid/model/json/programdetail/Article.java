package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

/**
 * An article of the articles feed; its body is the program's description.
 */
public class Article {

	private String body;

	public String getBody() {
		return body;
	}
}
