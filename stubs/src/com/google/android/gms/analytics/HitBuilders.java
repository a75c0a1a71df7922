/*
 * Stand-in for Google Play services' analytics HitBuilders (the served play-services-analytics
 * needs the Play services app, which can't be had here): builds the hits' parameter maps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}

	public static class TimingBuilder {

		private final Map<String, String> mHit = new HashMap<String, String>();

		public TimingBuilder() {
			mHit.put("&t", "timing");
		}

		public TimingBuilder setCategory(String category) {
			mHit.put("&utc", category);
			return this;
		}

		public TimingBuilder setVariable(String variable) {
			mHit.put("&utv", variable);
			return this;
		}

		public TimingBuilder setValue(long value) {
			mHit.put("&utt", Long.toString(value));
			return this;
		}

		public TimingBuilder setLabel(String label) {
			mHit.put("&utl", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
