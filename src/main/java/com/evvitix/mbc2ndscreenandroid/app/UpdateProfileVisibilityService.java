package com.evvitix.mbc2ndscreenandroid.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvitix.mbc2ndscreenandroid.broadcast.UpdateProfileVisibilityBroadcaster;

/**
 * An {@link android.app.IntentService} subclass
 * It is used to change visibility of the current profile.
 */
public class UpdateProfileVisibilityService extends IntentService {

    public static final String PROFILE_VISIBLITY = "visibility";

    /**
     * The IntentService requires a constructor that takes no parameters
     */
    public UpdateProfileVisibilityService() {
        super("UpdateProfileVisibilityService");
    }

    public static Intent INTENT_UPDATE_PROFILE_VISIBILITY(Context ctx, boolean visible) {
        Intent intent = new Intent(ctx, UpdateProfileVisibilityService.class);

        intent.putExtra(PROFILE_VISIBLITY, visible);

        return intent;
    }


    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra means visible.
        boolean visibility = intent.getBooleanExtra(PROFILE_VISIBLITY, true);

        GigyaManager gigyaMngr = AppUtil.getGigyaManager(this);

        final boolean result = gigyaMngr.updateAccountVisibility(visibility);

        // The local setting changes only after Gigya accepts the update, so on error the stored
        // visibility stays as it was. The success broadcast goes out before the setting is saved.
        if (result) {
            sendMessage("UPDATE_VISIBILITY_SUCCESS");
            AppUtil.getCfg(this).setProfileVisibility(visibility);
        } else {
            sendMessage("UPDATE_VISIBILITY_ERROR");
        }
    }

    private void sendMessage(String action) {
        UpdateProfileVisibilityBroadcaster.send(this, action);
    }
}
