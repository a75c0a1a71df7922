package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The question of a poll. Has no fields: Gson reads the object under this JSON key and keeps
 * nothing of it, and a parcel holds nothing of it either.
 */
public class Question implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		public Question createFromParcel(Parcel in) {
			return new Question();
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};
}
