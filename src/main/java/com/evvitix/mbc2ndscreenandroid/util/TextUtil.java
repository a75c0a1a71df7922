/*
 * Builds localized activity-feed sentences and makes the user name and program title inside them
 * clickable. Each builder picks a first-person string when the user name is null and a
 * third-person string otherwise, formats it, wraps it in a Spannable, and passes each name with
 * its ClickableSpan to setTextClickable. That helper attaches the span to the first place the name
 * appears and does nothing when the name or span is null or the name is absent. Helpers also
 * prefix a title with a right-to-left mark and strip such direction marks from text.
 */
package com.evvitix.mbc2ndscreenandroid.util;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.evvitix.mbc2ndscreenandroid.R;

public class TextUtil {

	public static CharSequence getUserActivityFavoriteAddedText(Context context,
			String userNameString, String programTitleString,
			ClickableSpan userNameClickableSpan,
			ClickableSpan programTitleClickableSpan) {

		String text;
		// A null user name means the activity belongs to the current user, so the sentence is
		// phrased in the first person.
		if (userNameString == null) {
			text = context
					.getString(
							R.string.lbl_ua_you_added_PROGRAM_NAME_to_your_favorites,
							programTitleString);
		} else {
			text = context
					.getString(
							R.string.lbl_fa_USER_NAME_added_PROGRAM_NAME_to_his_favorites,
							userNameString, programTitleString);
		}
		Spannable activityText = Spannable.Factory.getInstance().newSpannable(
				text);
		// set text to be clickable
		setTextClickable(activityText, userNameString, userNameClickableSpan);
		// The title span is set after the name span; both search the full text independently, so
		// each lands on its own first match.
		setTextClickable(activityText, programTitleString,
				programTitleClickableSpan);
		return activityText;
	}

	public static CharSequence getUserActivityMemeCreatedText(Context context,
			String userNameString, String programTitleString,
			ClickableSpan userNameClickableSpan,
			ClickableSpan programTitleClickableSpan) {

		String text;
		if (userNameString == null) {
			text = context.getString(
					R.string.lbl_ua_you_added_meme_to_PROGRAM_NAME,
					programTitleString);
		} else {
			// Title comes before user name here, in the order this string's placeholders expect.
			text = context.getString(
					R.string.lbl_fa_meme_added_to_PROGRAM_NAME_by_USER_NAME,
					programTitleString, userNameString);
		}

		Spannable activityText = Spannable.Factory.getInstance().newSpannable(
				text);
		// set text to be clickable
		setTextClickable(activityText, userNameString, userNameClickableSpan);
		setTextClickable(activityText, programTitleString,
				programTitleClickableSpan);
		return activityText;
	}

	public static CharSequence getUserActivityCommentAddedText(
			Context context, String userNameString,
			ClickableSpan userNameClickableSpan) {

		String text;
		if (userNameString == null) {
			// The first-person text holds no name, and the setTextClickable call below does
			// nothing because the name is null.
			text = context.getString(R.string.lbl_ua_you_commented_on_this);
		} else {
			text = context.getString(R.string.lbl_fa_USER_NAME_comment_on_this,
					userNameString);
		}
		// get spannable text and set user name clickable
		Spannable activityText = Spannable.Factory.getInstance().newSpannable(
				text);
		setTextClickable(activityText, userNameString, userNameClickableSpan);
		return activityText;
	}

	public static CharSequence getUserActivityCheckinText(Context context,
			String userNameString, String programTitleString,
			ClickableSpan userNameClickableSpan,
			ClickableSpan programTitleClickableSpan) {

		// get activity text
		String text;
		if (userNameString == null) {
			text = context.getString(
					R.string.lbl_ua_you_watched_program_PROGRAM_NAME,
					programTitleString);
		} else {
			// This third-person string takes only the user name, so the title is usually absent
			// and its span is skipped when indexOf finds nothing.
			text = context.getString(
					R.string.lbl_fa_USER_NAME_watched_this_program,
					userNameString);
		}
		// get spannable and set user name and program title clickable
		Spannable activityText = Spannable.Factory.getInstance().newSpannable(
				text);
		setTextClickable(activityText, userNameString, userNameClickableSpan);
		setTextClickable(activityText, programTitleString,
				programTitleClickableSpan);
		return activityText;
	}

	/**
	 * Returns plain text with no spans, and the third-person form names both the user and the
	 * program.
	 */
	public static String getUserActivityCheckinTextForActionBarPopUp(
			Context context, String userNameString, String programTitleString) {

		if (userNameString == null) {
			return context.getString(
					R.string.lbl_ua_you_watched_program_PROGRAM_NAME,
					programTitleString);
		} else {
			return context.getString(
					R.string.lbl_fa_USER_NAME_watched_program_PROGRAM_NAME,
					userNameString, programTitleString);
		}
	}

	public static CharSequence getUserActivityMbcJoinedText(Context context,
			String userNameString, ClickableSpan clickableSpan) {

		String text;
		if (userNameString == null) {
			text = context.getString(R.string.lbl_ua_you_joined_MBCNow);
		} else {
			text = context.getString(R.string.lbl_fa_USER_NAME_joined_MBCNow,
					userNameString);
		}
		Spannable activityText = Spannable.Factory.getInstance().newSpannable(
				text);
		// set text to be clickable
		setTextClickable(activityText, userNameString, clickableSpan);
		return activityText;
	}

	public static String getTwitterActivityText(Context context,
			String programTitle, boolean isUserTweet) {
		// A tweet by the user gets first-person wording; any other tweet is credited to the
		// program.
		return isUserTweet ? context.getString(
				R.string.lbl_ua_you_tweeted_on_PROGRAM_TITLE, programTitle)
				: context.getString(R.string.lbl_pa_PROGRAM_TITLE_tweeted,
						programTitle);

	}

	public static CharSequence getProgramName(String programTitle,
			ClickableSpan programTitleClickableSpan) {
		Spannable resultText = null;
		if (programTitle != null) {
			// prefix with a right-to-left mark
			String text = "\u200f" + programTitle;
			// The mark sits at index 0, so setTextClickable finds the title at index 1 and the
			// mark stays outside the span; a null title returns null.
			resultText = Spannable.Factory.getInstance().newSpannable(text);
			setTextClickable(resultText, programTitle, programTitleClickableSpan);
		}
		return resultText;
	}

	/**
	 * Makes the first occurrence of the given text clickable.
	 * @param spannable
	 * @param textToBeClickable
	 * @param clickableSpan
	 */
	private static void setTextClickable(Spannable spannable,
			String textToBeClickable, ClickableSpan clickableSpan) {
		if (textToBeClickable != null && clickableSpan != null) {
			// Only the first match is used: for "Ali added Ali Show" with name "Ali", index is 0
			// and the span covers 0 to 3.
			int index = spannable.toString().indexOf(textToBeClickable);
			if (index >= 0) {
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the
				// clickable range.
				spannable.setSpan(clickableSpan, index, index
						+ textToBeClickable.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Regex alternation matching either the left-to-right mark or the right-to-left mark.
	 */
	private static final String BIDIRECTIONAL_FUNC_CHARS = "(\\u200e|\\u200f)";

	public static String removeBidirectionalChars(String inputText) {
		// Null input returns null; otherwise every occurrence of either mark is removed.
		return (inputText != null) ? inputText.replaceAll(
				BIDIRECTIONAL_FUNC_CHARS, "") : null;
	}

}
