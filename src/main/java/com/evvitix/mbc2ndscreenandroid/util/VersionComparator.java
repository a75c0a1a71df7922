package com.evvitix.mbc2ndscreenandroid.util;

import java.util.Comparator;

/**
 * Compares dotted version strings part by part as numbers: "1.9" is older than "1.10", and a
 * missing part counts as 0, so "1.2" equals "1.2.0". A part that does not start with digits
 * counts as 0.
 */
public class VersionComparator implements Comparator<String> {

	/**
	 * @return -1 when the first version is older, 0 when both are the same, 1 when it is newer.
	 */
	@Override
	public int compare(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			long part1 = i < parts1.length ? parsePart(parts1[i]) : 0;
			long part2 = i < parts2.length ? parsePart(parts2[i]) : 0;
			if (part1 < part2) {
				return -1;
			}
			if (part1 > part2) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Reads the leading digits of a part.
	 */
	private static long parsePart(String part) {
		int end = 0;
		String trimmed = part.trim();
		while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(trimmed.substring(0, end));
	}
}
