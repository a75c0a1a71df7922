/*
 * Sends share and comment results as local broadcasts carrying the text, a result code and, when
 * present, a stream entry id. register listens for both social actions.
 */
package com.evvitix.mbc2ndscreenandroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SocialActionBroadcaster extends AbsBroadcaster {

	public static final String ACTION_SOCIAL_SHARE = "action.social.share";
	public static final String ACTION_SOCIAL_COMMENT = "action.social.comment";

	public static final String EXTRA_SOCIAL_TEXT = "extra.social.text";
	public static final String EXTRA_STREAM_ID = "extra.stream_entry_id";

	public static void register(Context ctx, BroadcastReceiver receiver) {
		register(ctx, receiver, ACTION_SOCIAL_SHARE, ACTION_SOCIAL_COMMENT);
	}

	public static void sendSocialAction(Context ctx, String action, int result, String text,
			String streamId) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(EXTRA_SOCIAL_TEXT, text);
		intent.putExtra(EXTRA_RESULT, result);
		// When streamId is null, the stream id extra is left out entirely, so receivers find it
		// absent rather than null. The text extra is always set.
		if (streamId != null) {
			intent.putExtra(EXTRA_STREAM_ID, streamId);
		}
		send(ctx, intent);
	}
}
