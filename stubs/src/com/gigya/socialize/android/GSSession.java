/*
 * Stand-in for the sign-in service SDK's GSSession (the SDK is not served): the session token and
 * secret that the service handed out at login.
 */
package com.gigya.socialize.android;

public class GSSession {

	private final String mToken;
	private final String mSecret;

	public GSSession(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}

	public boolean isValid() {
		return mToken != null && !mToken.isEmpty();
	}
}
