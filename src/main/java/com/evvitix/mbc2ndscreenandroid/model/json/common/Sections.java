package com.evvitix.mbc2ndscreenandroid.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The section names of an entry; the first one is often the id of its program.
 */
public class Sections implements Parcelable {

	private ArrayList<String> section;

	public Sections() {
	}

	public ArrayList<String> getSection() {
		return section;
	}

	public void setSection(ArrayList<String> section) {
		this.section = section;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null list is written as a null marker, so it comes back as null.
		out.writeList(section);
	}

	public static final Parcelable.Creator<Sections> CREATOR = new Parcelable.Creator<Sections>() {
		public Sections createFromParcel(Parcel in) {
			Sections sections = new Sections();
			sections.section = in.readArrayList(String.class.getClassLoader());
			return sections;
		}

		public Sections[] newArray(int size) {
			return new Sections[size];
		}
	};
}
