/*
 * Holds an error code and a list of Article items; the list starts empty rather than null.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import java.util.ArrayList;
import java.util.List;

public class ArticleBody {

	private Integer errorCode;
	private List<Article> article = new ArrayList<Article>();

	public boolean isValid() {
		// Valid only when errorCode is exactly 0 and at least one article is present; checking for
		// null first stops a missing code from throwing when it is unboxed.
		return errorCode != null && errorCode == 0 && article != null && !article.isEmpty();
	}

	/**
	 * List with all articles
	 * 
	 * @return the articles
	 */
	public List<Article> getArticle() {
		return article;
	}

}
