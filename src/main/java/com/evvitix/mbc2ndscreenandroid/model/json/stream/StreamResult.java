/*
 * Models one entry of the stream. Its fields cover several kinds of entry; the ET_ constants list
 * video, poll, photo, article, user activity, episode and Twitter. Most members are plain getters.
 * getThumbnail builds a Thumbnail from the flat thumb_ size fields and caches it when none was
 * supplied. The seen flag can be changed after creation. fullParentActivity nests another entry of
 * the same class.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import com.evvitix.mbc2ndscreenandroid.model.json.common.InterestTags;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;

import java.util.ArrayList;

/**
 * Class representing stream response entry.
 * 
 */
public class StreamResult {

	public static final String ET_VIDEO = "VIDEO";
	public static final String ET_POLL = "POLL";
	public static final String ET_PHOTO = "PHOTO";
	public static final String ET_ARTICLE = "ARTICLE";
	public static final String ET_USER_ACTIVITY = "USERACTIVITY";
	public static final String ET_EPISODE = "EPISODE";
	public static final String ET_TWITTER = "TWITTER";

	private String id;
	private String title;
	private String entryType;
	private String published;
	private Thumbnail thumbnail;
	private Sections sections;
	private String airingDate;
	private Integer episodeNumber;
	private InterestTags interestTags;
	private EditorialTags editorialTags;
	private String summary;
	private MediaLinks mediaLinks;
	private Polls polls;
	private String programId;
	private String userId;
	/**
	 * Both getType and getUserActivityType return this same value.
	 */
	private Integer type;
    /**
     * Holds another entry of this same class, so entries can nest. getFullParentActivity returns
     * it as stored.
     */
    private StreamResult fullParentActivity;
    private String thumb_72x48;
	private String thumb_135x90;
	private String thumb_180x120;
	private String thumb_300x200;
	private String thumb_450x300;
	private String thumb_1023x682;
    private String body;
    private String twitter_user_id;
    private String user;
    private String text;
    private String image;
    private String link;
    private Link articleLink;
    private String image_link;
    private Integer commentCount;
    private String comment_text;
    private Integer has_news;

	/**
	 * Starts as true for objects created with new. setSeen is the only method here that changes
	 * it.
	 */
	private boolean seen = true;

	public String getTitle() {
		return title;
	}

	public String getPublished() {
		return published;
	}

    public Integer getUserActivityType() {
        return type;
    }

	public final String getEntryType() {
		return entryType;
	}

	public String getId() {
		return id;
	}

	public Thumbnail getThumbnail() {
        // Runs only when no Thumbnail is stored and the smallest size exists. If thumb_72x48 is
        // null, the stored thumbnail is returned as is, possibly null, even when larger sizes are
        // present.
        if (thumbnail == null && thumb_72x48 != null) {
            // The capacity of six matches the six size fields. Missing sizes are skipped, so the
            // links stay in ascending size order.
            ArrayList<Link> links = new ArrayList<Link>(6);
            if (thumb_72x48 != null) {
                // Each link is built from the URL, a size string such as 72x48, and image/jpeg.
                // For example, with only 72x48 and 300x200 set, the Thumbnail holds those two
                // links in that order.
                links.add(new Link(thumb_72x48, "72x48", "image/jpeg"));
            }
            if (thumb_135x90 != null) {
                links.add(new Link(thumb_135x90, "135x90", "image/jpeg"));
            }
            if (thumb_180x120 != null) {
                links.add(new Link(thumb_180x120, "180x120", "image/jpeg"));
            }
            if (thumb_300x200 != null) {
                links.add(new Link(thumb_300x200, "300x200", "image/jpeg"));
            }
            if (thumb_450x300 != null) {
                links.add(new Link(thumb_450x300, "450x300", "image/jpeg"));
            }
            if (thumb_1023x682 != null) {
                links.add(new Link(thumb_1023x682, "1023x682", "image/jpeg"));
            }
            // Storing the result in the field means later calls return this same object instead of
            // building a new one.
            thumbnail = new Thumbnail();
            thumbnail.setLink(links);
        }

		return thumbnail;
	}

	public final Polls getPolls() {
        return polls;
    }

	public MediaLinks getMediaLinks() {
		return mediaLinks;
	}

    public Integer getCommentsCount() {
        return commentCount;
    }

    public String getCommentText() {
        return comment_text;
    }

	public String getBody() {
		return body;
	}

    public String getProgramId() {
        return programId;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getType() {
        return type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public StreamResult getFullParentActivity() {
        return fullParentActivity;
    }

	public Sections getSections() {
		return sections;
	}

    public String getTwitterUserId() {
        return twitter_user_id;
    }

    public String getTwitterUserName() {
        return user;
    }

    public String getTwitterText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getArticleLink() {
        // Returns the href of the stored Link, or null when there is no Link.
        return articleLink != null ? articleLink.getHref() : null;
    }

    public String getImageLink() {
        return image_link;
    }
}
