/*
 * Holds a list of article UUID strings so it can move between Android components as a Parcelable.
 * The list is written as a single parcel list and read back into a new instance.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArticleUUIDs implements Parcelable {

	private ArrayList<String> articleUUID;

	public ArrayList<String> getArticleUUID() {
		return articleUUID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(articleUUID);
	}

	public static final Parcelable.Creator<ArticleUUIDs> CREATOR = new Parcelable.Creator<ArticleUUIDs>() {
		public ArticleUUIDs createFromParcel(Parcel in) {
			ArticleUUIDs articleUUIDs = new ArticleUUIDs();
			// Reads back the one list that writeToParcel wrote, so both methods must keep the same
			// shape. A null list written as null comes back as null.
			articleUUIDs.articleUUID = in.readArrayList(String.class.getClassLoader());
			return articleUUIDs;
		}

		public ArticleUUIDs[] newArray(int size) {
			return new ArticleUUIDs[size];
		}
	};
}
