/*
 * Runs share and comment requests on the IntentService worker thread, one intent at a time.
 * Callers build the intent with INTENT_COMMENT or INTENT_SHARE, which store the arguments as
 * extras together with the action type. onHandleIntent reads them back and sends a share through
 * the Gigya manager or a comment through the network manager. It then broadcasts the outcome with
 * result 0 for success or 1 for failure, plus the user's message; comment broadcasts carry the
 * stream ID, share broadcasts carry null in its place.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;

/**
 * An {@link android.app.IntentService} subclass
 * It is used to handle sharing and comment.
 */
public class SocialActionService extends IntentService {
    /**
     * Values stored under SOCIAL_DIALOG_TYPE to choose the branch in onHandleIntent.
     */
    public static final int COMMENT = 2;
    public static final int SHARE = 1;
    public static final String PARENT_ID = "parentID";
    public static final String SOCIAL_DIALOG_TYPE = "socialDialogType";
    public static final String LINK_TO_SHARE = "linkToShare";
    public static final String STREAM_ID = "streamID";
    public static final String ENABLED_PROVIDERS = "enabledProviders";
    public static final String IMAGE_URL_TO_SHARE = "imageURLToShare";
    public static final String USER_MESSAGE = "userMessage";
    public static final String COMMENTED_ON = "commentedOn";

    /**
     * Fetched again from AppUtil for each intent handled.
     */
    private GigyaManager mGigyaMngr;
    private NetworkManager mNetworkManager;

    /**
     * The IntentService requires a constructor that takes no parameters
     */
    public SocialActionService() {
        super("SocialActionService");
    }

    /**
     * Creates INTENT for mbc comment command
     *
     */
    public static Intent INTENT_COMMENT(Context ctx, String streamID, String parentID,
                                        String commentedOn, String userMessage) {
        Intent intent = new Intent(ctx, SocialActionService.class);

        intent.putExtra(STREAM_ID, streamID);
        intent.putExtra(PARENT_ID, parentID);
        intent.putExtra(COMMENTED_ON, commentedOn);
        intent.putExtra(USER_MESSAGE, userMessage);
        intent.putExtra(SOCIAL_DIALOG_TYPE, COMMENT);

        return intent;
    }

    /** Creates INTENT for social network share command
     */
    public static Intent INTENT_SHARE(Context ctx, String link, String imageURL,
                                      String message, String enabledProviders) {
        Intent intent = new Intent(ctx, SocialActionService.class);

        intent.putExtra(LINK_TO_SHARE, link);
        intent.putExtra(IMAGE_URL_TO_SHARE, imageURL);
        intent.putExtra(SOCIAL_DIALOG_TYPE, SHARE);
        intent.putExtra(USER_MESSAGE, message);
        intent.putExtra(ENABLED_PROVIDERS, enabledProviders);

        return intent;
    }

    /**
     * A constructor that calls the super IntentService(String)
     * constructor with a name for the worker thread.
     *
     * @param name name of the worker thread
     */
    public SocialActionService(String name) {
        super(name);
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays 0 on success and becomes 1 only when the manager call returns false.
        int result = 0;  // default value

        final String linkToshare = intent.getStringExtra(LINK_TO_SHARE);
        final String imageToshare = intent.getStringExtra(IMAGE_URL_TO_SHARE);
        final String streamID = intent.getStringExtra(STREAM_ID);
        final String parentID = intent.getStringExtra(PARENT_ID);
        final String commentedOn = intent.getStringExtra(COMMENTED_ON);
        final String userMessage = intent.getStringExtra(USER_MESSAGE);
        final String enabledProviders = intent.getStringExtra(ENABLED_PROVIDERS);
        // An intent without the type extra defaults to SHARE and is handled as a share.
        final int socialDialogType = intent.getIntExtra(SOCIAL_DIALOG_TYPE, SHARE);

        mGigyaMngr = AppUtil.getGigyaManager(this);
        mNetworkManager = AppUtil.getNetworkManager(this);

        // Any type other than SHARE, not only COMMENT, takes the comment branch.
        if (socialDialogType == SHARE) {
            if (!mGigyaMngr.shareToSocialNetworks(userMessage, linkToshare, enabledProviders,
                    imageToshare)) {
                result = 1;
            }
            // Share results carry no stream entry ID, so receivers get null there.
            sendMessage("action.social.share", result, userMessage, null);
        } else {
            if (!mNetworkManager.setComment(streamID, parentID, userMessage, commentedOn)) {
                result = 1;
            }
            sendMessage("action.social.comment", result, userMessage, streamID);
        }
    }

    /**
     * Hands the outcome to SocialActionBroadcaster with this service as the context.
     */
    private void sendMessage(String action, int result, String userText, String streamEntryID) {
        SocialActionBroadcaster.sendSocialAction(this, action, result, userText, streamEntryID);
    }
}
