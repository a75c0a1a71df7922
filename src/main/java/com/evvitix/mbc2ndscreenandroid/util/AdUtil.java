package com.evvitix.mbc2ndscreenandroid.util;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdUtil {

	/**
	 * Targeting key under which the section parameter goes with the ad request.
	 */
	private static final String KEY_SECTION = "section";

	/**
	 * Requests an ad for the view; a non-null param is sent as the section targeting value.
	 */
	public static void loadAd(PublisherAdView adView, String param) {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if (param != null) {
			builder.addCustomTargeting(KEY_SECTION, param);
		}
		adView.loadAd(builder.build());
	}
}
