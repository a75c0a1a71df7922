package com.evvitix.mbc2ndscreenandroid.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls {@code
 * completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    private static final String TAG = LogUtil.makeLogTag(GcmIntentService.class);

    /**
     * Only a regular message with non-empty extras leads to a notification. Every other message
     * type is dropped, but the wake lock is still released.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    /**
     * Expects "text", plus "extra" as a JSON string with a "type" key. "FriendActivity" also needs
     * "user_activity". Unknown types show nothing. Bad JSON or a missing key is logged, and no
     * notification is shown.
     */
    private void showNotification(Bundle bundle){
        Log.e(TAG, bundle.toString());

        String messageText = bundle.getString("text");


        String extra = bundle.getString("extra");
        if(extra != null){
            try {
                JSONObject jsonExtra = new JSONObject(extra);
                String resourceType = jsonExtra.getString("type");
                if(resourceType.equals("FriendActivity")){
                    String resourceId = jsonExtra.getString("user_activity");
                    NotificationUtil.notifyFriendsActivity(this, messageText, resourceId);
                }else if(resourceType.equals("ChatMessage")){
                    NotificationUtil.notifyChat(this, messageText);
                }
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }else{
            Log.w(TAG, "missing extra data for push notification: " + messageText);
        }



    }
}
