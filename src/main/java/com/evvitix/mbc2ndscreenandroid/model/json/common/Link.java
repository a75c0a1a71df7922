/*
 * Describes a media link with href, MIME type and length, filled either by Gson from @-prefixed
 * keys or through the constructors, and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same order, href then length then type, or a rebuilt
 * Link gets its values swapped.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Link implements Parcelable {

    public static final String TYPE_IMAGE = "image/jpeg";
    
    private static final String TYPE_VIDEO_HTTP_MP4 = "video/mp4";
    private static final String TYPE_VIDEO_RTSP_3GPP = "video/3gpp";
    private static final String TYPE_VIDEO_PREFIX = "video";
    
	@SerializedName("@href")
	private String mHref;
	
	@SerializedName("@type")
	private String mType;

	@SerializedName("@length")
	private String mLength;

	public Link() {
	}
	
	public Link(final String href, final String length,  final String type) {
	    mHref = href;
	    mType = type;
	    mLength = length;
	}
	
	/**
	 * Leaves the type null, so isVideo and isVideoStream both return false for such a link.
	 */
	public Link(final String href, final String length) {
        mHref = href;
        mLength = length;
    }
	
	public void setHref(final String href) {
		mHref = href;
	}
	
	public String getHref() {
		return mHref;
	}

	
	public String getType() {
		return mType;
	}

	
	public String getLength() {
		return mLength;
	}
	
    /**
     * Matches any type starting with video, so both video/mp4 and video/3gpp count, while a null
     * type is not a video.
     */
    public boolean isVideo() {
        return mType == null ? false : mType.startsWith(TYPE_VIDEO_PREFIX); 
    }
    
    /**
     * Only video/mp4 counts, so a video/3gpp link is a video but not a stream here.
     */
    public boolean isVideoStream() {
        return TYPE_VIDEO_HTTP_MP4.equals(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mHref);
        dest.writeString(mLength);
        dest.writeString(mType);

    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        public Link createFromParcel(Parcel in) {

            final Link item = new Link();

            item.mHref = in.readString();
            item.mLength = in.readString();
            item.mType = in.readString();

            return item;
        }

        public Link[] newArray(int size) {
            return new Link[size];
        }

    };
}
