package com.evvitix.mbc2ndscreenandroid.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of an entry in several sizes, one Link per size; a link's length holds its size,
 * e.g. "180x120".
 */
public class Thumbnail implements Parcelable {

	private ArrayList<Link> link;

	public Thumbnail() {
	}

	public ArrayList<Link> getLink() {
		return link;
	}

	/**
	 * Keeps a copy of the given list, so later changes to that list do not show here.
	 */
	public void setLink(List<Link> link) {
		this.link = link == null ? null : new ArrayList<Link>(link);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must match the readArrayList call in createFromParcel.
		out.writeList(link);
	}

	public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
		public Thumbnail createFromParcel(Parcel in) {
			Thumbnail thumbnail = new Thumbnail();
			thumbnail.link = in.readArrayList(Link.class.getClassLoader());
			return thumbnail;
		}

		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}
	};
}
