/*
 * A read-only holder of one cast entry: every field has only a getter, so its values come from
 * deserialization.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;

/**
 * A cast member of a program.
 */
public class Cast {

	private String id;
	private String title;
	/**
	 * The photo in several sizes, one Link per size.
	 */
	private Thumbnail thumbnail;
	private String biography;
	/**
	 * Section names; the first one is often the id of the program.
	 */
	private Sections sections;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Thumbnail getThumbnail() {
		return thumbnail;
	}

	public String getBiography() {
		return biography;
	}

	public Sections getSections() {
		return sections;
	}
}
