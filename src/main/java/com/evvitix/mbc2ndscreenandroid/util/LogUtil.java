package com.evvitix.mbc2ndscreenandroid.util;

/**
 * Builds prefixed log tags that fit the maximum tag length
 */
public class LogUtil {
	private static final String LOG_PREFIX = "mbc_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(String str) {

		// Android caps log tags at 23 characters and the prefix takes 4, leaving 19. A
		// 25-character name is cut to 18 characters, giving a 22-character tag.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + str;
	}

	/**
	 * Don't use this when obfuscating class names!
	 */
	public static String makeLogTag(Class charClass) {
		return makeLogTag(charClass.getSimpleName());
	}

	private LogUtil() {
	}
}
