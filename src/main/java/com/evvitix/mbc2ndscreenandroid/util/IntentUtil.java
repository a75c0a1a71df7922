package com.evvitix.mbc2ndscreenandroid.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtil {

	public static Intent openURL(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * Opens the app's page in the store app; starting it throws ActivityNotFoundException when
	 * no store app is installed.
	 */
	public static Intent playStoreApp(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	public static Intent playStoreWeb(String packageName) {
		return openURL("https://play.google.com/store/apps/details?id=" + packageName);
	}

	/**
	 * The camera writes the full-size photo to output.
	 */
	public static Intent takePhoto(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	/**
	 * Picks an image from the media store; the result's data is its content Uri.
	 */
	public static Intent choosePhotFromGallery() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
