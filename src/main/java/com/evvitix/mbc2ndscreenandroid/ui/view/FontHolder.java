/*
 * Loads a normal and a bold typeface from the app's assets into one static instance and hands them
 * to the Fontable widgets. The first getInstance call with a context loads both; later calls
 * return the cached typefaces.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontHolder {

	public static final String NORMAL_FONT = "TanseekModernProArabic.ttf";
	public static final String BOLD_FONT = "TanseekModernProArabic-Bold.ttf";

	private Typeface normalFont;
	private Typeface boldFont;

	private static FontHolder instance = new FontHolder();

	public static FontHolder getInstance(Context context) {

		// Reloads both fonts if either one is missing, so a context is needed on every call.
		if (instance.normalFont == null || instance.boldFont == null) {
			AssetManager assetManager = context.getAssets();
			instance.normalFont = Typeface.createFromAsset(assetManager, NORMAL_FONT);
			instance.boldFont = Typeface.createFromAsset(assetManager, BOLD_FONT);
		}

		return instance;
	}

	private FontHolder() {

	}

	public Typeface getNormalFont() {
		return normalFont;
	}

	public Typeface getBoldFont() {
		return boldFont;
	}

}
