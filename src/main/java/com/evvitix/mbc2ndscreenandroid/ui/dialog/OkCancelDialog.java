/*
 * Shows a modal confirmation box with two buttons and reports the user's choice to the Activity or
 * Fragment that asked for it. A static show overload works out which kind of host passed the
 * callbacks and packs that kind, a caller-chosen dialog id, and the title, message and label
 * resources into the fragment arguments. It then adds the fragment under FRG_DIALOG. On attach the
 * callbacks are found again from those arguments, onCreate reads the id and loads the font, and
 * onCreateDialog builds the AlertDialog. A click forwards the id to the host and dismisses the
 * dialog.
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
 * Helper class for showing OK/Cancel dialog.
 */
public class OkCancelDialog extends DialogFragment {
	/**
	 * Kind of host stored under ARG_CALLER, so onAttach knows whether to read the target fragment
	 * or the activity.
	 */
	private static final int CALLER_FRAGMENT = 1;
	private static final int CALLER_ACTIVITY = 2;
	private static final String TAG = LogUtil.makeLogTag(OkCancelDialog.class);
	
	/**
	 * Argument keys; ARG_MSG holds either a resource id or a String, depending on which show
	 * overload ran.
	 */
	private static final String ARG_CALLER = "CALLER";
	private static final String ARG_DIALOG_ID = "DIALOG_ID";
	private static final String ARG_TITLE = "TITLE";
	private static final String ARG_MSG = "MSG";
	private static final String ARG_POSITIVE_LABEL = "POSITIVE_LABEL";
	private static final String ARG_NEGATIVE_LABEL = "NEGATIVE_LABEL";

	public static final String FRG_DIALOG = "DIALOG";
	
	/**
	 * Implemented by the host; dialogId is the value given to show, so one host can tell several
	 * dialogs apart.
	 */
	public interface OkCancelDialogCallbacks {
		void onPositiveClick(int dialogId);
		void onNegativeClick(int dialogId);
	}
	
	private AlertDialog mDialog;
	private Typeface mFont;
	
	/**
	 * Set in onAttach and cleared in onDetach, so it is null while no host is attached.
	 */
	private OkCancelDialogCallbacks mDialogCallbacks;
	
	private int mDialogId;
	
	/**
	 * The host is tested as a Fragment first, then as an Activity; anything else throws before any
	 * fragment is added. A Fragment host becomes the target fragment so onAttach can find it
	 * again.
	 */
	public static void show(FragmentManager manager, OkCancelDialogCallbacks dialogCallbacks, int dialogId, int title, int message, int positive, int negative) {
		OkCancelDialog dialog = new OkCancelDialog();
		int caller;
		if (dialogCallbacks instanceof Fragment) {
			caller = CALLER_FRAGMENT;
			dialog.setTargetFragment((Fragment) dialogCallbacks, -35);
		} else if (dialogCallbacks instanceof Activity) {
			caller = CALLER_ACTIVITY;
		} else {
			throw new RuntimeException("Caller should be Activity or Fragment implementing " + OkCancelDialogCallbacks.class);
		}
		
		// Values travel in the arguments Bundle rather than in fields because that Bundle is kept
		// when the system recreates the fragment.
		Bundle args = new Bundle();
		args.putInt(ARG_CALLER, caller);
		args.putInt(ARG_DIALOG_ID, dialogId);
		args.putInt(ARG_TITLE, title);
		args.putInt(ARG_MSG, message);
		args.putInt(ARG_POSITIVE_LABEL, positive);
		args.putInt(ARG_NEGATIVE_LABEL, negative);
		
		dialog.setArguments(args);
		dialog.show(manager, FRG_DIALOG);
	}
	
	public static void show(FragmentManager manager, OkCancelDialogCallbacks dialogCallbacks, int dialogId, int title, int message) {
		show(manager, dialogCallbacks, dialogId, title, message, R.string.lbl_ok, R.string.lbl_cancel);
	}
	
	/**
	 * Passes 0 as the title, which onCreateDialog treats as no title.
	 */
	public static void show(FragmentManager manager, OkCancelDialogCallbacks dialogCallbacks, int dialogId, int message) {
		show(manager, dialogCallbacks, dialogId, 0, message);
	}
	
