/*
 * Models one poll choice: an id, a sort order, and a list of descriptions read from the JSON key
 * "option". It is parceled field by field. Choices are ordered by their order value, with missing
 * orders placed last.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Class representing a poll option.
 * 
 */
public class Option implements Parcelable, Comparable<Option> {

	private String optionId;
	private Integer order;
	@SerializedName("option")
	private ArrayList<OptionDescription> descriptions;

	public String getOptionId() {
		return optionId;
	}

	public Integer getOrder() {
		return order;
	}

	public ArrayList<OptionDescription> getDescriptions() {
		return descriptions;
	}

	public OptionDescription getOptionDescription() {
		// Only the first description is used. A null or empty list yields null.
		return (descriptions == null || descriptions.isEmpty()) ? null : descriptions.get(0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(optionId);
		// Writes -1 for a null order because writeInt takes a primitive. On reading, -1 maps back
		// to null, so a stored order of -1 also returns as null.
		out.writeInt(order == null ? -1 : order);
		out.writeList(descriptions);
	}

	public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
		public Option createFromParcel(Parcel in) {
			Option option = new Option();
			option.optionId = in.readString();
			int intVal = in.readInt();
			option.order = intVal == -1 ? null : Integer.valueOf(intVal);
			option.descriptions = in.readArrayList(OptionDescription.class.getClassLoader());
			return option;
		}

		public Option[] newArray(int size) {
			return new Option[size];
		}
	};

	@Override
	public int compareTo(Option o) {
		if (this.order == null || o.order == null) {
			// Choices without an order sort after ordered ones. If this order is null and the
			// other is set, the result is 1. If this is set and the other is null, it is -1. If
			// both are null, it is 0.
			return this.order == null ? (o.order == null ? 0 : 1) : -1;
		}
		// For example, orders 3 and 1 give 3 - 1 = 2, so the choice with order 3 sorts after the
		// one with order 1.
		return this.order - o.order;
	}

}
