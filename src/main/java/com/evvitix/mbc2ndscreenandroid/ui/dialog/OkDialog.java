/*
 * Shows a modal message with a single button and reports the click to the Activity or Fragment
 * that asked for it. A static show overload records which kind of host passed the callbacks. It
 * packs that kind, a caller-chosen dialog id, and the title, message and label resources into the
 * fragment arguments. onAttach recovers the callback from them, and onCreate reads the id and
 * loads the font. onCreateDialog builds an AlertDialog whose button forwards the id to the host.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

/**
 * Helper class for showing OK dialog.
 *
 */
public class OkDialog extends DialogFragment {
	private static final String TAG = LogUtil.makeLogTag(OkDialog.class);
	
	/**
	 * Kind of host stored under ARG_CALLER, so onAttach knows whether to read the target fragment
	 * or the activity.
	 */
	private static final int CALLER_FRAGMENT = 1;
	private static final int CALLER_ACTIVITY = 2;
	
	private static final String ARG_CALLER = "CALLER";
	private static final String ARG_DIALOG_ID = "DIALOG_ID";
	private static final String ARG_TITLE = "TITLE";
	private static final String ARG_MSG = "MSG";
	private static final String ARG_POSITIVE_LABEL = "POSITIVE_LABEL";

	private static final String FRG_DIALOG = "DIALOG";
	
	/**
	 * Implemented by the host; dialogId is the value given to show, so one host can tell several
	 * dialogs apart.
	 */
	public interface OkDialogCallbacks {
		void onPositiveClick(int dialogId);
	}
	
	private AlertDialog mDialog;
	private Typeface mFont;

	private OkDialogCallbacks mDialogCallbacks;
	
	private int mDialogId;
	
	/**
	 * The host is tested as a Fragment first, then as an Activity; anything else throws before the
	 * fragment is added. A Fragment host is set as target fragment, and every value is kept in the
	 * arguments Bundle so it survives recreation.
	 */
	public static void show(FragmentManager manager, OkDialogCallbacks dialogCallbacks, int dialogId, int title, int message, int positive) {
		OkDialog dialog = new OkDialog();
		int caller;
		if (dialogCallbacks instanceof Fragment) {
			caller = CALLER_FRAGMENT;
			dialog.setTargetFragment((Fragment) dialogCallbacks, -35);
		} else if (dialogCallbacks instanceof Activity) {
			caller = CALLER_ACTIVITY;
		} else {
			throw new RuntimeException("Caller should be Activity or Fragment implementing " + OkDialogCallbacks.class);
		}
		
		Bundle args = new Bundle();
		args.putInt(ARG_CALLER, caller);
		args.putInt(ARG_DIALOG_ID, dialogId);
		args.putInt(ARG_TITLE, title);
		args.putInt(ARG_MSG, message);
		args.putInt(ARG_POSITIVE_LABEL, positive);
		
		
		dialog.setArguments(args);
		dialog.show(manager, FRG_DIALOG);
	}
	
	public static void show(FragmentManager manager, OkDialogCallbacks dialogCallbacks, int dialogId, int title, int message) {
		// Uses the app's OK label for the button.
		show(manager, dialogCallbacks, dialogId, title, message, R.string.lbl_ok);
	}
	
	public static void show(FragmentManager manager, OkDialogCallbacks dialogCallbacks, int dialogId, int message) {
		// Passes 0 as the title, which onCreateDialog treats as no title.
		show(manager, dialogCallbacks, dialogId, 0, message);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreate, so the callback is set before the dialog is built.
		int caller = getArguments().getInt(ARG_CALLER);
		if (caller == CALLER_FRAGMENT) {
			mDialogCallbacks = (OkDialogCallbacks) (getTargetFragment());
		} else {
			mDialogCallbacks = (OkDialogCallbacks) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so the button listener can report it.
		mDialogId = getArguments().getInt(ARG_DIALOG_ID);
		mFont = Typeface.createFromAsset(getActivity().getAssets(), "TanseekModernProArabic.ttf");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final Bundle args = getArguments();
		
		int titleMessage = args.getInt(ARG_TITLE);
		if (titleMessage != 0) {
			builder.setTitle(titleMessage);
		}
		
		// The message is always read as a resource id, since every show overload stores an int
		// here.
		builder.setMessage(args.getInt(ARG_MSG));
		
		builder.setPositiveButton(args.getInt(ARG_POSITIVE_LABEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositiveClick(mDialogId);
				
			}
		});
		
		mDialog = builder.create();
		
		// The dialog's views exist only once it is shown, so the font is applied from the show
		// listener.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initFonts(mDialog);
			}
		});
		
		return mDialog;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps a click that arrives after detach from reaching the old
		// host.
		mDialogCallbacks = null;
	}
	
	/**
	 * Called when user clicks positive button.
	 */
	protected void onPositiveClick(int dialogId) {
		if (mDialogCallbacks != null) {
			mDialogCallbacks.onPositiveClick(dialogId); 
			dismiss();
		}
	}
	
	/**
	 * Looks up the platform's message and title views by name at runtime, and null-checks each
	 * view before setting the font.
	 */
	private void initFonts(AlertDialog dialog) {
		// Message view id: android.R.id.message
		// Title view id: android.R.id.alertTitle
		// Buttons: AlertDialog.BUTTON_POSITIVE
		TextView message = (TextView) dialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		TextView title = (TextView) dialog.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		TextView positiveButton = (TextView) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		if (message != null) {
			message.setTypeface(mFont);
		}
		
		if (title != null) {
			title.setTypeface(mFont);
		}
		
		if (positiveButton != null) {
			positiveButton.setTypeface(mFont);
		}
	}
}
