package com.evvitix.mbc2ndscreenandroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Reads an image file scaled to a given width, keeping its aspect ratio. The file is decoded
 * with the largest power-of-two sample size that keeps it at least that wide, so a large photo
 * is never held in memory at full size.
 */
public class BitmapScaler {

	private final Bitmap mScaled;

	/**
	 * @throws IOException when the file cannot be read as an image
	 */
	public BitmapScaler(String path, int width) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("Cannot decode image " + path);
		}

		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if (sampled == null) {
			throw new IOException("Cannot decode image " + path);
		}

		int height = Math.max(1, Math.round(sampled.getHeight() * (float) width / sampled.getWidth()));
		mScaled = Bitmap.createScaledBitmap(sampled, width, height, true);
		if (mScaled != sampled) {
			sampled.recycle();
		}
	}

	public Bitmap getScaled() {
		return mScaled;
	}
}
