/*
 * Entry screen that gets the app ready before handing off to MainActivity or LoginActivity.
 * onResume first checks Play Services. If the data model is already valid it launches at once;
 * otherwise it registers a receiver and starts StartUpService, whose STARTUP_* broadcasts lead to
 * launch, login, or an error toast that finishes the activity. While GCM is not initialized and
 * Play Services are available, it asks through an OkCancelDialog whether to enable push
 * notifications, and the launch waits for the answer. The INTENT_* builders carry a drawer
 * position and optional ids, which handleLaunch forwards to MainActivity.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Cfg;
import com.evvitix.mbc2ndscreenandroid.app.StartUpService;
import com.evvitix.mbc2ndscreenandroid.broadcast.StartupBroadcaster;
import com.evvitix.mbc2ndscreenandroid.gcm.GcmClient;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkCancelDialog;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.IntentUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

public class StartUpActivity extends FragmentActivity implements OkCancelDialog.OkCancelDialogCallbacks {

    private static final String LOG_TAG = LogUtil.makeLogTag(StartUpActivity.class);
    private static final int NOTIFICATION_DIALOG_ID = 1;

    /**
     * Created once per activity instance. onResume registers it only while waiting for the
     * service, and onPause unregisters it, so service broadcasts are handled only between those
     * two calls.
     */
    private BroadcastReceiver mBroadcastReceiver = new Receiver();

    public static Intent INTENT_VIEW(Context c) {
        return INTENT(c, 0);
    }

    public static Intent INTENT_PROGRAM(Context c, String programId) {
        Intent result = INTENT(c, 3);
        result.putExtra("programId", programId);
        return result;
    }

    public static Intent INTENT_FRIENDS_ACTIVITY(Context c, String activityId) {
        Intent result = INTENT(c, 1);
        result.putExtra("activityId", activityId);
        return result;
    }

    /**
     * Shared by the public builders. NEW_TASK lets the intent be started from a context that is
     * not an activity. drawerPosition is 0, 1 or 3 depending on the builder, and handleLaunch
     * reads it back with 0 as the default.
     */
    private static Intent INTENT(Context c, int fragmentId) {
        Intent result = new Intent(c, StartUpActivity.class);

        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.putExtra("drawerPosition", fragmentId);

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_startup);
        ActivityUtil.setActivityOrientation(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleLaunch, which reads extras through getIntent,
        // forwards the newest drawer position and ids.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Old reminders are deleted on every resume, before the start-up checks.
        MbcOperations.Reminder.deleteOld(getContentResolver());

        // When this is false nothing more happens on this resume. Because onActivityResult runs
        // before onResume, the checks run again after the recovery flow returns.
        Boolean servicesAvailable = GcmClient.recoverPlayServices(this);

        if (servicesAvailable) {
            if (AppUtil.getDataModel(this).isValid()) {
                handleLaunch();
            } else {
                // The receiver is registered before the service starts, so a result broadcast sent
                // right away is not missed.
                StartupBroadcaster.register(this, mBroadcastReceiver);
                startService(StartUpService.INTENT(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume; service results arriving after this are not
        // handled until the next onResume registers again.
        StartupBroadcaster.unregister(this, mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
            // play services recovery request
            case GcmClient.REQUEST_CODE_RECOVER_PLAY_SERVICES:
                handlePlayServicesResult(resultCode);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a result string id to what the user sees. Every known id shows a long toast and
     * finishes, and msg_new_app_version also opens the store listing. Any other id, including the
     * 0 the receiver uses when the extra is missing, is only logged and leaves the activity open.
     */
    private void handleError(int errorMessageId) {
        switch (errorMessageId) {
            case R.string.msg_new_api_version:
                showMessageAndFinish(errorMessageId);
                break;
            case R.string.msg_new_app_version:
                showMessageAndFinish(errorMessageId);
                openGooglePlayStore();
                break;
            case R.string.msg_network_issue:
                showMessageAndFinish(errorMessageId);
                break;
            case R.string.msg_service_issue:
                showMessageAndFinish(errorMessageId);
                break;
            default:
                Log.w(LOG_TAG, "skipping error with not supported string resource id");
        }
    }

    private void showMessageAndFinish(int stringResourceId) {
        Toast.makeText(this, stringResourceId, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Tries the store app intent first and falls back to the web intent when no activity handles
     * it; both are built from this app's package name.
     */
    private void openGooglePlayStore() {
        String packageName = getPackageName();
        try {
            Intent intent = IntentUtil.playStoreApp(packageName);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(IntentUtil.playStoreWeb(packageName));
        }
    }

    /**
     * Finishes this screen so that going back from MainActivity does not return here.
     * drawerPosition defaults to 0 and the ids may be null.
     */
    private void handleLaunch() {
        if (checkFirstLaunch()) {
            finish();
            int drawerPosition = getIntent().getIntExtra("drawerPosition", 0);
            String programId = getIntent().getStringExtra("programId");
            String activityId = getIntent().getStringExtra("activityId");
            startActivity(MainActivity.INTENT_VIEW(this, drawerPosition, programId, activityId, null));
        }
    }

    /**
     * Returns false only when GCM is not yet initialized and Play Services are available. In that
     * case the notifications question is shown, and the launch waits for onPositiveClick or
     * onNegativeClick, which call handleLaunch again. Without Play Services, push is disabled and
     * the launch goes ahead.
     */
    private boolean checkFirstLaunch() {
        Boolean result = true;
        Cfg cfg = AppUtil.getCfg(this);

        if (!cfg.isGcmInitialized()) {
            GcmClient gcmClient = AppUtil.getGcmClient(this);
            if (gcmClient.isGooglePlayServicesAvailable()) {
                // A dialog still open, or restored, is not shown a second time.
                if (getSupportFragmentManager().findFragmentByTag(OkCancelDialog.FRG_DIALOG) == null) {
                    OkCancelDialog.show(getSupportFragmentManager(), this, NOTIFICATION_DIALOG_ID, R.string.lbl_notifications, R.string.msg_enable_push_notification, R.string.lbl_yes, R.string.lbl_no);
                }
                result = false;
            } else {
                AppUtil.getGcmClient(this).disablePushNotifications();
            }
        }
        return result;
    }

    /**
     * Like handleLaunch, leaves this screen, but opens LoginActivity instead.
     */
    private void handleLogin() {
        finish();
        startActivity(LoginActivity.INTENT_VIEW(this));
    }

    /**
     * Either answer sets the push preference and then retries handleLaunch. An unknown id belongs
     * to a dialog this activity did not open, and it throws.
     */
    @Override
    public void onPositiveClick(int dialogId) {
        switch (dialogId) {
            case NOTIFICATION_DIALOG_ID:
                AppUtil.getGcmClient(this).enablePushNotifications();
                handleLaunch();
                break;
            default:
                throw new RuntimeException("Dialog callback with unknown dialogId");
        }
    }

    @Override
    public void onNegativeClick(int dialogId) {
        switch (dialogId) {
            case NOTIFICATION_DIALOG_ID:
                AppUtil.getGcmClient(this).disablePushNotifications();
                handleLaunch();
                break;
            default:
                throw new RuntimeException("Dialog callback with unknown dialogId");
        }
    }

    /**
     * Stores whether Play Services recovery should be ignored: false only for RESULT_OK, and true
     * for a cancel or any unexpected code, which is also logged.
     */
    private void handlePlayServicesResult(int resultCode) {
        Cfg cfg = AppUtil.getCfg(this);
        Boolean ignoreGcmRecovery;

        switch (resultCode) {
            case Activity.RESULT_OK:
                ignoreGcmRecovery = false;
                break;
            case Activity.RESULT_CANCELED:
                ignoreGcmRecovery = true;
                break;
            default:
                ignoreGcmRecovery = true;
                Log.w(LOG_TAG, "unexpected result code from recovery of play services.");
        }
        cfg.setGcmIgnoreRecovery(ignoreGcmRecovery);
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            final String action = intent.getAction();

            // Actions are compared as strings, and an unknown action is ignored. For errors the
            // message id comes from "extra.result", with 0 when it is absent, which handleError
            // only logs.
            if ("STARTUP_ERROR".equals(action)) {
                int errorMessageId = intent.getIntExtra("extra.result", 0);
                handleError(errorMessageId);
            } else if ("STARTUP_LAUNCH".equals(action)) {
                handleLaunch();
            } else if ("STARTUP_LOGIN".equals(action)) {
                handleLogin();
            }
        }
    }
}
