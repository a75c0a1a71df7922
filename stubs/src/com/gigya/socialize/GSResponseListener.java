/*
 * Stand-in for the sign-in service SDK's GSResponseListener (the SDK is not served): called on
 * the main looper with the answer to a request.
 */
package com.gigya.socialize;

public interface GSResponseListener {

	public void onGSResponse(String method, GSResponse response, Object userData);
}
