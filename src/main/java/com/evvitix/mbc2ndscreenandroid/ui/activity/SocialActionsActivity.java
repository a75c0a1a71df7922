/*
 * Hosts one SocialDialog for a share, comment, reply or retweet action, chosen by an int extra
 * that the static INTENT_* builders set along with the matching string extras. onCreate reads
 * every extra and then branches on device type. On tablets SocialDialog shows itself as a dialog.
 * On phones the fragment is built with the matching newInstance overload and placed in the
 * layout's container. The dialog reports back through onSocialDialogClick, which closes the
 * activity, so the activity lives only as long as one social action.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.SocialDialog;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

/** Social action container activity
 * <p/>
 * On tablets the social dialog is shown as a dialog, on phones it fills the activity's container.
 *
 */
public class SocialActionsActivity extends FragmentActivity implements SocialDialog.SocialDialogCallback {

    // keys for passing extras
    public static final String PREDDEFINED_TEXT = "preddefinedText";
    /**
     * The builders and onCreate share these keys, so a value must be written and read under the
     * same key; keys a builder does not set read back as null in onCreate.
     */
    public static final String LINK_TO_SHARE = "linkToShare";
    public static final String IMAGE_URL_TO_SHARE = "imageURLToShare";
    public static final String TWITTER_USER_ID = "twitterUserID";
    public static final String SOCIAL_DIALOG_TYPE = "socialDialogType";

    // Comment dialog
    public static final String STREAM_ID = "streamID";
    /**
     * Used only by the comment builder and the COMMENT branch of onCreate, together with
     * LINK_TO_SHARE.
     */
    public static final String PARENT_ID = "parentID";
    public static final String COMMENTED_ON = "commentedOn";

    //Social dialog type
    public static final int SHARE = 1;
    /**
     * With SHARE above, these are the values of the SOCIAL_DIALOG_TYPE extra. SHARE is also what
     * onCreate assumes when the extra is absent. REPLY and RETWEET share one dialog path that
     * receives the type itself.
     */
    public static final int COMMENT = 2;
    public static final int REPLY = 3;
    public static final int RETWEET = 4;

    /**
     * The comment path reads its link from the same LINK_TO_SHARE key as the share path.
     */
    public static Intent INTENT_COMMENT(Context context, String streamId, String parentId, String linkToShare, String commentedOn) {
        Intent intent = new Intent(context, SocialActionsActivity.class);
        intent.putExtra(STREAM_ID, streamId);
        intent.putExtra(PARENT_ID, parentId);
        intent.putExtra(LINK_TO_SHARE, linkToShare);
        intent.putExtra(COMMENTED_ON, commentedOn);
        intent.putExtra(SOCIAL_DIALOG_TYPE, COMMENT);
        return intent;
    }

    /**
     * Any of text, link and image may be null; onCreate forwards them to SocialDialog as they are.
     */
    public static Intent INTENT_SHARE(Context context, String preddefinedText, String linkToshare, String imageToshare) {
        Intent intent = new Intent(context, SocialActionsActivity.class);
        intent.putExtra(PREDDEFINED_TEXT, preddefinedText);
        intent.putExtra(LINK_TO_SHARE, linkToshare);
        intent.putExtra(IMAGE_URL_TO_SHARE, imageToshare);
        intent.putExtra(SOCIAL_DIALOG_TYPE, SHARE);
        return intent;
    }

    /**
     * Reply and retweet intents carry the same extras and differ only in the stored type, which
     * onCreate forwards to SocialDialog.
     */
    public static Intent INTENT_REPLY(Context context, String preddefinedText, String twitterUserID) {
        Intent intent = new Intent(context, SocialActionsActivity.class);
        intent.putExtra(PREDDEFINED_TEXT, preddefinedText);
        intent.putExtra(TWITTER_USER_ID, twitterUserID);
        intent.putExtra(SOCIAL_DIALOG_TYPE, REPLY);
        return intent;
    }

    public static Intent INTENT_RETWEET(Context context, String preddefinedText, String twitterUserID) {
        Intent intent = new Intent(context, SocialActionsActivity.class);
        intent.putExtra(PREDDEFINED_TEXT, preddefinedText);
        intent.putExtra(TWITTER_USER_ID, twitterUserID);
        intent.putExtra(SOCIAL_DIALOG_TYPE, RETWEET);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rest of onCreate runs only when restartIfDataInvalid returns false; otherwise no
        // layout or dialog is set up.
        if (!ActivityUtil.restartIfDataInvalid(this)) {
            setContentView(R.layout.a_social_actions);

            ActivityUtil.setActivityOrientation(this);

            String preddefinedText = getIntent().getStringExtra(PREDDEFINED_TEXT);
            String linkToshare = getIntent().getStringExtra(LINK_TO_SHARE);
            String imageToshare = getIntent().getStringExtra(IMAGE_URL_TO_SHARE);

            String streamID = getIntent().getStringExtra(STREAM_ID);
            String parentID = getIntent().getStringExtra(PARENT_ID);
            String commentedOn = getIntent().getStringExtra(COMMENTED_ON);

            String twitterUserID = getIntent().getStringExtra(TWITTER_USER_ID);

            // Defaults to SHARE, so an intent that carries only text extras and no type opens the
            // share dialog.
            int socialDialogType = getIntent().getIntExtra(SOCIAL_DIALOG_TYPE, SHARE);

            // detect a tablet device
            if (ActivityUtil.isTablet(this)) {

                // The dialog is shown only on first creation, since after recreation the fragment
                // manager restores the fragments it already holds. A type outside 1 to 4 matches
                // no case, and nothing is shown on this path.
                if (savedInstanceState == null) switch (socialDialogType) {
                    case SHARE:
                        SocialDialog.showShareDialog(getSupportFragmentManager(), preddefinedText, linkToshare, imageToshare);
                        break;
                    case COMMENT:
                        SocialDialog.showCommentDialog(getSupportFragmentManager(), streamID, parentID, linkToshare, commentedOn);
                        break;
                    case REPLY:
                    case RETWEET:
                        SocialDialog.showReplyOrRetweetDialog(getSupportFragmentManager(), preddefinedText, twitterUserID, socialDialogType);
                        break;
                }
            } else {
                // use FragmentManager
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Stays null when the type matches no case, which the check below turns into an
                // exception instead of committing an empty transaction.
                SocialDialog dialog = null;
                switch (socialDialogType) {
                    case SHARE:
                        dialog = SocialDialog.newInstance(preddefinedText, linkToshare, imageToshare);
                        break;
                    case COMMENT:
                        dialog = SocialDialog.newInstance(streamID, parentID, linkToshare, commentedOn);
                        break;
                    case REPLY:
                    case RETWEET:
                        dialog = SocialDialog.newInstance(preddefinedText, twitterUserID, socialDialogType);
                        break;
                }

                if (dialog == null) {
                    throw new RuntimeException("Social dialog type not set properly.");
                }

                // The replace call, under the tag "DIALOG", swaps whatever is in the container for
                // this dialog.
                fragmentTransaction.replace(R.id.a_social_actions_activity_container, dialog, "DIALOG");
                fragmentTransaction.commit();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Any click the dialog reports ends the activity, returning to the screen that launched it.
     */
    @Override
    public void onSocialDialogClick() {
        finish();
    }
}
