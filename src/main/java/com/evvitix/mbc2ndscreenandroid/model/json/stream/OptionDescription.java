/*
 * Holds the text and thumbnail of one poll choice. It parcels them in the same order it reads
 * them: the text first, then the thumbnail as a nested Parcelable.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;

/**
 * Class representing the text and thumbnail of a poll option.
 * 
 */
public class OptionDescription implements Parcelable {

	private String text;
	/**
	 * Although the field is named links, it is the Thumbnail that getThumbnail returns.
	 */
	private Thumbnail links;

    public String getText() {
		return text;
	}

	public Thumbnail getThumbnail() {
		return links;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		out.writeParcelable(links, flags);
	}

	public static final Parcelable.Creator<OptionDescription> CREATOR = new Parcelable.Creator<OptionDescription>() {
		public OptionDescription createFromParcel(Parcel in) {
			OptionDescription optionDescription = new OptionDescription();
			optionDescription.text = in.readString();
			// Rebuilds the Thumbnail through the class loader. writeParcelable requires Thumbnail
			// to be Parcelable, and a null thumbnail reads back as null.
			optionDescription.links = in.readParcelable(OptionDescription.class.getClassLoader());
			return optionDescription;
		}

		public OptionDescription[] newArray(int size) {
			return new OptionDescription[size];
		}
	};
}
