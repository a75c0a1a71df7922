/*
 * Collects an email and password, hands them to the shared GigyaManager for an asynchronous
 * sign-in, and reports the outcome to whichever activity started it. onCreate must run before any
 * click, because it binds the input fields, progress bar and manager that SignInClick uses. The
 * listener built in SignInClick either records a successful login in Cfg and finishes with
 * RESULT_OK, or hides the spinner and shows the error text so the user can try again. Pressing
 * back finishes with RESULT_CANCELED, which LoginActivity treats as the cue to re-enable its login
 * buttons.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Cfg;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.IntentUtil;

/**
 * This is an activity for signing into the application.
 *
 */
public class GigyaSignInActivity extends Activity{

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;

    private GigyaManager mGigyaManager;

    private ProgressBar mProgressBar;

    /**
     * Holds this activity so the anonymous listener can build its Toast without qualifying the
     * outer instance.
     */
    private Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gigya_signin);
        ActivityUtil.setActivityOrientation(this);
        mContext = this;
        mEditTextEmail = (EditText) findViewById(R.id.sign_in_email);
        mEditTextPassword = (EditText) findViewById(R.id.sign_in_password);
        mGigyaManager = AppUtil.getGigyaManager(this);
        mProgressBar = (ProgressBar) findViewById(R.id.a_gigya_signin_progressBar);
    }

    /**
     * Sends the current field text as is, with no check for empty input, then shows the spinner;
     * the listener hides it again on either outcome.
     */
    public void SignInClick(View view){
        GigyaManager.SignInListener listener = new GigyaManager.SignInListener() {
            @Override
            public void onSuccess() {
                // The result has to be set before finish so the caller's onActivityResult receives
                // RESULT_OK.
                GigyaSignInActivity.this.setResult(RESULT_OK);
                mProgressBar.setVisibility(View.GONE);
                Cfg cfg = AppUtil.getCfg(GigyaSignInActivity.this);
                cfg.setSuccessLogin(true);
                GigyaSignInActivity.this.finish();
            }

            @Override
            public void onError(String errorMsg) {
                mProgressBar.setVisibility(View.GONE);
                // The activity stays open after an error, so the user can correct the fields and
                // tap again.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
        mGigyaManager.gigyaSignIn(mEditTextEmail.getText().toString(),
                mEditTextPassword.getText().toString(), listener);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // Makes the cancel result explicit; LoginActivity re-enables its buttons only on
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void ForgotAccountClick(View view){
        // Opens the forgot-password address from the URL provider in whatever activity handles the
        // intent that IntentUtil builds.
        startActivity(IntentUtil.openURL(AppUtil.getUrlProvider(this).getForgotPasswordUrl()));
    }
}
