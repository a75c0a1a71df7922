/*
 * Describes one content item: title, summary and entry type strings, plus its sections, interest
 * tags, editorial tags, article link and thumbnail objects. Every field has a plain getter and
 * setter with no defaults or checks, so any value the source omits stays null. EditorialTags comes
 * from the stream package, while sections, interest tags and thumbnail come from common.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import com.evvitix.mbc2ndscreenandroid.model.json.common.InterestTags;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.EditorialTags;

public class Details {

	private String title;
	private String summary;
	private String entryType;
	private Sections sections;
	private InterestTags interestTags;
	private EditorialTags editorialTags;
	private ArticleLink articleLink;
	private Thumbnail thumbnail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public Sections getSections() {
		return sections;
	}

	public void setSections(Sections sections) {
		this.sections = sections;
	}

	public InterestTags getInterestTags() {
		return interestTags;
	}

	public void setInterestTags(InterestTags interestTags) {
		this.interestTags = interestTags;
	}

	public EditorialTags getEditorialTags() {
		return editorialTags;
	}

	public void setEditorialTags(EditorialTags editorialTags) {
		this.editorialTags = editorialTags;
	}

	public ArticleLink getArticleLink() {
		return articleLink;
	}

	public void setArticleLink(ArticleLink articleLink) {
		this.articleLink = articleLink;
	}

	/**
	 * Returns the stored thumbnail as is, null included, unlike Entry.getThumbnail, which builds
	 * one from its size-specific URLs.
	 */
	public Thumbnail getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Thumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}

}
