package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A text toast like Toast.makeText's, with its text in the app's normal font.
 */
public class FontableToast extends Toast {

	public FontableToast(Context context) {
		super(context);
	}

	public static FontableToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	public static FontableToast makeText(Context context, CharSequence text, int duration) {
		FontableToast toast = new FontableToast(context);
		// Takes the plain text toast's view, whose text sits in android.R.id.message. Where the
		// system draws text toasts itself there is no view, and the text is set alone.
		View view = Toast.makeText(context, text, duration).getView();
		if (view != null) {
			TextView message = (TextView) view.findViewById(android.R.id.message);
			message.setTypeface(FontHolder.getInstance(context).getNormalFont());
			toast.setView(view);
		}
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
