/*
 * Serves as the entry screen. It offers three social-network logins through the shared
 * GigyaManager, plus buttons that open the email sign-in and registration screens. Each social
 * button disables itself before its login starts, and onResume re-enables all three.
 * GigyaLoginListener either saves the user id and success flag in Cfg and moves on to
 * StartUpActivity, or opens GigyaRegistrationActivity when the account still needs registering.
 * Both child screens report back through onActivityResult: RESULT_OK moves on to StartUpActivity,
 * and RESULT_CANCELED re-enables the buttons.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.gigya.socialize.GSResponse;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Cfg;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

import java.lang.ref.WeakReference;

public class LoginActivity extends Activity {

    GigyaManager mGigyaManager;

    private ImageButton mFacebookBtn;
    private ImageButton mTwitterBtn;
    private ImageButton mGoogleBtn;

    /**
     * A single listener, built in onCreate, is shared by all three social logins.
     */
    private GigyaManager.LoginListener mLoginListener;

    /**
     * Registration is started both from GigyaRegisterClicked and from onRegistrationNeeded with
     * this same code, so both paths are handled alike in onActivityResult.
     */
    public static final int REQ_CODE_FOR_REG_ACTIVITY = 1;
    public static final int REQ_CODE_FOR_SIGN_ACTIVITY = 2;


    public static Intent INTENT_VIEW(Context c) {
        Intent i = new Intent(c, LoginActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        ActivityUtil.setActivityOrientation(this);

        mGigyaManager = AppUtil.getGigyaManager(this);
        mLoginListener = new GigyaLoginListener(this);

        mFacebookBtn = (ImageButton) findViewById(R.id.facebook_button);
        mTwitterBtn = (ImageButton) findViewById(R.id.twitter_button);
        mGoogleBtn = (ImageButton) findViewById(R.id.google_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabling on every resume makes a button left disabled by an unfinished login usable
        // again once the user returns to this screen.
        setButtonsEnabled();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result code other than RESULT_OK or RESULT_CANCELED leaves the screen unchanged.
        if (requestCode == REQ_CODE_FOR_REG_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(LoginActivity.this, StartUpActivity.class));
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                setButtonsEnabled();
            }
        }
        if(requestCode == REQ_CODE_FOR_SIGN_ACTIVITY){
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(LoginActivity.this, StartUpActivity.class));
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                setButtonsEnabled();
            }
        }
    }

    private void setButtonsEnabled() {
        mFacebookBtn.setEnabled(true);
        mTwitterBtn.setEnabled(true);
        mGoogleBtn.setEnabled(true);
    }

    public void facebookBtnClicked(View view) {
        // The button is disabled so a second tap cannot start another login. Since onError and
        // onCancel do nothing, it stays disabled until the next onResume or a cancelled child
        // result.
        mFacebookBtn.setEnabled(false);
        mGigyaManager.fbLogin(mLoginListener);
    }

    public void twitterBtnClicked(View view) {
        mTwitterBtn.setEnabled(false);
        mGigyaManager.twLogin(mLoginListener);
    }

    public void googleplusBtnClicked(View view) {
        mGoogleBtn.setEnabled(false);
        mGigyaManager.googleLogin(mLoginListener);
    }

    public void GigyaLoginClicked(View view){
        Intent signInIntent = new Intent(LoginActivity.this, GigyaSignInActivity.class);
        startActivityForResult(signInIntent, REQ_CODE_FOR_SIGN_ACTIVITY);
    }

    public void GigyaRegisterClicked(View view) {
        // A user-started registration passes an empty string and true, whereas
        // onRegistrationNeeded passes the response text and false.
        startActivityForResult(
                GigyaRegistrationActivity.INTENT_VIEW(LoginActivity.this, "", true),
                REQ_CODE_FOR_REG_ACTIVITY);
    }

    /**
     * The class is static and holds only a WeakReference, so a pending login callback does not
     * keep a closed activity alive; callbacks that arrive after it is collected are dropped.
     */
    static class GigyaLoginListener implements GigyaManager.LoginListener {

        WeakReference<LoginActivity> mLoginActivity;

        public GigyaLoginListener(LoginActivity loginActivity) {
            mLoginActivity = new WeakReference<LoginActivity>(loginActivity);
        }

        @Override
        public void onSuccess(String userId) {
            LoginActivity loginActivity = mLoginActivity.get();
            if(loginActivity != null){
                // A null userId leaves any stored id untouched, but the success flag is still set.
                if (userId != null) {
                    Cfg appCfg = AppUtil.getCfg(loginActivity);
                    appCfg.setUserId(userId);
                }
                AppUtil.getCfg(loginActivity).setSuccessLogin(true);
                // finish() only schedules the close, so the startActivity on the next line still
                // runs from this activity's context.
                loginActivity.finish();
                loginActivity.startActivity(new Intent(loginActivity, StartUpActivity.class));
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onRegistrationNeeded(GSResponse accountInfo) {
            LoginActivity loginActivity = mLoginActivity.get();
            if (loginActivity == null) {
                return;
            }
            // The whole response text is passed on as the registration identifier.
            String signUpUID = accountInfo.getResponseText();
            loginActivity.startActivityForResult(GigyaRegistrationActivity.INTENT_VIEW(loginActivity, signUpUID, false),
                    REQ_CODE_FOR_REG_ACTIVITY);
        }
    }

}
