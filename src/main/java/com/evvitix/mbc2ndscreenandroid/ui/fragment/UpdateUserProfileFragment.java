/*
 * Edits the signed-in user's profile and sends it to Gigya. onCreateView binds the form and fills
 * it from the shared profile model. The Facebook and Twitter buttons switch which photo URLs the
 * form holds. Save checks the birth date first, then builds a GSObject from the form and calls
 * GigyaManager.setAccountInfo. A weakly held listener gets the result. On success it copies the
 * same form values back into the shared data model and shows a confirmation dialog. On error or
 * cancel it shows a network-issue dialog.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gigya.socialize.GSObject;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.FontableSpinnerArrayAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.CustomDatePicker;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableButton;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableEditText;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;

public class UpdateUserProfileFragment extends Fragment implements OkDialog.OkDialogCallbacks {

    /**
     * Dialog ids handed to OkDialog.show; OkDialog passes them back to onPositiveClick so the
     * callback can tell the success dialog from the error dialog.
     */
    private static final int UPDATE_OK_DIALOG = 1;
    private static final int UPDATE_ERROR_DIALOG = 2;

    private GigyaManager mGigyaMngr;
    private ImageView userPhoto;
    private ImageView twitterButton;
    private ImageView facebookButton;
    private FontableEditText firstName;
    private FontableEditText lastName;
    private FontableEditText bio;
    private ToggleButton gender;
    private CustomDatePicker dateOfBirth;
    private Spinner countriesSpinner;
    /**
     * The photo URL pair is loaded from the stored profile and replaced by a social button. It is
     * read by loadUserPhoto and sent unchanged on save.
     */
    private String mThumbnailURL;
    private String mPhotoURL;
    /**
     * The email has no form field. It is carried from the stored profile into both the request and
     * the updated model.
     */
    private String mEmail;
    private String[] countriesStrings;
    /**
     * The shared profile from the app data model. It may be null, so each use checks it first, and
     * updateUserProfileData creates one when it is missing.
     */
    UserProfileModel mUserProfile;

    public static UpdateUserProfileFragment newInstance() {
        return new UpdateUserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_update_user_profile, container, false);

        userPhoto = (ImageView) view.findViewById(R.id.f_update_user_profile_userImage);

        twitterButton = (ImageView) view.findViewById(R.id.f_update_user_profile_twitterImageView);

        facebookButton = (ImageView) view
                .findViewById(R.id.f_update_user_profile_facebookImageView);

        firstName = (FontableEditText) view.findViewById(R.id.f_update_user_profile_firstName);

        lastName = (FontableEditText) view.findViewById(R.id.f_update_user_profile_lastName);

        bio = (FontableEditText) view.findViewById(R.id.f_update_user_profile_bioEdittext);

        gender = (ToggleButton) view.findViewById(R.id.f_update_user_profile_genderToggleButton);

        dateOfBirth = (CustomDatePicker) view.findViewById(R.id.f_update_user_profile_datePicker);

        countriesSpinner = (Spinner) view
                .findViewById(R.id.f_update_user_profile_countriesSpinner);

        FontableButton saveButton = (FontableButton) view
                .findViewById(R.id.f_update_user_profile_saveButton);

        // The typeface is loaded from an asset font and applied only to the save button; the other
        // fontable views are left as they are.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "TanseekModernProArabic.ttf");
        saveButton.setTypeface(font);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Nothing is sent when the picked birth date is in the future; isDateOfBirthOK
                // shows the toast in that case.
                if (isDateOfBirthOK()) {
                
                    GSObject params = new GSObject();
                    params.put("photoURL", mPhotoURL);
                    params.put("thumbnailURL", mThumbnailURL);
                    params.put("firstName", firstName.getText().toString());
                    params.put("lastName", lastName.getText().toString());
                    // A checked toggle means female. The same mapping is used in
                    // updateUserProfileData and reversed in setUserProfileData.
                    params.put("gender", gender.isChecked() ? "f" : "m");
                    params.put("email", mEmail);
                    // The spinner shows countries_array, but the value sent comes from
                    // countries_array_english at the same position. Both arrays must stay in the
                    // same order: selection 3 sends the fourth English name.
                    params.put(
                        "country",
                        getResources()
                                .getStringArray(
                                        R.array.countries_array_english)[countriesSpinner
                                .getSelectedItemPosition()]);
                    params.put("bio", bio.getText().toString());
                    params.put("birthDay", dateOfBirth.getDayOfMonth());
                    // The picker's month is zero-based while the stored month runs 1 to 12, so
                    // picker month 0 is sent as 1; setUserProfileData subtracts one again.
                    params.put("birthMonth", dateOfBirth.getMonth() + 1);
                    params.put("birthYear", dateOfBirth.getYear());
                    
                    GigyaManager.OnProfileUpdateListener profileUpdateListener = new GigyaManager.OnProfileUpdateListener() {

                        // The reference is weak, so a pending network call does not keep a closed
                        // fragment in memory. Each callback then checks isAdded so getActivity is
                        // not used once the fragment is detached.
                        WeakReference<UpdateUserProfileFragment> mUpdateProfileFragmentRef = new WeakReference<UpdateUserProfileFragment>(
                                UpdateUserProfileFragment.this);

                        @Override
                        public void onSuccess(String retJson) {
                            UpdateUserProfileFragment fragment = mUpdateProfileFragmentRef.get();
                            if (fragment != null && fragment.isAdded()) {
                                // The local model is only updated after the server accepts the
                                // change, so a failed save leaves the stored profile as it was.
                                fragment.updateUserProfileData();
                                OkDialog.show(
                                        fragment.getActivity().getSupportFragmentManager(),
                                        fragment,
                                        UPDATE_OK_DIALOG,
                                        R.string.msg_profile_has_been_updated);
                            }
                        }

                        @Override
                        public void onError() {
                            UpdateUserProfileFragment fragment = mUpdateProfileFragmentRef.get();
                            if (fragment != null && fragment.isAdded()) {
                                OkDialog.show(
                                        fragment.getActivity().getSupportFragmentManager(),
                                        mUpdateProfileFragmentRef.get(),
                                        UPDATE_ERROR_DIALOG,
                                        R.string.msg_network_issue);
                            }
                        }

                        @Override
                        public void onCancel() {
                            UpdateUserProfileFragment fragment = mUpdateProfileFragmentRef.get();
                            if (fragment != null && fragment.isAdded()) {
                                OkDialog.show(
                                        fragment.getActivity().getSupportFragmentManager(),
                                        mUpdateProfileFragmentRef.get(),
                                        UPDATE_ERROR_DIALOG,
                                        R.string.msg_network_issue);
                            }
                        }
                    };

                    // The manager is only read when the button is clicked, by which time
                    // onCreateView has assigned it below.
                    mGigyaMngr.setAccountInfo(
                        profileUpdateListener, params);
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The photo is switched only when a profile exists. The button is clickable only
                // when the user logged in with that network, as set in setUserProfileData.
                if (mUserProfile != null) {
                    mPhotoURL = mUserProfile.getFacebookPhotoURL();
                    mThumbnailURL = mUserProfile.getFacebookThumbnailURL();
                    loadUserPhoto();
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mUserProfile != null) {
                    mPhotoURL = mUserProfile.getTwitterPhotoURL();
                    mThumbnailURL = mUserProfile.getTwitterThumbnailURL();
                    loadUserPhoto();
                }
            }
        });

        // The adapter must be attached before setUserProfileData, because that method selects the
        // stored country by its position in the adapter.
        initCustomFontableSpinner();
        mGigyaMngr = AppUtil.getGigyaManager(getActivity());
        mUserProfile = AppUtil.getDataModel(getActivity()).getUserProfile();
        setUserProfileData();
        return view;
    }

    /**
     * Both dialogs are only acknowledgements, so the confirm click needs no follow-up for either
     * id.
     */
    @Override
    public void onPositiveClick(int dialogId) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft keyboard is hidden through the focused view's window token. When nothing has
        // focus there is no token, and the step is skipped.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    private void initCustomFontableSpinner() {
        countriesStrings = getResources().getStringArray(R.array.countries_array);
        FontableSpinnerArrayAdapter fontableSpinnerArrayAdapter = new FontableSpinnerArrayAdapter(
                getActivity(), R.layout.fontable_spinner_item,
                countriesStrings);
        fontableSpinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countriesSpinner.setAdapter(fontableSpinnerArrayAdapter);
    }
    
    /**
     * Mirrors the request built in the save handler, field for field, and writes the result into
     * the app data model so other screens read the updated profile. A null email is stored as an
     * empty string.
     */
    private void updateUserProfileData() {
        
        if(mUserProfile == null) {
            mUserProfile = new UserProfileModel();
        }
        mUserProfile.setPhotoURL(mPhotoURL);
        mUserProfile.setThumbnailURL(mThumbnailURL);
        mUserProfile.setFirstName(firstName.getText().toString());
        mUserProfile.setLastName(lastName.getText().toString());
        mUserProfile.setGender(gender.isChecked() ? "f" : "m");
        mUserProfile.setEmail(mEmail==null?"":mEmail);
        mUserProfile.setCountry(getResources()
                .getStringArray(
                        R.array.countries_array_english)[countriesSpinner
                .getSelectedItemPosition()]);
        mUserProfile.setBio(bio.getText().toString());
        mUserProfile.setBirthDay(dateOfBirth.getDayOfMonth());
        mUserProfile.setBirthMonth(dateOfBirth.getMonth() + 1);
        mUserProfile.setBirthYear(dateOfBirth.getYear());
        
        AppUtil.getDataModel(getActivity()).setUserProfile(mUserProfile);
    }
    
    /**
     * Fills the form from the stored profile and does nothing when there is none, which leaves the
     * photo URLs and email null. The dates are stored 1 to 12 and go back into the picker
     * zero-based, so a stored month 5 becomes picker month 4.
     */
    private void setUserProfileData() {

        if (mUserProfile != null) {
            mPhotoURL = mUserProfile.getPhotoURL();
            mThumbnailURL = mUserProfile.getThumbnailURL();
            firstName.setText(mUserProfile.getFirstName());
            lastName.setText(mUserProfile.getLastName());
            bio.setText(mUserProfile.getBio());
            gender.setChecked("f".contentEquals(mUserProfile.getGender()));
            dateOfBirth.init(
                mUserProfile.getBirthYear(),
                mUserProfile.getBirthMonth() - 1,
                mUserProfile.getBirthDay(), null);
            // indexOf gives -1 when the stored country is not an entry of the English list.
            countriesSpinner.setSelection(Arrays.asList(getResources().getStringArray(
                R.array.countries_array_english)).indexOf(mUserProfile.getCountry()));
            // Each social button is shown selected and made clickable only for a network the user
            // logged in with, so the photo can only be switched to a linked account.
            twitterButton.setSelected(mUserProfile.isUserLoggedInWithTwitter());
            facebookButton.setSelected(mUserProfile.isUserLoggedInWithFacebook());
            twitterButton.setClickable(mUserProfile.isUserLoggedInWithTwitter());
            facebookButton.setClickable(mUserProfile.isUserLoggedInWithFacebook());
            mEmail = mUserProfile.getEmail();
            loadUserPhoto();
        }
    }

    /**
     * The full photo is preferred and the thumbnail is a fallback. When both are null the image
     * view is left untouched.
     */
    private void loadUserPhoto() {

        if (mPhotoURL != null) {
                ImageUtil.displayAvatar(userPhoto, mPhotoURL);
        } else if (mThumbnailURL != null) {
                ImageUtil.displayAvatar(userPhoto,mThumbnailURL);
        }
    }

    /**
     * Returns true when the picked date is not after the current moment. Otherwise it shows a
     * toast and returns false.
     */
    private boolean isDateOfBirthOK() {
        boolean ok = false;

        Calendar c = Calendar.getInstance();
        // Only year, month and day are replaced, so the current time of day is kept. Picking today
        // gives a moment just before nowDate is created on the next lines, so today passes and
        // tomorrow fails.
        c.set(dateOfBirth.getYear(), dateOfBirth.getMonth(), dateOfBirth.getDayOfMonth());
        java.util.Date d = new java.util.Date();
        d.setTime(c.getTimeInMillis());
        java.util.Date nowDate = new java.util.Date();

        if (d.after(nowDate)) {
            FontableToast.makeText(getActivity(), R.string.msg_date_in_future,
                Toast.LENGTH_SHORT).show();
        }
        else {
            ok = true;
        }

        return ok;
    }
}
