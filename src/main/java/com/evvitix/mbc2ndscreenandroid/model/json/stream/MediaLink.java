/*
 * Wraps a list of Link objects and uses the first link to decide whether the list describes a
 * video. It then finds the stream URL among the links. The list is carried between components as a
 * Parcelable.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;

import java.util.ArrayList;

public class MediaLink implements Parcelable {

    private ArrayList<Link> link;

    public ArrayList<Link> getLink() {
        return link;
    }

    /**
     * Returns false for a null or empty list. Otherwise only the first link's own isVideo decides,
     * whatever the later links are.
     */
    public boolean isVideo() {
        return link != null && !link.isEmpty() && link.get(0).isVideo();
    }

    /**
     * Scans the links only when isVideo holds. Returns the href of the first non-null link whose
     * isVideoStream is true, or null if there is none. For example, if only the second and third
     * links are streams, the second link's href is returned.
     */
    public String getVideoStreamUrl() {
        String result = null;
        if (isVideo()) {
            for (Link aLink : link) {
                if (aLink != null && aLink.isVideoStream()) {
                    result = aLink.getHref();
                    break;
                }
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
        out.writeList(link);
    }

    public static final Parcelable.Creator<MediaLink> CREATOR = new Parcelable.Creator<MediaLink>() {
        public MediaLink createFromParcel(Parcel in) {
            MediaLink mediaLink = new MediaLink();
            // Uses Link's class loader so each list element is rebuilt as a Link.
            mediaLink.link = in.readArrayList(Link.class.getClassLoader());
            return mediaLink;
        }

        public MediaLink[] newArray(int size) {
            return new MediaLink[size];
        }
    };
}
