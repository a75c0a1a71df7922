package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

/**
 * The image of a meme sent to the server: a JPEG in Base64 text.
 */
public class ImageRawData {

	private String data;

	public ImageRawData(String data) {
		this.data = data;
	}
}
