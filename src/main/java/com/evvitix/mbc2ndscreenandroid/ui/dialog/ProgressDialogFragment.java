/*
 * Shows a non-cancellable progress spinner with an optional message resource, under a fixed tag.
 * Because of that tag, the static dismiss can find and close the dialog from outside without
 * holding a reference to it. The font is loaded in onCreate and applied to the message view once
 * the dialog is shown.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment {
	private static final String ARG_MSG = "MSG";
	private static final String FRG_DIALOG = "PROGRESS_DIALOG";
	
	private ProgressDialog mProgressDialog;
	private Typeface mFont;
	
	public static void show(FragmentManager fm) {
		// A message of 0 means the dialog is shown without a message.
		show(fm, 0);
	}
	
	public static void show(FragmentManager fm, int message) {
		ProgressDialogFragment pdf = new ProgressDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt(ARG_MSG, message);
		pdf.setArguments(args);
		
		pdf.show(fm, FRG_DIALOG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFont = Typeface.createFromAsset(getActivity().getAssets(), "TanseekModernProArabic.ttf");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int message = getArguments().getInt(ARG_MSG);
		
		mProgressDialog = new ProgressDialog(getActivity());
		// The flag is set on both the ProgressDialog and the DialogFragment, so neither the back
		// key nor an outside touch can close it; only dismiss can.
		mProgressDialog.setCancelable(false);
		setCancelable(false);
		if (message != 0) {
			mProgressDialog.setMessage(getString(message));
		}
		
		// The message view exists only once the dialog is shown, so the font is applied from the
		// show listener.
		mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initFonts(mProgressDialog);
			}
		});
		
		return mProgressDialog;
	}
	
	/**
	 * Updates progress dialog fonts if message view exists
	 * @param dialog Progress dialog
	 */
	private void initFonts(ProgressDialog dialog) {
		TextView message = (TextView) dialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		
		if (message != null) {
			message.setTypeface(mFont);
		}
	}
	
	public static void dismiss(FragmentManager fm) {
		// Finds the dialog by the same tag that show used; it does nothing if no fragment with
		// that tag is found.
		DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(FRG_DIALOG);
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
