/*
 * Stand-in for the sign-in service SDK's GSObject (the SDK is not served): a set of named values
 * over org.json, with the members the app calls.
 */
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {

	private final JSONObject mJson;

	public GSObject() {
		mJson = new JSONObject();
	}

	GSObject(JSONObject json) {
		mJson = json;
	}

	/** A null value removes the key. */
	public void put(String key, String value) {
		putValue(key, value);
	}

	public void put(String key, boolean value) {
		putValue(key, value);
	}

	public void put(String key, int value) {
		putValue(key, value);
	}

	private void putValue(String key, Object value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The value as text, or null when the key is missing. */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object value = mJson.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return defaultValue;
		}
		return value.toString();
	}

	public int getInt(String key, int defaultValue) {
		return mJson.optInt(key, defaultValue);
	}

	public String toJsonString() {
		return mJson.toString();
	}
}
