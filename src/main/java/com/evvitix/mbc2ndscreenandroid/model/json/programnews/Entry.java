/*
 * Models one item in a program news or activity feed, carrying article fields as well as
 * user-activity fields such as user name, photo, channel and Twitter id. Comments sit in a list
 * created on first add, and the comment count follows it: while the list exists its size is the
 * count, otherwise the stored commentsCount is used. Some getters fill gaps on first call and keep
 * the result: getSections builds a one-element section list from programId, getThumbnail builds
 * six links from the thumb_ fields or image_link, and getType defaults to "0". Since these results
 * are stored, later changes to programId, the thumb_ fields or image_link don't alter a sections
 * or thumbnail object already built.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programnews;

import com.evvitix.mbc2ndscreenandroid.model.json.common.InterestTags;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ArticleLink;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLinks;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Polls;

import java.util.ArrayList;
import java.util.List;

public class Entry {
	
	/**
	 * Dates are kept as raw strings; nothing in this class parses them.
	 */
	private String published;
	private Thumbnail thumbnail;
	private String title;
	private String id;
	private String summary;
	private String body;
	private ArticleLink articleLink;
	private Integer episodeNumber;
	private Polls polls;
	private MediaLinks mediaLinks;
	private String entryType;
	/**
	 * Used as the count only while comments is null; addComment and addNewComment still increase
	 * it once the list exists, but getCommentsCount then reads the list size instead.
	 */
	private int commentsCount;
	private Sections sections;
	private InterestTags interestTags;
	private String airingDate;
	private String programId;
	private String programTitle;
	private String type;
	private String userId;
	/**
	 * Size-specific thumbnail URLs, which fillThumbnail places smallest to largest when image_link
	 * is null.
	 */
	private String thumb_72x48;
	private String thumb_135x90;
	private String thumb_180x120;
	private String thumb_300x200;
	private String thumb_450x300;
	private String thumb_1023x682;
	/**
	 * Created on the first add, or replaced by setComments, which may also set it back to null and
	 * make the count fall back to commentsCount.
	 */
	private List<Comments> comments;
	/**
	 * Three generic string slots; this class gives them no meaning.
	 */
	private String extra_0;
	private String extra_1;
	private String extra_2;
	/**
	 * Reached through getCommenttext and setCommenttext, whose names don't match the field.
	 */
	private String comment_text;
	private String twitter_user_id;
	private String channelID;
	private String channelLogoURL;
	private String userPhotoURL;
	private String userName;
	private String link;
	private String userActivityTitle;
	/**
	 * A string count kept apart from the int commentsCount; nothing in this class links the two.
	 */
	private String commentCount;
	private String text;
	private String image;
	/**
	 * When set, supplies the URL for all six links of a built thumbnail in place of the size
	 * fields.
	 */
	private String image_link;
	private String user;
	private Program entryProgram;


	public String getThumb_180x120() {
		return thumb_180x120;
	}

	public void setThumb_180x120(String thumb_180x120) {
		this.thumb_180x120 = thumb_180x120;
	}

	/**
	 * @return the entryProgram
	 */
	public Program getEntryProgram() {
		return entryProgram;
	}

	/**
	 * @param entryProgram
	 *            the entryProgram to set
	 */
	public void setEntryProgram(Program entryProgram) {
		this.entryProgram = entryProgram;
	}

	/**
	 * Request the number of comments.
	 *
	 * @return The comments count.
	 */
	public int getCommentsCount() {
		// With a list present this returns its size: after setCommentsCount(10) and three
		// addComment calls it returns 3, though commentsCount has become 13. With no list it
		// returns commentsCount as set.
		return comments == null ? commentsCount : comments.size();
	}

	/**
	 * @param commentsCount
	 *            The number of comments.
	 */
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	/**
	 * Get comments.
	 *
	 * @return Single or multiple comments.
	 */
	public Comments[] getComments() {
		// Returns a new array on every call, empty rather than null when there is no list, so
		// replacing array slots leaves the stored list unchanged.
		if (comments == null)
			return new Comments[0];
		Comments[] result = new Comments[comments.size()];
		comments.toArray(result);
		return result;
	}

	/**
	 *
	 * @param comment
	 *            The single comment to be added.
	 */
	public void addComment(Comments comment) {
		// Creating the list here means the first add also starts it, so callers need no setup.
		if (comments == null)
			comments = new ArrayList<Comments>();
		comments.add(comment);
		// Keeps commentsCount in step with the adds, though the list size takes precedence once
		// the list exists.
		commentsCount++;
	}

	/**
	 *
	 * @param comment
	 *            The single comment to be added in the top.
	 */
	public void addNewComment(Comments comment) {
		if (comments == null)
			comments = new ArrayList<Comments>();
		// Inserting at index 0 puts this comment ahead of all earlier ones in getComments,
		// shifting each existing element back by one.
		comments.add(0, comment);
		commentsCount++;
	}


	/**
	 * Remove all comments.
	 */
	public void removeComments() {
		// Empties the list but keeps it, and leaves commentsCount alone, so getCommentsCount then
		// returns 0 rather than the earlier count.
		if (comments != null)
			comments.clear();
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setArticleLink(ArticleLink articleLink) {
		this.articleLink = articleLink;
	}

	public ArticleLink getArticleLink() {
		return articleLink;
	}

	public void setEpisodeNumber(Integer episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public Integer getEpisodeNumber() {
		return episodeNumber;
	}

	public void setPolls(Polls polls) {
		this.polls = polls;
	}

	public Polls getPolls() {
		return polls;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSections(Sections sections) {
		this.sections = sections;
	}

	public Sections getSections() {
		// A set value is returned as is; otherwise a Sections holding only programId is built and
		// stored, so it stays fixed if programId changes later. A null programId gives a
		// one-element list holding null.
		if (this.sections != null) {
			return this.sections;
		} else {
			this.sections = new Sections();
			ArrayList<String> section = new ArrayList<String>();
			section.add(programId);
			sections.setSection(section);
			return sections;
		}
	}

	public void setThumbnail(Thumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Thumbnail getThumbnail() {
		// Builds and stores a thumbnail on the first call when none was set; later calls return
		// the same object.
		if (this.thumbnail != null) {
			return this.thumbnail;
		} else {
			fillThumbnail();
			return this.thumbnail;
		}
	}

	private void fillThumbnail() {
		// Six links in fixed order, one for each thumbnail size.
		ArrayList<Link> links = new ArrayList<Link>();
		Link l1 = new Link();
		Link l2 = new Link();
		Link l3 = new Link();
		Link l4 = new Link();
		Link l5 = new Link();
		Link l6 = new Link();
		
		// Without image_link each link takes its own size URL, which may be null; with image_link
		// all six point to that one URL, so any index a caller picks gives the same image.
		if(this.image_link == null){
			l1.setHref(this.thumb_72x48);
			l2.setHref(this.thumb_135x90);
			l3.setHref(this.thumb_180x120);
			l4.setHref(this.thumb_300x200);
			l5.setHref(this.thumb_450x300);
			l6.setHref(this.thumb_1023x682);
			
		}else{
			l1.setHref(this.image_link);
			l2.setHref(this.image_link);
			l3.setHref(this.image_link);
			l4.setHref(this.image_link);
			l5.setHref(this.image_link);
			l6.setHref(this.image_link);
		}

		// The explicit indexes match plain append order, so link 0 is the 72x48 URL and link 5 the
		// 1023x682 URL, or image_link in every slot.
		links.add(0, l1);
		links.add(1, l2);
		links.add(2, l3);
		links.add(3, l4);
		links.add(4, l5);
		links.add(5, l6);

		thumbnail = new Thumbnail();
		thumbnail.setLink(links);
	}

	public void setMediaLinks(MediaLinks mediaLinks) {
		this.mediaLinks = mediaLinks;
	}

	public MediaLinks getMediaLinks() {
		return mediaLinks;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setInterestTags(InterestTags interestTags) {
		this.interestTags = interestTags;
	}

	public InterestTags getInterestTags() {
		return interestTags;
	}

	public void setAiringDate(String airingDate) {
		this.airingDate = airingDate;
	}

	public String getAiringDate() {
		return airingDate;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public String getPublished() {
		return published;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getType() {
		// A missing type becomes "0" and is stored, so the field itself holds "0" after the first
		// call.
		if (this.type == null) {
			this.type = "0";
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getThumb_72x48() {
		return thumb_72x48;
	}

	public void setThumb_72x48(String thumb_72x48) {
		this.thumb_72x48 = thumb_72x48;
	}

	public String getThumb_135x90() {
		return thumb_135x90;
	}

	public void setThumb_135x90(String thumb_135x90) {
		this.thumb_135x90 = thumb_135x90;
	}

	public String getThumb_300x200() {
		return thumb_300x200;
	}

	public void setThumb_300x200(String thumb_300x200) {
		this.thumb_300x200 = thumb_300x200;
	}

	public String getThumb_450x300() {
		return thumb_450x300;
	}

	public void setThumb_450x300(String thumb_450x300) {
		this.thumb_450x300 = thumb_450x300;
	}

	public String getThumb_1023x682() {
		return thumb_1023x682;
	}

	public void setThumb_1023x682(String thumb_1023x682) {
		this.thumb_1023x682 = thumb_1023x682;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getExtra_0() {
		return extra_0;
	}

	public void setExtra_0(String extra_0) {
		this.extra_0 = extra_0;
	}

	public String getExtra_1() {
		return extra_1;
	}

	public void setExtra_1(String extra_1) {
		this.extra_1 = extra_1;
	}

	public String getExtra_2() {
		return extra_2;
	}

	public void setExtra_2(String extra_2) {
		this.extra_2 = extra_2;
	}

	/**
	 * @return the comment_text
	 */
	public String getCommenttext() {
		return comment_text;
	}

	/**
	 * @param commenttext the comment_text to set
	 */
	public void setCommenttext(String commenttext) {
		this.comment_text = commenttext;
	}

	/**
	 * Stores the given list without copying it, so later addComment calls change the caller's
	 * list; commentsCount is left as it was.
	 */
	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}

	/**
	 * These accessor names drop the underscore, unlike the thumb_ and extra_ accessors.
	 */
	public String getImageLink() {
		return image_link;
	}

	public void setImageLink(String image_link) {
		this.image_link = image_link;
	}


	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the commentCount
	 */
	public String getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the userActivityTitle
	 */
	public String getUserActivityTitle() {
		return userActivityTitle;
	}

	/**
	 * @param userActivityTitle the userActivityTitle to set
	 */
	public void setUserActivityTitle(String userActivityTitle) {
		this.userActivityTitle = userActivityTitle;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userPhotoURL
	 */
	public String getUserPhotoURL() {
		return userPhotoURL;
	}

	/**
	 * @param userPhotoURL the userPhotoURL to set
	 */
	public void setUserPhotoURL(String userPhotoURL) {
		this.userPhotoURL = userPhotoURL;
	}

	/**
	 * @return the channelLogoURL
	 */
	public String getChannelLogoURL() {
		return channelLogoURL;
	}

	/**
	 * @param channelLogoURL the channelLogoURL to set
	 */
	public void setChannelLogoURL(String channelLogoURL) {
		this.channelLogoURL = channelLogoURL;
	}

	/**
	 * @return the channelID
	 */
	public String getChannelID() {
		return channelID;
	}

	/**
	 * @param channelID the channelID to set
	 */
	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	/**
	 * @return the twitter_user_id
	 */
	public String getTwitter_user_id() {
		return twitter_user_id;
	}

	/**
	 * @param twitter_user_id the twitter_user_id to set
	 */
	public void setTwitter_user_id(String twitter_user_id) {
		this.twitter_user_id = twitter_user_id;
	}

}
