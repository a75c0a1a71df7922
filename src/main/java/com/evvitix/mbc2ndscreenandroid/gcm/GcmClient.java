/*
 * Registers and unregisters the device for Google Cloud Messaging push notifications and reports
 * the registration to the app backend, driven by flags kept in `AppUtil.getCfg`.
 * `checkRegistration`, `enablePushNotifications` and `disablePushNotifications` update or read the
 * enabled flag and then call `register` or `unRegister`. Each of those checks the stored
 * registration id, the user id and Play Services availability before it starts a background task.
 * The registration task gets an id from GCM, sends it to the backend up to five times, and stores
 * it only if the backend succeeds. `recoverPlayServices` is a static helper an activity calls to
 * show the Play Services error dialog.
 */
package com.evvitix.mbc2ndscreenandroid.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.io.IOException;

public class GcmClient {

    private static final String LOG_TAG = LogUtil.makeLogTag(GcmClient.class);
    private static final boolean IS_DEBUG = false;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code handed to the Play Services error dialog, so the calling activity can recognise
     * the result of the recovery flow in its activity-result callback.
     */
    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 9000;

    private final Context mCtx;



    public GcmClient(Context context) {
        super();
        mCtx = context;

    }
    /**
     * Returns false only when Play Services reports a user-recoverable error, recovery is not
     * switched off in config, and an activity is given; only then is the dialog shown. Success,
     * unsupported devices and ignored recovery all return true, so true means "carry on", not
     * "available".
     */
    public static boolean recoverPlayServices(Activity activity){
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean ok = true;

        if (result != ConnectionResult.SUCCESS && !AppUtil.getCfg(activity).getGcmIgnoreRecovery()) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(result)) {

                Log.i(LOG_TAG, "Play Service - This device is not supported.");

            }else {
                if(activity!=null){
                    ok = false;
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, activity,
                            REQUEST_CODE_RECOVER_PLAY_SERVICES);
                    dialog.show();
                }


            }
        }
        return ok;

    }
    /**
     * Uses the context from construction; any result other than SUCCESS, including a recoverable
     * one, counts as unavailable.
     */
    public boolean isGooglePlayServicesAvailable(){

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCtx);
        if(result == ConnectionResult.SUCCESS){
            return true;
        }
        return false;
    }
    /**
     * Brings registration in line with the stored enabled flag. When the flag is off, it
     * unregisters only if config reports GCM as initialised.
     */
    public void checkRegistration(){
        if(AppUtil.getCfg(mCtx).isGcmEnabled()){
            register();
        }else{
            //when gcm is disabled, unregistering is only done
            //if gcm has been initialized
            if(AppUtil.getCfg(mCtx).isGcmInitialized()){
                unRegister();
            }
        }
    }

    public void enablePushNotifications(){
        // The flag is saved before `register()` because `register` checks it again and does
        // nothing while it is false.
        AppUtil.getCfg(mCtx).setGcmEnabled(true);
        register();
    }

    public void disablePushNotifications(){
        // `unRegister` does not read the flag, so the order here only decides what is persisted if
        // the task fails.
        AppUtil.getCfg(mCtx).setGcmEnabled(false);
        unRegister();
    }
    /**
     * Each failed precondition only logs. A stored non-empty id short-circuits, so registering
     * again requires the id to be cleared first, as the unregistration task does.
     */
    private void register(){

        if(AppUtil.getCfg(mCtx).isGcmEnabled()){
            String registrationId = AppUtil.getCfg(mCtx).getGcmRegistrationId();
            if(IS_DEBUG)Log.d(LOG_TAG, "registrationId "+registrationId);
            if(registrationId == null || registrationId.isEmpty()){
                String userId = AppUtil.getCfg(mCtx).getUserId();
                if(userId != null && !userId.isEmpty()){
                    if(!isGooglePlayServicesAvailable()){
                        Log.w(LOG_TAG, "google play services is necessary for gcm");
                    }else{
                        RegistrationAsyncTask registrationAsyncTask = new RegistrationAsyncTask(mCtx);
                        registrationAsyncTask.execute();
                    }
                }else{
                    Log.w(LOG_TAG, "userId is necessary for push notifications registration");
                }
            }else{
               Log.i(LOG_TAG, "already registered push notifications");
            }
        }
    }
    /**
     * Needs a stored id and a user id; both are captured into the task at this moment, so later
     * config changes do not affect a running unregistration.
     */
    private void unRegister(){

        String registrationId = AppUtil.getCfg(mCtx).getGcmRegistrationId();
        if(registrationId != null && !registrationId.isEmpty()){
            String userId = AppUtil.getCfg(mCtx).getUserId();
            if(userId != null && !userId.isEmpty()){
                if(!isGooglePlayServicesAvailable()){
                    Log.w(LOG_TAG, "google play services is necessary for gcm");
                }else{
                    UnRegistrationAsyncTask unRegistrationAsyncTask =
                            new UnRegistrationAsyncTask(mCtx, userId, registrationId);
                    unRegistrationAsyncTask.execute();
                }
            }else{
                Log.w(LOG_TAG, "unRegister - userId is necessary for push notifications unregistration");
            }
        }

    }


    /**
     * Static nested class, so the task holds no reference to the enclosing `GcmClient`.
     */
    static class RegistrationAsyncTask extends AsyncTask<Void, Void, Void>{

        private Context mCtx;
        private static final String LOG_TAG = LogUtil.makeLogTag(RegistrationAsyncTask.class);
        private static final boolean IS_DEBUG = false;
        RegistrationAsyncTask(Context context){
            mCtx  = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            String regId = null;
            try {
               GoogleCloudMessaging gcm =  GoogleCloudMessaging.getInstance(mCtx);

               regId = gcm.register(SENDER_ID);

            } catch (IOException e) {
                Log.w(LOG_TAG, "gcm has failed");
                return null;
            }
            boolean success = false;
            int cntr = 0;
            // The backend call is retried with no delay until it succeeds or five attempts are
            // made. For example, three failures followed by a success stop with `cntr` at 4.
            do{
                cntr ++;

                success = AppUtil.getNetworkManager(mCtx).registerPushNotifications(regId) ;

            }while(!success && cntr < 5);

            // The id is stored only after backend confirmation, so if all five attempts fail, the
            // stored id stays empty and a later `register()` runs the whole flow again.
            if(success){
                AppUtil.getCfg(mCtx).setGcmRegistrationId(regId);
            }
            return null;

        }

    }
    /**
     * If the GCM unregister fails, the task returns before the backend call and the stored id is
     * kept. Once GCM has unregistered, the id is cleared even if the backend does not confirm
     * within five attempts.
     */
    static class UnRegistrationAsyncTask extends AsyncTask<Void, Void, Void>{
        private static final boolean IS_DEBUG = false;
        private static final String LOG_TAG = LogUtil.makeLogTag(UnRegistrationAsyncTask.class);
        private final Context mCtx;
        private final String mUserId;
        private final String mRegistrationId;
        private final String mUrl;
        UnRegistrationAsyncTask(Context context, String userId, String registrationId){
            mCtx  = context;
            mUserId = userId;
            mRegistrationId = registrationId;
            // The URL is resolved on the constructing thread rather than in `doInBackground`.
            mUrl = AppUtil.getUrlProvider(context).getPushUnRegisterUrl();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                GoogleCloudMessaging gcm =  GoogleCloudMessaging.getInstance(mCtx);
                gcm.unregister();
            } catch (IOException e) {
                Log.w(LOG_TAG, "gcm unregistration has failed");
                return null;
            }

            boolean success = false;
            int cntr = 0;
            do{
                cntr ++;
                success = AppUtil.getNetworkManager(mCtx).unRegisterPushNotifications(mUrl, mUserId, mRegistrationId);
            }while(!success && cntr < 5);

            if(!success){
                Log.w(LOG_TAG, "backend push unregistration has failed");
            }
            AppUtil.getCfg(mCtx).setGcmRegistrationId(null);
            return null;

        }

    }
}
