package com.evvitix.mbc2ndscreenandroid.util.guava;

import com.google.common.escape.Escaper;

/**
 * Hands on to Guava's URL escapers.
 */
public class UrlEscapers {

	/**
	 * Escapes a name or value of an application/x-www-form-urlencoded query; a space becomes '+'.
	 */
	public static Escaper urlFormParameterEscaper() {
		return com.google.common.net.UrlEscapers.urlFormParameterEscaper();
	}

	/**
	 * Escapes text for the fragment part of a URL; '/' , '?', ':' and '@' stay as they are.
	 */
	public static Escaper urlFragmentEscaper() {
		return com.google.common.net.UrlEscapers.urlFragmentEscaper();
	}
}
