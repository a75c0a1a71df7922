/*
 * Stand-in for the sign-in service SDK's GSAPI (the SDK is not served): sends each request over
 * HTTPS to the sign-in service's host as a form POST to /<method>, reads the JSON answer on a
 * background thread and calls the listener on the main looper. The session is kept in the app's
 * shared preferences, as the SDK keeps it on the device, until logout.
 */
package com.gigya.socialize.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class GSAPI {

	private static final String HOST = "accounts.gigya.com";
	private static final String PREFS_NAME = "gsapi_session";
	private static final String PREF_TOKEN = "session.token";
	private static final String PREF_SECRET = "session.secret";
	private static final int ERROR_CODE_NETWORK = 500026;
	private static final int TIMEOUT_MS = 30000;

	private final String mApiKey;
	private final SharedPreferences mPrefs;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile GSSession mSession;

	public GSAPI(String apiKey, Context context) {
		mApiKey = apiKey;
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = mPrefs.getString(PREF_TOKEN, null);
		if (token != null) {
			mSession = new GSSession(token, mPrefs.getString(PREF_SECRET, null));
		}
	}

	/** The current session, or null when there is none. */
	public GSSession getSession() {
		return mSession;
	}

	/** Keeps the session on the device; null forgets it. */
	public void setSession(GSSession session) {
		mSession = session;
		if (session == null) {
			mPrefs.edit().clear().apply();
		} else {
			mPrefs.edit().putString(PREF_TOKEN, session.getToken())
					.putString(PREF_SECRET, session.getSecret()).apply();
		}
	}

	public void sendRequest(String method, GSObject params, boolean useHTTPS,
			GSResponseListener listener, Object userData) {
		send(method, params, useHTTPS, listener, userData);
	}

	/**
	 * Social login with params' provider. The service answers as the social network would, and an
	 * OK answer carries the new session (sessionToken, sessionSecret) and the UID.
	 */
	public void login(GSObject params, GSResponseListener listener, Object userData) {
		send("socialize.login", params, true, listener, userData);
	}

	/** Connects params' provider to the logged-in user. */
	public void addConnection(GSObject params, GSResponseListener listener, Object userData) {
		send("socialize.addConnection", params, true, listener, userData);
	}

	/** Disconnects params' provider from the logged-in user. */
	public void removeConnetion(GSObject params, GSResponseListener listener, Object userData) {
		send("socialize.removeConnection", params, true, listener, userData);
	}

	/** Tells the service (answer not awaited) and forgets the session. */
	public void logout() {
		send("accounts.logout", new GSObject(), true, null, null);
		setSession(null);
	}

	/**
	 * The form is made on the caller's thread (with the session of that moment); the POST runs on
	 * a background thread. An OK answer that carries a session (sessionInfo {sessionToken,
	 * sessionSecret}, or for socialize.login those keys at the top) becomes the current session
	 * before the listener is called.
	 */
	private void send(final String method, GSObject params, boolean useHTTPS,
			final GSResponseListener listener, final Object userData) {
		final String url = (useHTTPS ? "https://" : "http://") + HOST + "/" + method;
		final String form = makeForm(params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GSResponse response = post(url, form);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						keepSession(method, response);
						if (listener != null) {
							listener.onGSResponse(method, response, userData);
						}
					}
				});
			}
		}, "GSAPI " + method).start();
	}

	private String makeForm(GSObject params) {
		StringBuilder form = new StringBuilder();
		try {
			JSONObject json = new JSONObject(params == null ? "{}" : params.toJsonString());
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				appendField(form, key, String.valueOf(json.get(key)));
			}
			appendField(form, "apiKey", mApiKey);
			GSSession session = mSession;
			if (session != null && session.isValid()) {
				appendField(form, "oauth_token", session.getToken());
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}

	private static void appendField(StringBuilder form, String key, String value) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static GSResponse post(String url, String form) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				return new GSResponse(ERROR_CODE_NETWORK, "Network error");
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new GSResponse(body.toString("UTF-8"));
		} catch (IOException e) {
			return new GSResponse(ERROR_CODE_NETWORK, "Network error");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void keepSession(String method, GSResponse response) {
		if (response.getErrorCode() != 0) {
			return;
		}
		String token = null;
		String secret = null;
		GSObject sessionInfo = response.getObject("sessionInfo", null);
		if (sessionInfo != null) {
			token = sessionInfo.getString("sessionToken");
			secret = sessionInfo.getString("sessionSecret");
		} else if (method.equals("socialize.login")) {
			token = response.getString("sessionToken", null);
			secret = response.getString("sessionSecret", null);
		}
		if (token != null && !token.isEmpty()) {
			setSession(new GSSession(token, secret));
		}
	}
}
