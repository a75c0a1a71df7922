/*
 * Collects a user's registration details on a form and registers them with the Gigya service, in
 * one of two modes chosen by a boolean intent extra. In Gigya mode a password section is shown and
 * the account is created from email and password after initRegistration succeeds; otherwise the
 * form completes a social-network account with the registration token held by GigyaManager.
 * Optional JSON in the intent, parsed with Gson, pre-fills the form. Each path first runs
 * validateFormFields, which also copies the form into the app's user profile, then builds profile
 * and data JSON, and the activity ends with RESULT_OK or RESULT_CANCELED for its caller.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.google.gson.Gson;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileReg;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.MbcDataUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaRegistrationActivity extends ActionBarActivity implements OkDialog.OkDialogCallbacks {

  /**
   * Both extras are written by INTENT_VIEW and read once in onCreate.
   */
  private static final String EXTRA_REG_DATA = "REG_DATA";
  private static final String EXTRA_GIGYA_REG_FLAG = "GIGYA_REG_FLAG";

  private GigyaManager mGigyaManager;
  /**
   * Drives the whole flow: whether the password fields are bound, which checks validateFormFields
   * runs, whether email goes into the profile JSON, and which branch registerButtonClicked takes.
   */
  private boolean mGigyaRegistration = false;

  /**
   * Holds the pre-filled profile when one is given; updateUserProfileData reuses this object or
   * creates one, so model fields the form does not cover keep their pre-filled values.
   */
  private UserProfileModel mUserProfile = null;

  private EditText mEditTextFirstName;
  private EditText mEditTextLastName;
  private EditText mEditTextEmail;
  /**
   * The two password fields are bound only in Gigya mode and stay null otherwise, so only code
   * under the mGigyaRegistration flag reads them.
   */
  private EditText mEditTextPassword;
  private EditText mEditTextPasswordRetype;
  private RadioButton mRadioMale;
  private RadioButton mRadioFemale;
  private Spinner mSpinnerCountry;
  private DatePicker mDatePickerDoB;
  private CheckBox mCheckBoxTerms;
  private CheckBox mCheckBoxNewsletter;
  private CheckBox mCheckBoxPromotions;
  private Button mRegisterButton;
  /**
   * Dialog ids passed to OkDialog and handed back in onPositiveClick; only UPDATE_OK_DIALOG leads
   * to an action there.
   */
  private static final int UPDATE_OK_DIALOG = 1;

  private static final int UPDATE_ERROR_DIALOG = 2;

  private GigyaManager.InitRegListener mInitRegListener;

  /**
   * Pass null or an empty regData for a blank form; gigyaRegistration true selects the
   * email-and-password flow.
   */
  public static Intent INTENT_VIEW(Context ctx, String regData, boolean gigyaRegistration) {
    Intent intent = new Intent(ctx, GigyaRegistrationActivity.class);
    intent.putExtra(EXTRA_REG_DATA, regData);
    intent.putExtra(EXTRA_GIGYA_REG_FLAG, gigyaRegistration);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_gigya_reg);
    ActivityUtil.setActivityOrientation(this);

    // get data passed with intent
    Intent intent = getIntent();
    String data = intent.getStringExtra(EXTRA_REG_DATA);

    mGigyaRegistration = intent.getBooleanExtra(EXTRA_GIGYA_REG_FLAG, false);

    // when there is data passed from social account need to fill known fields
    UserProfileReg userProfileReg = null;

    // Missing or empty data leaves userProfileReg null and the form as laid out; malformed JSON
    // makes Gson throw here.
    if (data != null && !data.isEmpty()) {
      Gson gson = new Gson();
      userProfileReg = gson.fromJson(data, UserProfileReg.class);
    }

    mEditTextFirstName = (EditText) findViewById(R.id.reg_first_name);
    mEditTextLastName = (EditText) findViewById(R.id.reg_last_name);
    mEditTextEmail = (EditText) findViewById(R.id.reg_email);
    mRadioMale = (RadioButton) findViewById(R.id.reg_radio_male);
    mRadioFemale = (RadioButton) findViewById(R.id.reg_radio_female);

    mSpinnerCountry = (Spinner) findViewById(R.id.reg_country);
    mDatePickerDoB = (DatePicker) findViewById(R.id.reg_dob);
    mCheckBoxTerms = (CheckBox) findViewById(R.id.reg_terms);
    mCheckBoxNewsletter = (CheckBox) findViewById(R.id.reg_newsletter);
    mCheckBoxPromotions = (CheckBox) findViewById(R.id.reg_promotions);
    mRegisterButton = (Button) findViewById(R.id.reg_register_btn);

    // Only in this mode is the password layout made visible and its fields looked up.
    if (mGigyaRegistration) {
      LinearLayout pwdLayout = (LinearLayout) findViewById(R.id.reg_pwd_layout);
      pwdLayout.setVisibility(View.VISIBLE);
      mEditTextPassword = (EditText) findViewById(R.id.reg_pwd);
      mEditTextPasswordRetype = (EditText) findViewById(R.id.reg_pwd_retype);
    }

    if (userProfileReg != null) {
      fillForm(userProfileReg);
    }

    mGigyaManager = AppUtil.getGigyaManager(this);
  }

  @Override
  public void onPositiveClick(int dialogId) {
    // Confirming the error dialog does nothing here, so the form stays open for another try;
    // confirming the pending-verification dialog ends with RESULT_OK.
    if (dialogId == UPDATE_OK_DIALOG) {
      finishActivityWithOK();
    }
  }

  private void finishActivityWithOK() {
    setResult(Activity.RESULT_OK);
    finish();
  }

  private void finishActivityWithCancel() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Method that fills the form with known data
   * 
   * @param data
   */
  private void fillForm(UserProfileReg data) {
    // The form is filled only when the parsed data contains a profile; without one mUserProfile
    // stays null and the form keeps its layout defaults.
    mUserProfile = data.getProfile();
    if (mUserProfile != null) {
      mEditTextFirstName.setText(mUserProfile.getFirstName());
      mEditTextLastName.setText(mUserProfile.getLastName());
      mEditTextEmail.setText(mUserProfile.getEmail());
      // Any gender other than exactly "m", including null, selects female.
      if (mUserProfile.getGender() != null && mUserProfile.getGender().equals("m")) {
        mRadioMale.setChecked(true);
      } else {
        mRadioFemale.setChecked(true);
      }
      if (mUserProfile.getCountry() != null && !mUserProfile.getCountry().isEmpty()) {
        // Matches the stored country against the displayed countries array by index, which
        // requires that array to line up with the spinner items; with no match the spinner keeps
        // its current selection, and with several matches the last one wins.
        for (int i = 0; i < mSpinnerCountry.getCount(); i++) {
          String country = getResources().getStringArray(R.array.countries_array)[i];
          if (mUserProfile.getCountry().equals(country)) {
            mSpinnerCountry.setSelection(i);
          }
        }
      } else {
        mSpinnerCountry.setSelection(0);
      }

      // The model stores months 1 to 12 while DatePicker uses 0 to 11, hence the minus one; a
      // stored 1 becomes picker month 0. No change listener is attached.
      mDatePickerDoB.init(mUserProfile.getBirthYear(), mUserProfile.getBirthMonth() - 1,
          mUserProfile.getBirthDay(), null);

      // These defaults apply only when profile data was given: terms start unchecked with the
      // register button disabled, so the user must tick terms first, while newsletter and
      // promotions start opted in.
      mCheckBoxTerms.setChecked(false);
      mCheckBoxNewsletter.setChecked(true);
      mCheckBoxPromotions.setChecked(true);
      mRegisterButton.setEnabled(false);
    }
  }

  /**
   * Keeps the register button enabled exactly while the terms box is checked; validateFormFields
   * still checks terms on its own, so the button state is not the only guard.
   */
  public void TermsCheckBoxClicked(View view) {
    if (mCheckBoxTerms.isChecked()) {
      mRegisterButton.setEnabled(true);
    } else {
      mRegisterButton.setEnabled(false);
    }
  }

  /**
   * Returns whether the string is null, empty or contains only whitespace
   * 
   * @param string String to be checked
   * @return <code>true</code> if blank, <code>false</code> otherwise
   */
  public static boolean isBlank(String string) {
    if (string == null || string.length() == 0) {
      return true;
    }
    // Walks char indices and tests the code point at each; for example " a" returns false at index
    // 1, while "   " reaches the end and returns true.
    int l = string.length();
    for (int i = 0; i < l; i++) {
      if (!Character.isWhitespace(string.codePointAt(i))) {
        return false;
      }
    }
    return true;
  }

  public void registerButtonClicked(View view) {
    // For a Gigya account, initRegistration runs first and the account is registered only on its
    // success. A social account is completed with the reg token of its login instead.
    if (mGigyaRegistration) {
      // Validation runs only inside registerGigyaAcount, so in Gigya mode initRegistration is
      // called first and form errors are reported only after it succeeds.
      mInitRegListener = new GigyaManager.InitRegListener() {

        @Override
        public void onSuccess() {
          registerGigyaAcount();
        }

        @Override
        public void onError(String errorMsg) {
          showErrorDialog();
        }
      };
      mGigyaManager.initRegistration(mInitRegListener);
    } else {
      setAccountInfo();
    }
  }

  /************************************************************************
   * Dialogs
   ************************************************************************/

  /**
   * Shows dialog telling that registration succeeded and verification is pending
   */
  private void showPendingVerificationDialog() {
    OkDialog.show(getSupportFragmentManager(), this, UPDATE_OK_DIALOG,
        R.string.msg_registration_succeed);
  }

  /**
   * Generic dialog shown when registration fails
   */
  private void showErrorDialog() {
    OkDialog.show(getSupportFragmentManager(), this, UPDATE_ERROR_DIALOG,
        R.string.msg_registration_error);
  }

  /********************************************************
   * Gigya register
   *************************************************************/
  /**
   * Registers a new Gigya account with the data from the form
   */
  private void registerGigyaAcount() {
    // Nothing is sent when validation fails; its toast says why and the form stays open.
    if (validateFormFields()) {
      JSONObject profileData = getProfileJsonFromFields();
      JSONObject dataData = getDataJsonFromFields();

      GSObject params = new GSObject();
      params.put("email", mEditTextEmail.getText().toString());
      params.put("password", mEditTextPassword.getText().toString());
      params.put("regToken", AppUtil.getGigyaManager(this).getRegToken());
      params.put("profile", profileData.toString());
      params.put("data", dataData.toString());
      // Asks the service to finalize in the same call, so success finishes with RESULT_OK at once,
      // with no separate finalize step as in the social flow.
      params.put("finalizeRegistration", true);

      GigyaManager.FinalizeRegListener finalizeListener = new GigyaManager.FinalizeRegListener() {

        @Override
        public void onSuccess() {
          finishActivityWithOK();
        }

        // Pending verification still counts as success for the caller, because the dialog's OK
        // button leads to finishActivityWithOK.
        @Override
        public void onPendingVerificationError() {
          showPendingVerificationDialog();

        }

        @Override
        public void onError(String errorMsg) {
          showErrorDialog();
        }
      };
      mGigyaManager.register(params, finalizeListener);
    }
  }

  /********************************************************
   * Social network account registration
   *************************************************************/
  /**
   * Verification and registration of social network account
   */
  private void setAccountInfo() {
    // The social flow runs in two steps: setAccountInfoReg sends the form data and only its
    // success calls finalizeRegistration; every failure in either step ends with RESULT_CANCELED.
    if (validateFormFields()) {
      JSONObject profileData = getProfileJsonFromFields();
      JSONObject dataData = getDataJsonFromFields();

      GSObject params = new GSObject();
      params.put("regToken", AppUtil.getGigyaManager(this).getRegToken());
      params.put("profile", profileData.toString());
      params.put("data", dataData.toString());


      GigyaManager.AccountInfoListener listener = new GigyaManager.AccountInfoListener() {

        @Override
        public void onSuccess() {
          GigyaManager.FinalizeRegListener finalizeListener = new GigyaManager.FinalizeRegListener() {

            @Override
            public void onSuccess() {
              finishActivityWithOK();
            }

            @Override
            public void onPendingVerificationError() {
              // Unlike the Gigya flow, pending verification here cancels the activity without a
              // dialog.
              finishActivityWithCancel();
            }

            @Override
            public void onError(String errorMsg) {
              finishActivityWithCancel();
            }
          };

          mGigyaManager.finalizeRegistration(finalizeListener);

        }

        @Override
        public void onError(int errorCode) {
          // A login that already exists gets its own message and every other code gets the generic
          // registration error; the toast is shown before finishing and stays on screen after the
          // activity closes.
          switch (errorCode) {
            case GigyaManager.ERROR_CODE_LOGIN_ALREADY_EXIST:
              showToast(R.string.msg_email_already_exists);
              break;

            default:
              showToast(R.string.msg_registration_error);
              break;
          }
          finishActivityWithCancel();
        }
      };

      mGigyaManager.setAccountInfoReg(listener, params);
    }
  }

  /**
   * Method that gets JSON profile data
   * 
   * @return JSON object
   */
  private JSONObject getProfileJsonFromFields() {
    JSONObject object;
    try {
      object = new JSONObject();
      object.put("firstName", mEditTextFirstName.getText().toString());
      object.put("lastName", mEditTextLastName.getText().toString());
      // Gender is sent as "m" or "f" only; with neither radio checked it is "f".
      if (mRadioMale.isChecked()) {
        object.put("gender", "m");
      } else {
        object.put("gender", "f");
      }
      // The value sent comes from the English countries array at the spinner's position, so that
      // array must be in the same order as the spinner items.
      object.put("country", getResources()
          .getStringArray(R.array.countries_array_english)[mSpinnerCountry.getSelectedItemPosition()]);
      object.put("birthDay", mDatePickerDoB.getDayOfMonth());
      // Turns DatePicker's zero-based month into 1 to 12, the same conversion used in fillForm and
      // updateUserProfileData.
      object.put("birthMonth", mDatePickerDoB.getMonth() + 1);
      object.put("birthYear", mDatePickerDoB.getYear());
      // In Gigya mode email goes as a top-level parameter in registerGigyaAcount, so it is added
      // to the profile only for social accounts.
      if (!mGigyaRegistration) {
        object.put("email", mEditTextEmail.getText().toString());
      }

    } catch (JSONException e) {
      // On a JSON error the method returns null instead of a partial object.
      object = null;
    }
    return object;
  }

  /**
   * Method that gets JSON data values
   * 
   * @return JSON object
   */
  private JSONObject getDataJsonFromFields() {
    JSONObject json;
    try {
      json = new JSONObject();
      // Besides building the JSON, each branch saves the same choice in the app config, so calling
      // this method changes local settings even if the later request fails.
      if (mCheckBoxTerms.isChecked()) {
        json.put("terms", true);
        AppUtil.getCfg(this).setTermsAndConditionsSettings(true);
      } else {
        json.put("terms", false);
        AppUtil.getCfg(this).setTermsAndConditionsSettings(false);
      }
      if (mCheckBoxNewsletter.isChecked()) {
        json.put("newsletters", true);
        AppUtil.getCfg(this).setNewsletterSettings(true);
      } else {
        json.put("newsletters", false);
        AppUtil.getCfg(this).setNewsletterSettings(false);
      }
      if (mCheckBoxPromotions.isChecked()) {
        json.put("promotion", true);
        AppUtil.getCfg(this).setPromotionSettings(true);
      } else {
        json.put("promotion", false);
        AppUtil.getCfg(this).setPromotionSettings(false);
      }
    } catch (JSONException e) {
      json = null;
    }
    return json;
  }

  /**
   * Method that checks whether all fields are properly filled
   * 
   * @return <code>true</code> if fields are properly filled, <code>false</code> otherwise.
   */
  private boolean validateFormFields() {
    // Checks run in a fixed order and stop at the first failure, which gets its own toast; an
    // empty last name together with a bad email reports only the last name. Returns true only
    // after every check passes, and then also writes the form into the app's user profile.
    boolean valid = false;
    if (isBlank(mEditTextFirstName.getText().toString())) {
      showToast(R.string.msg_first_name_missing);
    } else if (isBlank(mEditTextLastName.getText().toString())) {
      showToast(R.string.msg_last_name_missing);
    } else if (isBlank(mEditTextEmail.getText().toString())) {
      showToast(R.string.msg_email_missing);
    } else if (!MbcDataUtil.isEmailValid(mEditTextEmail.getText().toString())) {
      showToast(R.string.msg_email_not_valid);
    } else {
      if (mGigyaRegistration) {
        // Mismatch is tested before blankness and length; "abc12" typed twice passes equality and
        // blank tests but fails the minimum length of 6.
        if (!mEditTextPassword.getText().toString().equals(mEditTextPasswordRetype.getText().toString())) {
          showToast(R.string.msg_password_different);
          return valid;
        } else if (isBlank(mEditTextPassword.getText().toString())) {
          showToast(R.string.msg_password_blank);
          return valid;
        } else if (isBlank(mEditTextPasswordRetype.getText().toString())) {
          showToast(R.string.msg_password_blank);
          return valid;
        } else if (mEditTextPassword.getText().length() < 6
            || mEditTextPasswordRetype.getText().length() < 6) {
          showToast(R.string.msg_password_length);
          return valid;
        }
      }

      // Calendar.MONTH and DatePicker.getMonth are both zero-based, so they compare without
      // conversion; a birth date equal to today passes and any later day fails.
      Calendar calendar = Calendar.getInstance();
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      // check if birth date is earlier of today
      if ((mDatePickerDoB.getYear() > year)
          || (mDatePickerDoB.getYear() == year && mDatePickerDoB.getMonth() > month)
          || (mDatePickerDoB.getYear() == year && mDatePickerDoB.getMonth() == month
              && mDatePickerDoB.getDayOfMonth() > day)) {
        showToast(R.string.msg_invalid_date);
      } else if (!mCheckBoxTerms.isChecked()) {
        showToast(R.string.msg_need_to_accept_terms);
      } else {
        // Runs only on success, so the shared profile never receives a form that failed
        // validation.
        updateUserProfileData();
        valid = true;
      }
    }
    return valid;
  }

  /**
   * Update user
   */
  private void updateUserProfileData() {
    if (mUserProfile == null) {
      mUserProfile = new UserProfileModel();
    }
    mUserProfile.setFirstName(mEditTextFirstName.getText().toString());
    mUserProfile.setLastName(mEditTextLastName.getText().toString());
    mUserProfile.setEmail(mEditTextEmail.getText().toString());
    if (mRadioMale.isChecked()) {
      mUserProfile.setGender("m");
    } else {
      mUserProfile.setGender("f");
    }
    mUserProfile.setCountry(getResources()
        .getStringArray(R.array.countries_array_english)[mSpinnerCountry.getSelectedItemPosition()]);
    mUserProfile.setBirthYear(mDatePickerDoB.getYear());
    mUserProfile.setBirthMonth(mDatePickerDoB.getMonth() + 1);
    mUserProfile.setBirthDay(mDatePickerDoB.getDayOfMonth());
    // Stores the profile in the app data model before any server call, so it is set even if
    // registration later fails.
    AppUtil.getDataModel(this).setUserProfile(mUserProfile);
  }

  @Override
  public void onBackPressed() {
    // Back always ends with RESULT_CANCELED so the caller can tell the form was abandoned; finish
    // does the closing without calling super.
    finishActivityWithCancel();
  }

  private void showToast(int stringID) {
    Toast toast = FontableToast.makeText(this, stringID, Toast.LENGTH_SHORT);
    // Centers the toast on screen instead of the default bottom position.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
}
