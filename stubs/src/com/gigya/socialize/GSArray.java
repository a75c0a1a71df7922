/*
 * Stand-in for the sign-in service SDK's GSArray (the SDK is not served): a list of values over
 * org.json, with the members the app calls.
 */
package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONObject;

public class GSArray {

	private final JSONArray mJson;

	GSArray(JSONArray json) {
		mJson = json;
	}

	public int length() {
		return mJson.length();
	}

	/** The object at index, or null when that element is not an object. */
	public GSObject getObject(int index) {
		JSONObject object = mJson.optJSONObject(index);
		return object == null ? null : new GSObject(object);
	}
}