	/**
	 * Same as the resource overload, except that the message is stored as a String and the labels
	 * are fixed to OK and Cancel.
	 */
	public static void show(FragmentManager manager, OkCancelDialogCallbacks dialogCallbacks, int dialogId, String message) {
		OkCancelDialog dialog = new OkCancelDialog();
		int caller;
		if (dialogCallbacks instanceof Fragment) {
			caller = CALLER_FRAGMENT;
			dialog.setTargetFragment((Fragment) dialogCallbacks, -35);
		} else if (dialogCallbacks instanceof Activity) {
			caller = CALLER_ACTIVITY;
		} else {
			throw new RuntimeException("Caller should be Activity or Fragment implementing " + OkCancelDialogCallbacks.class);
		}
		
		Bundle args = new Bundle();
		args.putInt(ARG_CALLER, caller);
		args.putInt(ARG_DIALOG_ID, dialogId);
		args.putInt(ARG_TITLE, 0);
		args.putString(ARG_MSG, message);
		args.putInt(ARG_POSITIVE_LABEL, R.string.lbl_ok);
		args.putInt(ARG_NEGATIVE_LABEL, R.string.lbl_cancel);
		
		dialog.setArguments(args);
		dialog.show(manager, FRG_DIALOG);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so the callback is in place before any button can be
		// clicked.
		int caller = getArguments().getInt(ARG_CALLER);
		if (caller == CALLER_FRAGMENT) {
			mDialogCallbacks = (OkCancelDialogCallbacks) (getTargetFragment());
		} else {
			mDialogCallbacks = (OkCancelDialogCallbacks) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialogId = getArguments().getInt(ARG_DIALOG_ID);
		mFont = Typeface.createFromAsset(getActivity().getAssets(), "TanseekModernProArabic.ttf");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final Bundle args = getArguments();
		
		// 0 means no title, as passed by the shorter show overloads.
		int titleMessage = args.getInt(ARG_TITLE);
		if (titleMessage != 0) {
			builder.setTitle(titleMessage);
		}
		
		// After the String overload, Bundle.getInt finds a String under this key and returns its
		// default of 0, so the else branch reads the String. For example, show(fm, host, 7,
		// "Delete?") ends with setMessage("Delete?").
		int message = args.getInt(ARG_MSG);
		if (message != 0) {
			builder.setMessage(message);
		} else {
			builder.setMessage(args.getString(ARG_MSG));
		}
		
		
		builder.setPositiveButton(args.getInt(ARG_POSITIVE_LABEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositiveClick(mDialogId);
				
			}
		});
		
		builder.setNegativeButton(args.getInt(ARG_NEGATIVE_LABEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegativeClick(mDialogId);
				
			}
		});
		
		mDialog = builder.create();
		
		// The title, message and button views exist only once the dialog is shown, so the font is
		// applied from the show listener.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				initFonts(mDialog);
			}
		});
		
		return mDialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		}

		// Runs whether or not a host was attached.
		dismiss();
	}
	
	/**
	 * Called when user clicks negative button.
	 */
	protected void onNegativeClick(int dialogId) {
		if (mDialogCallbacks != null) {
			mDialogCallbacks.onNegativeClick(dialogId);
		}

		dismiss();
	}
	
	/**
	 * Looks up the platform's message and title views by name at runtime, and null-checks every
	 * view before setting the font.
	 */
	private void initFonts(AlertDialog dialog) {
		// Message view id: android.R.id.message
		// Title view id: android.R.id.alertTitle
		// Buttons: AlertDialog.BUTTON_POSITIVE
		TextView message = (TextView) dialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		TextView title = (TextView) dialog.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		TextView positiveButton = (TextView) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView negativeButton = (TextView) dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		
		if (message != null) {
			message.setTypeface(mFont);
		}
		
		if (title != null) {
			title.setTypeface(mFont);
		}
		
		if (positiveButton != null) {
			positiveButton.setTypeface(mFont);
		}
		
		if (negativeButton != null) {
			negativeButton.setTypeface(mFont);
		}
	}
}
