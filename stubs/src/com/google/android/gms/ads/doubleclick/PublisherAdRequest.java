/*
 * Stand-in for Google Play services' PublisherAdRequest (the served play-services-ads needs the
 * Play services app, which can't be had here): an ad request with its custom targeting.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {

	private final Bundle mCustomTargeting;

	private PublisherAdRequest(Bundle customTargeting) {
		mCustomTargeting = customTargeting;
	}

	public static class Builder {

		private final Bundle mCustomTargeting = new Bundle();

		public Builder addCustomTargeting(String key, String value) {
			mCustomTargeting.putString(key, value);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(new Bundle(mCustomTargeting));
		}
	}
}
