/*
 * Stand-in for Google Play services' ads AdListener (the served play-services-ads needs the Play
 * services app, which can't be had here): told when the ad view has loaded its banner or failed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
