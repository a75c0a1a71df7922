package com.evvitix.mbc2ndscreenandroid.util;

/** helper class to hold a link url and its position in text */
class LinkSpec {
	/**
	 * Plain mutable holder with package access; callers set the fields directly.
	 */
	int start;
	int end;
	String url;
}
