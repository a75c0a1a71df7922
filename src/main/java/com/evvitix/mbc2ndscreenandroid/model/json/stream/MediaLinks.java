/*
 * Holds the media link groups of a stream entry and answers video questions from the first group
 * only, delegating to MediaLink. The list is parceled the same way as MediaLink's own list.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaLinks implements Parcelable {

	private List<MediaLink> mediaLink;

	public List<MediaLink> getMediaLink() {
		return mediaLink;
	}

	/**
	 * Both isVideo and getVideoStreamUrl check this first, so neither indexes into a null or empty
	 * list.
	 */
	public boolean hasLinks() {
	    return (mediaLink != null) && !mediaLink.isEmpty();
	}

	public boolean isVideo() {
	    boolean result = false;
	    if(hasLinks()) {
	        // Only the first group is consulted. A null first element yields false instead of a
	        // NullPointerException.
	        final MediaLink aLink = mediaLink.get(0);
	        if(aLink != null) {
	            result = aLink.isVideo();
	        }
	    }
	    return result;
	}

	public String getVideoStreamUrl() {
	    String result = null;
	    if(hasLinks()) {
            // Later groups are never searched, so a stream URL that appears only in them is not
            // returned.
            final MediaLink aLink = mediaLink.get(0);
            if(aLink != null) {
                result = aLink.getVideoStreamUrl();
            }
        }
        return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeList(mediaLink);
	}

	public static final Parcelable.Creator<MediaLinks> CREATOR = new Parcelable.Creator<MediaLinks>() {
		public MediaLinks createFromParcel(Parcel in) {
			MediaLinks mediaLinks = new MediaLinks();
			mediaLinks.mediaLink = in.readArrayList(MediaLink.class.getClassLoader());
			return mediaLinks;
		}

		public MediaLinks[] newArray(int size) {
			return new MediaLinks[size];
		}
	};
}
