/*
 * A filter entry described either by resource ids for its label and icon, or by a label string and
 * icon URL. It is passed between Android components as a `Parcelable`.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterItem implements Parcelable{
	protected int mIconId;
	protected int mLabelId;
	protected String mLabel;
	protected String mIconUrl;
	
	/**
	 * The int ids stay 0 with this constructor; the other constructor leaves both strings null.
	 */
	public FilterItem(String label, String iconUrl) {
		setLabel(label);
		setIconUrl(iconUrl);
	}
	
	public FilterItem(int labelId, int iconId) {
		setLabelId(labelId);
		setIconId(iconId);
	}
	/**
	 * Reads in the same order `writeToParcel` writes: label id, label, icon id, icon URL. Changing
	 * one order without the other corrupts the fields.
	 */
	public FilterItem(Parcel in) {
		setLabelId(in.readInt());
		setLabel(in.readString());
		setIconId(in.readInt());
		setIconUrl(in.readString());
	}
	public int getIconId() {
		return mIconId;
	}

	public void setIconId(int iconId) {
		mIconId = iconId;
	}

	public int getLabelId() {
		return mLabelId;
	}

	public void setLabelId(int labelId) {
		mLabelId = labelId;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public String getIconUrl() {
		return mIconUrl;
	}
	
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mLabelId);
		parcel.writeString(mLabel);
		parcel.writeInt(mIconId);
		parcel.writeString(mIconUrl);
	}
	
	/**
	 * Static factory that Android looks up by the name `CREATOR` to rebuild instances and arrays
	 * from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator () {

		@Override
		public FilterItem createFromParcel(Parcel in) {
			
			return new FilterItem(in);
		}

		@Override
		public FilterItem[] newArray(int size) {
		
			return new FilterItem[size];
		}
	
	};
}
