/*
 * Posts a meme to the server on a background worker and broadcasts the outcome. Callers build the
 * start intent with INTENT_ADD_MEME, which packs the program ID and image as extras.
 * onHandleIntent reads the extras back and hands them to the app-wide NetworkManager. It then
 * broadcasts a success or error message string.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvitix.mbc2ndscreenandroid.broadcast.AddMemeBroadcaster;

public class AddmemeService extends IntentService {

	public static final String PROGRAM_ID = "programID";
	public static final String IMAGE = "image";

	public AddmemeService() {
		// The name labels the IntentService worker thread.
		super("AddMemeService");
	}

	public static Intent INTENT_ADD_MEME(Context ctx, String programID, String image) {
		Intent intent = new Intent(ctx, AddmemeService.class);
		intent.putExtra(PROGRAM_ID, programID);
		intent.putExtra(IMAGE, image);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String programID = intent.getStringExtra(PROGRAM_ID);
		String image = intent.getStringExtra(IMAGE);

		NetworkManager mNetworkManager = AppUtil.getNetworkManager(this);

		// addMeme is called synchronously; IntentService runs each intent in turn off the main
		// thread.
		boolean result = mNetworkManager.addMeme(programID, image);
		if (result) {
			sendMessage("ADD_MEME_SUCCESS");
		} else {
			sendMessage("ADD_MEME_ERROR");
		}

	}

	private void sendMessage(String Messege) {
		AddMemeBroadcaster.send(this, Messege);
	}
}
