/*
 * Checks email format against the platform's address pattern. Orders programs so that titles in
 * Arabic script come ahead of all others.
 */
package com.evvitix.mbc2ndscreenandroid.util;

import android.util.Patterns;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MbcDataUtil {

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Programs whose title starts with an Arabic letter come first, then all others; each group is
	 * sorted by Program.TitleComparator. Returns a new list.
	 */
	public static List<Program> sortProgramsArabsFirst(List<Program> programs) {
		// Splitting into two groups before sorting means the comparator only orders titles within
		// one group. The input list is only read.
		List<Program> arabic = new ArrayList<Program>();
		List<Program> others = new ArrayList<Program>();
		for (Program program : programs) {
			if (startsWithArabicLetter(program.getTitle())) {
				arabic.add(program);
			} else {
				others.add(program);
			}
		}
		Collections.sort(arabic, Program.TitleComparator);
		Collections.sort(others, Program.TitleComparator);

		List<Program> sorted = new ArrayList<Program>(programs.size());
		sorted.addAll(arabic);
		sorted.addAll(others);
		return sorted;
	}

	private static boolean startsWithArabicLetter(String title) {
		if (title == null) {
			return false;
		}
		String trimmed = title.trim();
		// Leading whitespace is trimmed first. A null or blank title goes with the others, and so
		// does one that starts with a digit or punctuation, even if Arabic follows.
		if (trimmed.length() == 0 || !Character.isLetter(trimmed.charAt(0))) {
			return false;
		}
		Character.UnicodeBlock block = Character.UnicodeBlock.of(trimmed.charAt(0));
		return block == Character.UnicodeBlock.ARABIC
				|| block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
				|| block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
				|| block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
	}
}
