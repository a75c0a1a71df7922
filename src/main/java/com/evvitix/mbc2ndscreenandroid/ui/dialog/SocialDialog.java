/*
 * Shows a dialog that shares a link, posts a comment, replies to a tweet or retweets, depending on
 * an integer type stored in its argument bundle. The static factories fill the bundle, and
 * onCreateView reads it back and wires the provider toggles. adjustLayoutBasedOnSocialActionType
 * then sets the title, the button text and the first provider selection. The share button sends
 * the work to SocialActionService through startService intents and then notifies the host through
 * SocialDialogCallback, which onAttach requires the host activity to implement. For providers the
 * user has not linked, GigyaManager is asked to connect, and its listener later calls
 * addProviderToSelected if the fragment is still added.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.gigya.socialize.GSResponse;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.app.SocialActionService;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableButton;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableEditText;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableTextView;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SocialDialog extends DialogFragment {

	/**
	 * Default tag of dialog
	 */
	public static final String FRG_DIALOG = "DIALOG";

	/**
	 * Type of dialog: 1 - share, 2 - comment, 3 - reply, 4 - retweet
	 */
	private int mSocialDialogType;

	/**
	 * Required in share mode, where the share button throws if it is null. Only the share and
	 * comment factories set it, so reply and retweet shares pass null.
	 */
	private String linkToShare;

	private String imageToShare;

	private String preddefinedText;

	/**
	 * Holds the provider ids "facebook" and "twitter" chosen for posting. It is created in
	 * onCreateView, so addProviderToSelected depends on that method having run.
	 */
	private List<String> mSelectedProviders;

	private String mStreamID;

	private String parentID;

	/**
	 * Sent only with the comment intent, never with a share.
	 */
	private String commentedOn;

	//Twitter fields
	private String twitterUserID;

	/**
	 * A logo's selected state mirrors whether its provider is in mSelectedProviders; the toggle
	 * handlers and addProviderToSelected change both together.
	 */
	private ImageView facebookLogo;

	private ImageView twitterLogo;

	private FontableButton shareButton;

	private FontableEditText editText;

	private FontableTextView dialogTitle;


	/**
	 * Callback for updating activity
	 */
	private SocialDialogCallback mCallback;

	private GigyaManager mGigyaMngr;

	/**
	 * May be null; every login check below tests for null first, and a null profile leaves no
	 * provider selected.
	 */
	private UserProfileModel mUserProfile;

	/**
	 * Initialize dialog fragment and its arguments.
	 *
	 * @return Implementation of dialog fragment.
	 */
	public static SocialDialog newInstance(String predefinedText, String linkToShare, String imageURLToShare) {
		// Share mode (type 1) with prefilled text, link and image URL.
		SocialDialog fragment = new SocialDialog();

		Bundle args = new Bundle();
		args.putString("preddefinedText", predefinedText);
		args.putString("linkToShare", linkToShare);
		args.putString("imageURLToShare", imageURLToShare);
		// The type drives every branch in onStart, the toggles, the share button and the layout
		// setup.
		args.putInt("socialDialogType", 1);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Initialize dialog fragment and its arguments.
	 *
	 * @return Implementation of dialog fragment.
	 */
	public static SocialDialog newInstance(String streamID, String parentID, String linkToShare, String commented_on) {
		// Comment mode (type 2); parentID and commentedOn are passed to the comment intent
		// unchanged.
		SocialDialog fragment = new SocialDialog();
		Bundle args = new Bundle();
		args.putString("streamID", streamID);
		args.putString("parentID", parentID);
		args.putString("linkToShare", linkToShare);
		args.putString("commentedOn", commented_on);
		args.putInt("socialDialogType", 2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Initialize dialog fragment and its arguments.
	 *
	 * @return Implementation of dialog fragment.
	 */
	public static SocialDialog newInstance(String preddefinedText, String twitterUserID, int socialDialogType) {
		// Used for reply (3) and retweet (4), with the type chosen by the caller. No link or image
		// is stored, so both are null when the share intent is built.
		SocialDialog fragment = new SocialDialog();

		Bundle args = new Bundle();
		args.putString("preddefinedText", preddefinedText);
		args.putString("twitterUserID", twitterUserID);
		args.putInt("socialDialogType", socialDialogType);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Initialize dialog fragment and set its arguments.
	 *
	 * @param fm FragmentManager for fragment that called the dialog.
	 */
	public static void showShareDialog(FragmentManager fm, String predefinedText, String linkToShare, String imageURLToShare) {
		// All modes use the same FRG_DIALOG tag with the given manager.
		SocialDialog fragment = newInstance(predefinedText, linkToShare, imageURLToShare);
		fragment.show(fm, FRG_DIALOG);
	}

	public static void showCommentDialog(FragmentManager fm, String streamID, String parentID, String linkToShare, String commented_on) {
		SocialDialog fragment = newInstance(streamID, parentID, linkToShare, commented_on);
		fragment.show(fm, FRG_DIALOG);
	}

	public static void showReplyOrRetweetDialog(FragmentManager fm, String preddefinedText, String twitterUserID, int socialDialogType) {
		SocialDialog fragment = newInstance(preddefinedText, twitterUserID, socialDialogType);
		fragment.show(fm, FRG_DIALOG);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Zero means "no generic screen tracking". Type 2 tracks through the stream-ID overload
		// and leaves it at 0, and an unknown type tracks nothing.
		int trackStringId = 0;
		switch (mSocialDialogType) {
			case 1:
				trackStringId = R.string.analytics_share;
				break;
			case 2:
				TrackingUtils.trackScreen(getActivity(), mStreamID, getString(R.string.analytics_post_comment));
				break;
			case 3:
				trackStringId = R.string.analytics_twitter_reply;
				break;
			case 4:
				trackStringId = R.string.analytics_twitter_retweet;
				break;
		}

		if (trackStringId != 0) {
			TrackingUtils.trackScreen(getActivity(), getString(trackStringId));
		}

		// getDialog() is null when the fragment is not shown as a dialog, so the window dimming is
		// skipped then.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = .8f;
			window.setAttributes(params);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host activity as callback so we can send events to it
			mCallback = (SocialDialogCallback) activity;
		}
		catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException("Activity must implement SocialDialogCallback.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are read here, before any listener or layout code runs. A missing string
		// key gives null, and a missing type gives 0, which matches no case anywhere.
		View view = inflater.inflate(R.layout.f_social_dialog, null);
		linkToShare = getArguments().getString("linkToShare");
		imageToShare = getArguments().getString("imageURLToShare");
		preddefinedText = getArguments().getString("preddefinedText");
		mStreamID = getArguments().getString("streamID");
		parentID = getArguments().getString("parentID");
		commentedOn= getArguments().getString("commentedOn");
		twitterUserID = getArguments().getString("twitterUserID");
		mSocialDialogType = getArguments().getInt("socialDialogType");

		facebookLogo = (ImageView) view.findViewById(R.id.f_social_dialog_facebookLogo);
		twitterLogo = (ImageView) view.findViewById(R.id.f_social_dialog_twitterLogo);
		shareButton = (FontableButton) view.findViewById(R.id.f_social_dialog_shareButton);
		// 17 equals Gravity.CENTER.
		shareButton.setGravity(17);
		editText = (FontableEditText) view.findViewById(R.id.f_social_dialog_editText);

		if (preddefinedText != null) {
			editText.setText(preddefinedText);
		}

		ImageView cancel = (ImageView) view.findViewById(R.id.f_social_dialog_cancel);
		dialogTitle = (FontableTextView) view.findViewById(R.id.f_social_dialog_title);
		// Cancel only notifies the host; the fragment itself does not dismiss here.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallback.onSocialDialogClick();
			}
		});

		mGigyaMngr = AppUtil.getGigyaManager(getActivity());
		mUserProfile = AppUtil.getDataModel(getActivity()).getUserProfile();
		
		mSelectedProviders = new ArrayList<String>();

		// Deselecting in share mode is refused for the last provider: with only facebook selected,
		// size is 1 and nothing changes. In comment mode deselecting is always allowed. Selecting
		// needs an existing Facebook login; otherwise a connection is requested, and the listener
		// selects it on success.
		facebookLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					if (mSocialDialogType == 1) { // If in share mode then at least one provider must remain enabled
						if (mSelectedProviders.size() > 1) {
							mSelectedProviders.remove("facebook");
							v.setSelected(false);
						}
					}
					else if (mSocialDialogType == 2) { // If in comment mode then
						// no provider is required to select
						mSelectedProviders.remove("facebook");
						v.setSelected(false);
					}
				}
				else {
					if (mUserProfile != null && mUserProfile.isUserLoggedInWithFacebook()) {
						mSelectedProviders.add("facebook");
						v.setSelected(true);
					}
					else {
						mGigyaMngr.addConnection(new AddConnectionListener(SocialDialog.this, "facebook"), "facebook");
					}
				}
			}
		});

		// Same rules as the Facebook toggle, applied to twitter.
		twitterLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					if (mSocialDialogType == 1) { // If in share mode then at least one provider must remain enabled
						if (mSelectedProviders.size() > 1) {
							mSelectedProviders.remove("twitter");
							v.setSelected(false);
						}
					}
					else if (mSocialDialogType == 2) { // If in comment mode then
						// no provider is required to select
						mSelectedProviders.remove("twitter");
						v.setSelected(false);
					}
				}
				else {
					if (mUserProfile != null && mUserProfile.isUserLoggedInWithTwitter()) {
						mSelectedProviders.add("twitter");
						v.setSelected(true);
					}
					else {
						mGigyaMngr.addConnection(new AddConnectionListener(SocialDialog.this, "twitter"), "twitter");
					}
				}
			}
		});

		// Type 1 needs at least one provider. Type 2 always posts the comment and also shares when
		// providers are selected. Types 3 and 4 prefix the text, so user id "abc" with text "hi"
		// becomes "@abc hi". Retweet uses the original predefined text, not the edited field. An
		// early return skips the callback, and null required values throw.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mSocialDialogType) {
					case 1:

						if (mSelectedProviders.isEmpty()) {
							FontableToast.makeText(getActivity(), R.string.msg_select_some_social_networks_first, Toast.LENGTH_SHORT).show();
							return;
						}

						if (linkToShare == null) {
							throw new InvalidParameterException("Link to share must not be null");
						}

						getActivity().startService(SocialActionService.INTENT_SHARE(getActivity(), linkToShare,
								imageToShare, editText.getText().toString(), buildEnabledProvidersJSONparam()));
						break;

					case 2:

						if (mStreamID == null) {
							throw new InvalidParameterException("Stream ID must not be null");

						}
						getActivity().startService(SocialActionService.INTENT_COMMENT(getActivity(), mStreamID, parentID, commentedOn, editText.getText().toString()));
						if (!mSelectedProviders.isEmpty()) {
							getActivity().startService(SocialActionService.INTENT_SHARE(getActivity(), linkToShare,
									imageToShare, editText.getText().toString(), buildEnabledProvidersJSONparam()));
						}
						break;

						//Share button clicked in reply to a comment
					case 3:
						if (mSelectedProviders.isEmpty()) {
							return;
						}
						if (twitterUserID == null) {
							throw new InvalidParameterException("Twitter user ID must not be null");
						}
						getActivity().startService(SocialActionService.INTENT_SHARE(getActivity(), linkToShare,
								imageToShare, "@" + twitterUserID + " " + editText.getText().toString(), buildEnabledProvidersJSONparam()));
						break;
					case 4 : //Share button clicked in retweet a comment
						if (mSelectedProviders.isEmpty()) {
							return;
						}
						if (twitterUserID == null) {
							throw new InvalidParameterException("Twitter user ID must not be null");
						}
						getActivity().startService(SocialActionService.INTENT_SHARE(getActivity(), linkToShare,
								imageToShare, "@" + twitterUserID + " " + preddefinedText, buildEnabledProvidersJSONparam()));
						break;
				}
				// Reached after any branch that did not return, including an unknown type.
				mCallback.onSocialDialogClick();
			}
		});

		// Must run after the views and mSelectedProviders are set, because it selects logos and
		// adds providers.
		adjustLayoutBasedOnSocialActionType(mSocialDialogType);

		return view;
	}

	/**
	 * Joins the selected providers into a comma-separated list.
	 */
	private String buildEnabledProvidersJSONparam() {
		// Each later provider is prepended, so [facebook, twitter] yields "twitter,facebook". An
		// empty list yields an empty string, which case 2 avoids by sending no share.
		String enabledProviders = "";
		for (String temp : mSelectedProviders) {
			if (enabledProviders.isEmpty()) {
				enabledProviders = temp;
			}
			else {
				enabledProviders = temp + "," + enabledProviders;
			}
		}
		return enabledProviders;
	}

	/**
	 * Share mode preselects every provider the user is logged into. Comment mode starts with none.
	 * Reply and retweet use only twitter, requesting a connection if it is not linked. If the
	 * profile is null, reply and retweet select nothing, so the share button returns without
	 * acting.
	 */
	private void adjustLayoutBasedOnSocialActionType(int socialDialogType) {
		switch (socialDialogType) {
			case 1: //Show share dialog
				if (mUserProfile != null && mUserProfile.isUserLoggedInWithFacebook()) {
					facebookLogo.setSelected(true);
					mSelectedProviders.add("facebook");
				}

				if (mUserProfile != null && mUserProfile.isUserLoggedInWithTwitter()) {
					twitterLogo.setSelected(true);
					mSelectedProviders.add("twitter");
				}
				break;

			case 2: //Show comment dialog; facebook and twitter should not be selected in this case
				shareButton.setText(R.string.lbl_add);
				dialogTitle.setText(R.string.lbl_add_comment);
				facebookLogo.setSelected(false);
				twitterLogo.setSelected(false);
				break;

			case 3: //Show reply dialog; facebook and twitter should not be visible in this case
				shareButton.setText(R.string.lbl_add);
				dialogTitle.setText(R.string.lbl_reply);
				facebookLogo.setVisibility(View.GONE);
				twitterLogo.setVisibility(View.GONE);
				if (mUserProfile != null) {
					if (mUserProfile.isUserLoggedInWithTwitter()) {
						mSelectedProviders.add("twitter");
					} else {
						// The listener adds twitter once the connection succeeds; until then the
						// share button does nothing.
						mGigyaMngr.addConnection(new AddConnectionListener(SocialDialog.this, "twitter"), "twitter");
					}
				}

				break;
			case 4 : //Show retweet dialog; facebook and twitter should not be visible in this case
				shareButton.setText(R.string.lbl_add);
				dialogTitle.setText(R.string.lbl_re_tweet_btn);
				facebookLogo.setVisibility(View.GONE);
				twitterLogo.setVisibility(View.GONE);
				if (mUserProfile != null) {
					if (mUserProfile.isUserLoggedInWithTwitter()) {
						mSelectedProviders.add("twitter");
					} else {
						mGigyaMngr.addConnection(new AddConnectionListener(SocialDialog.this, "twitter"), "twitter");
					}
				}
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestFeature must happen before the window content is set, which happens only later
		// when the view is attached.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * Called by AddConnectionListener after a successful connection. Any id other than "facebook"
	 * marks the twitter logo.
	 */
	public void addProviderToSelected(String providerID) {
		mSelectedProviders.add(providerID);
		if ("facebook".equals(providerID)) {
			facebookLogo.setSelected(true);
		}
		else {
			twitterLogo.setSelected(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The host is notified on every destruction, including after cancel or share have already
		// notified it.
		mCallback.onSocialDialogClick();
	}

	/**
	 * Callback interface for activity to show updated content after code execution from dialog is finished.
	 */
	public interface SocialDialogCallback {
		/**
		 * Called when the dialog is cancelled, its action is done or it is destroyed.
		 */
		public void onSocialDialogClick();
	}

	/**
	 * Static, holding only a weak reference, so a pending connection does not keep the fragment
	 * alive. Results that arrive after the fragment is gone or detached are dropped.
	 */
	private static class AddConnectionListener implements GigyaManager.LoginListener {

		WeakReference<SocialDialog> mDialog;

		String mProviderID;

		public AddConnectionListener(SocialDialog dialog, String providerID) {
			mDialog = new WeakReference<SocialDialog>(dialog);
			this.mProviderID = providerID;
		}

		@Override
		public void onSuccess(String userId) {
			// Null once the fragment has been collected; isAdded guards against a detached
			// fragment whose views no longer apply.
			SocialDialog dialog = mDialog.get();
			// Check if fragment does not exist anymore
			if (dialog != null && dialog.isAdded()) {
				dialog.addProviderToSelected(mProviderID);
			}
		}

		@Override
		public void onRegistrationNeeded(GSResponse accountInfo) {

		}

		@Override
		public void onError() {
			SocialDialog dialog = mDialog.get();
			// Check if fragment does not exist anymore
			if (dialog != null && dialog.isAdded()) {
				// The toast is shown only while the fragment is still attached to its activity.
				FontableToast.makeText(dialog.getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {

		}
	}
}
