/*
 * Stand-in for the sign-in service SDK's GSResponse (the SDK is not served): the JSON answer of
 * the sign-in service (errorCode, errorMessage, errorDetails and the method's fields), with the
 * members the app calls.
 */
package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSResponse {

	private final JSONObject mData;
	private final String mResponseText;

	/** The answer the service sent; text that is not a JSON object gives an error response. */
	public GSResponse(String responseText) {
		JSONObject data;
		try {
			data = new JSONObject(responseText);
		} catch (JSONException e) {
			data = errorData(500001, "General Server Error");
			responseText = data.toString();
		}
		mData = data;
		mResponseText = responseText;
	}

	/** An answer made on the device, for a request that got no answer. */
	public GSResponse(int errorCode, String errorMessage) {
		mData = errorData(errorCode, errorMessage);
		mResponseText = mData.toString();
	}

	private static JSONObject errorData(int errorCode, String errorMessage) {
		JSONObject data = new JSONObject();
		try {
			data.put("errorCode", errorCode);
			data.put("errorMessage", errorMessage);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	public int getErrorCode() {
		return mData.optInt("errorCode", 0);
	}

	/** Null when the answer has no errorMessage. */
	public String getErrorMessage() {
		return getString("errorMessage", null);
	}

	/** Null when the answer has no errorDetails. */
	public String getErrorDetails() {
		return getString("errorDetails", null);
	}

	public String getString(String key, String defaultValue) {
		Object value = mData.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return defaultValue;
		}
		return value.toString();
	}

	public GSObject getObject(String key, GSObject defaultValue) {
		JSONObject object = mData.optJSONObject(key);
		return object == null ? defaultValue : new GSObject(object);
	}

	public GSArray getArray(String key, GSArray defaultValue) {
		JSONArray array = mData.optJSONArray(key);
		return array == null ? defaultValue : new GSArray(array);
	}

	/** The whole answer as JSON text. */
	public String getResponseText() {
		return mResponseText;
	}
}
