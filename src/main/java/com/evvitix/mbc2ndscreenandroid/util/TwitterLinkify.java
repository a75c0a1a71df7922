package com.evvitix.mbc2ndscreenandroid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the web addresses, @mentions and #hashtags of a tweet clickable, in the manner of
 * android.text.util.Linkify; a link opens in WebViewActivity, as its data URI. The mask bits
 * follow Linkify's for web addresses; mentions and hashtags take the bits above Linkify's own.
 */
public class TwitterLinkify {

	public static final int WEB_URLS = 0x01;
	public static final int MENTIONS = 0x08;
	public static final int HASHTAGS = 0x10;

	private static final String TWITTER_URL = "https://twitter.com/";
	private static final String TWITTER_SEARCH_URL = "https://twitter.com/search?q=";

	/**
	 * A user name of up to 15 letters, digits or underscores, not preceded by one of these or @.
	 */
	private static final Pattern MENTION_PATTERN = Pattern
			.compile("(?<![A-Za-z0-9_@])@([A-Za-z0-9_]{1,15})");

	/**
	 * Letters of any script, digits and underscores after a # that does not follow a word
	 * character or &.
	 */
	private static final Pattern HASHTAG_PATTERN = Pattern
			.compile("(?<![\\p{L}\\p{N}_&])#([\\p{L}\\p{N}_]+)");

	/**
	 * Finds the links chosen by mask in the text view's text and sets them as URLSpans. A text
	 * that is not Spannable is replaced by a Spannable copy when links are found.
	 */
	public static boolean addLinks(TextView text, int mask) {
		if (mask == 0) {
			return false;
		}
		CharSequence t = text.getText();
		if (t instanceof Spannable) {
			if (addLinks((Spannable) t, mask)) {
				addLinkMovementMethod(text);
				return true;
			}
			return false;
		}
		SpannableString s = SpannableString.valueOf(t);
		if (addLinks(s, mask)) {
			addLinkMovementMethod(text);
			text.setText(s);
			return true;
		}
		return false;
	}

	private static boolean addLinks(Spannable text, int mask) {
		ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();

		if ((mask & WEB_URLS) != 0) {
			Matcher m = Patterns.WEB_URL.matcher(text);
			while (m.find()) {
				String url = m.group();
				if (!url.contains("://")) {
					url = "http://" + url;
				}
				links.add(newLinkSpec(m.start(), m.end(), url));
			}
		}
		if ((mask & MENTIONS) != 0) {
			Matcher m = MENTION_PATTERN.matcher(text);
			while (m.find()) {
				links.add(newLinkSpec(m.start(), m.end(), TWITTER_URL + m.group(1)));
			}
		}
		if ((mask & HASHTAGS) != 0) {
			Matcher m = HASHTAG_PATTERN.matcher(text);
			while (m.find()) {
				links.add(newLinkSpec(m.start(), m.end(),
						TWITTER_SEARCH_URL + Uri.encode("#" + m.group(1))));
			}
		}

		pruneOverlaps(links);
		if (links.isEmpty()) {
			return false;
		}
		for (LinkSpec link : links) {
			text.setSpan(new WebViewSpan(link.url), link.start, link.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return true;
	}

	private static LinkSpec newLinkSpec(int start, int end, String url) {
		LinkSpec spec = new LinkSpec();
		spec.start = start;
		spec.end = end;
		spec.url = url;
		return spec;
	}

	/**
	 * Of links that overlap, the one starting first is kept; at the same start, the longer one.
	 */
	private static void pruneOverlaps(ArrayList<LinkSpec> links) {
		Collections.sort(links, new Comparator<LinkSpec>() {
			@Override
			public int compare(LinkSpec a, LinkSpec b) {
				if (a.start != b.start) {
					return a.start < b.start ? -1 : 1;
				}
				return a.end == b.end ? 0 : (a.end > b.end ? -1 : 1);
			}
		});
		int i = 0;
		while (i < links.size() - 1) {
			if (links.get(i + 1).start < links.get(i).end) {
				links.remove(i + 1);
			} else {
				i++;
			}
		}
	}

	/**
	 * A link that opens in the app's web view.
	 */
	private static class WebViewSpan extends URLSpan {
		WebViewSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()), context, WebViewActivity.class));
		}
	}

	private static void addLinkMovementMethod(TextView t) {
		MovementMethod m = t.getMovementMethod();
		if (!(m instanceof LinkMovementMethod) && t.getLinksClickable()) {
			t.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
