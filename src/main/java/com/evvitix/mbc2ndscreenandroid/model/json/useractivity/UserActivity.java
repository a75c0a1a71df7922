/*
 * A read-only holder for one user activity entry, with a title, link, type, comment text and
 * counts. The class has no setters, so its fields are filled by code that is not in this class.
 * Six separate size-specific image URL fields are combined on demand into one Thumbnail, and that
 * Thumbnail is cached in a field.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.useractivity;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;

import java.util.ArrayList;

public class UserActivity {
	private String god_ID;
	private String id;
	private String published;
	private Integer type;
	private String userId;
	private String title;
	private String link;
	private Integer has_news;
	private String rejected;

	private String entryType;
	private String comment_text;

	
	//These are used to construct the thumbnail links
	private String thumb_72x48;
	private String thumb_135x90;
	private String thumb_180x120;
	private String thumb_300x200;
	private String thumb_450x300;
	private String thumb_1023x682;
	
	private Thumbnail thumbnail;
	
	private Integer commentCount;
	
	/**
	 * Builds the Thumbnail only when none is cached and the 72x48 URL is set. If 72x48 is missing,
	 * it returns the cached value or null, even when larger sizes exist. Links go from smallest to
	 * largest, each tagged "image/jpeg", and absent sizes are skipped. For example, if only 72x48
	 * and 300x200 are set, the list holds those two links in that order. Once cached, the
	 * Thumbnail no longer reflects later changes to the URL fields.
	 */
	public Thumbnail getThumbnail() {
		if(thumbnail == null && thumb_72x48 != null){
			ArrayList<Link> links = new ArrayList<>(6);
			if(thumb_72x48 != null){
				links.add(new Link(thumb_72x48, "72x48", "image/jpeg"));
			}
			if(thumb_135x90 != null){
				links.add(new Link(thumb_135x90 , "135x90", "image/jpeg"));
			}
			if(thumb_180x120 != null){
				links.add(new Link(thumb_180x120 , "180x120", "image/jpeg"));
			}
			if(thumb_300x200 != null){
				links.add(new Link(thumb_300x200 , "300x200", "image/jpeg"));
			}
			if(thumb_450x300 != null){
				links.add(new Link(thumb_450x300 , "450x300", "image/jpeg"));
			}
			if(thumb_1023x682 != null){
				links.add(new Link(thumb_1023x682 , "1023x682", "image/jpeg"));
			}
			thumbnail = new Thumbnail();
			thumbnail.setLink(links);
		}
		return thumbnail;
	}
	
	public String getId() {
		return id;
	}
	public String getGod_ID() {
		return god_ID;
	}
	public Integer getType() {
		return type;
	}
	public String getUserId() {
		return userId;
	}
	public String getPublished() {
		return published;
	}
	public String getTitle() {
		return title;
	}
	public String getLink() {
		return link;
	}
	public Integer getHas_news() {
		return has_news;
	}
	public String getRejected() {
		return rejected;
	}
	public String getEntryType() {
		return entryType;
	}
	public String getComment_text() {
		return comment_text;
	}
	public Integer getCommentCount() {
		return commentCount;
	}
}
