/*
 * Hosts the detail screen for one program. onCreate reads the program id and optional extras from
 * the launching intent, then builds the drawer action bar with its two badges. It attaches the
 * advertisement fragment hidden and adds the detail fragment only when none was restored under its
 * tag. Callbacks from that fragment put a discussion or meme-template screen into the container
 * with a back-stack entry, and picking a template starts the meme creator. Three receivers are
 * registered in onResume and unregistered in onPause, while a reminder cursor loader keeps the
 * alarm badge current until onDestroy.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.broadcast.AddMemeBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.FriendsActivityBroadcaster;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.json.actionbar.FriendsActivities;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.FriendsActivitiesPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.MemeTemplatesDialog;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.RemindersPopUp;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.AdvertisementFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.DiscussionFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.ProgramDetailFragment;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

/**
 * The activity is the single target for the drawer, advertisement, discussion, gallery,
 * meme-template, user-profile and OK-dialog callbacks, so each fragment or dialog reports back
 * through these interfaces instead of touching the activity directly.
 */
public class ProgramDetailActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, AdvertisementListener, ProgramDetailFragment.DiscussionCallback, OkDialog.OkDialogCallbacks,
        ProgramDetailFragment.ProgramGalleryCallback, MemeTemplatesDialog.MemeTemplateCallback, ProgramDetailFragment.UserProfileCallback {

    /**
     * Extra keys written by the INTENT_VIEW overloads and read back in onCreate; both sides must
     * use the same constants or the values come back as defaults.
     */
    private static final String EXT_PROGRAM_ID = "program_id";

    private static final String EXT_CHANNEL_ID = "channelId";

    private static final String EXT_AIRING_TIME = "airing_time";

    private static final String FRG_DISCUSSION = "discussion";

    /**
     * Id given to the OK dialog shown after a successful meme upload; onPositiveClick receives it
     * but takes no action for any id.
     */
    private static final int ADD_MEME_CONFIRM_DIALOG = 1;

    public static final String FRG_DIALOG_MEME_TEMPLATES = "DIALOG_MEME_TEMPLATES";

    private static final String EXT_PROGRAM_TITLE = "program_title";

    /**
     * One extra key per image size; onCreate forwards all six values to the detail fragment in
     * size order.
     */
    private static final String EXT_IMAGE_SIZE_72x48 = "72x48";

    private static final String EXT_IMAGE_SIZE_135x90 = "135x90";

    private static final String EXT_IMAGE_SIZE_180x120 = "180x120";

    private static final String EXT_IMAGE_SIZE_300x200 = "300x200";

    private static final String EXT_IMAGE_SIZE_450x300 = "450x300";

    private static final String EXT_IMAGE_SIZE_1023x682 = "1023x682";

    private static final String EXT_PROGRAM_HAS_NEWS = "program_hasNews";

    /**
     * Loader id shared by initLoader in onCreate and destroyLoader in onDestroy.
     */
    private static final int LOADER_REMINDER = 1;

    /**
     * Tag under which the fragment manager restores the detail fragment after recreation; onCreate
     * looks it up so the fragment is not added twice.
     */
    private static final String FRG_PROGRAM_DETAIL = "programDetail";

    /**
     * Mirrors whether the ad fragment is shown, so hide and show commit a transaction only when
     * the state actually changes.
     */
    private boolean mIsAdVisible;

    private MbcDrawerActionBar mCustomActionbar;

    private ActionBarCallback mActionBarCallback = new ActionBarCallback();

    private NavigationDrawerFragment mNavigationDrawerFragment;

    private ProgramDetailFragment mProgramDetailFragment;

    /**
     * Receivers are created with the activity, so they exist before onResume registers them and
     * are the same instances that onPause unregisters.
     */
    private BroadcastReceiver mSocialActionsBroadcastReceiver = new SocialActionResponseReceiver();

    private BroadcastReceiver mAddMemeReceiver = new AddMemeReceiver();

    private BroadcastReceiver mFriendsActivitiesBroadcastReceiver = new FriendsActivitiesReceiver();

    private AdvertisementFragment mAdvertisementFragment;

    private ReminderLoaderCallbacks mReminderLoader = new ReminderLoaderCallbacks();

    /**
     * Minimal form: only the id is sent, so onCreate falls back to airing time 0, has-news true
     * and null title, images and channel.
     */
    public static Intent INTENT_VIEW(Context ctx, String programID) {
        Intent intent = new Intent(ctx, ProgramDetailActivity.class);
        intent.putExtra(EXT_PROGRAM_ID, programID);
        return intent;
    }

    /**
     * A null airingTime is stored as a null value, which getLongExtra reads back as the default 0.
     */
    public static Intent INTENT_VIEW(Context ctx, String programID, String channelId, Long airingTime) {
        Intent intent = new Intent(ctx, ProgramDetailActivity.class);
        intent.putExtra(EXT_PROGRAM_ID, programID);
        intent.putExtra(EXT_CHANNEL_ID, channelId);
        intent.putExtra(EXT_AIRING_TIME, airingTime);
        return intent;
    }

    /**
     * Carries the title, the six image sizes and the has-news flag but no channel or airing time,
     * so those two read back as null and 0.
     */
    public static Intent INTENT_VIEW(Context ctx, String programID, String programTitle, String programImage72x48, String programImage135x90, String programImage180x120,
            String programImage300x200, String programImage450x300, String programImage1023x682, boolean hasNews) {
        Intent intent = new Intent(ctx, ProgramDetailActivity.class);
        intent.putExtra(EXT_PROGRAM_ID, programID);
        intent.putExtra(EXT_PROGRAM_TITLE, programTitle);
        intent.putExtra(EXT_IMAGE_SIZE_72x48, programImage72x48);
        intent.putExtra(EXT_IMAGE_SIZE_135x90, programImage135x90);
        intent.putExtra(EXT_IMAGE_SIZE_180x120, programImage180x120);
        intent.putExtra(EXT_IMAGE_SIZE_300x200, programImage300x200);
        intent.putExtra(EXT_IMAGE_SIZE_450x300, programImage450x300);
        intent.putExtra(EXT_IMAGE_SIZE_1023x682, programImage1023x682);
        intent.putExtra(EXT_PROGRAM_HAS_NEWS, hasNews);
        return intent;
    }

    /**
     * Set from the intent in onCreate and reused as the key for the ad refresh, the discussion,
     * the meme templates and the meme creator.
     */
    private String programID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper returns true, the rest of the setup is skipped, so the action bar,
        // fragments and loader fields stay unset.
        if (ActivityUtil.restartIfDataInvalid(this)) {
            return;
        }
        ActivityUtil.setActivityOrientation(this);
        programID = getIntent().getStringExtra(EXT_PROGRAM_ID);

        setContentView(R.layout.a_program_detail);

        mCustomActionbar = MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 19);

        // Badge slot 1 shows friends' activity and slot 0 shows reminders; a missing or invalid
        // model shows 0 instead of a stale count.
        FriendsActivities friendsActivities = AppUtil.getDataModel(this).getFriendsActivitiesModel();
        if (friendsActivities != null && friendsActivities.isValid()) {
            mCustomActionbar.setBadge(1, friendsActivities.getBadge());
        } else {
            mCustomActionbar.setBadge(1, 0);
        }

        mNavigationDrawerFragment = ActivityUtil.setUpNavigationDrawer(this, mCustomActionbar);

        mAdvertisementFragment = (AdvertisementFragment) getSupportFragmentManager().findFragmentById(R.id.a_program_detail_advertisement);
        // The flag is forced to true first so that the guard in hideAdvertisement passes and the
        // ad starts hidden; it reappears only through showAdvertisement when canShowAd allows it.
        mIsAdVisible = true;
        hideAdvertisement();

        mAdvertisementFragment.refreshAd(programID);

        // After a configuration change the restored fragment is found here, so the intent extras
        // are read and the fragment is built only on first creation.
        mProgramDetailFragment = (ProgramDetailFragment) getSupportFragmentManager().findFragmentByTag(FRG_PROGRAM_DETAIL);
        if (mProgramDetailFragment == null) {
            // optional parameters
            long airtime = getIntent().getLongExtra(EXT_AIRING_TIME, 0);
            String programTitle = getIntent().getStringExtra(EXT_PROGRAM_TITLE);
            String programImage72x48 = getIntent().getStringExtra(EXT_IMAGE_SIZE_72x48);
            String programImage135x90 = getIntent().getStringExtra(EXT_IMAGE_SIZE_135x90);
            String programImage180x120 = getIntent().getStringExtra(EXT_IMAGE_SIZE_180x120);
            String programImage300x200 = getIntent().getStringExtra(EXT_IMAGE_SIZE_300x200);
            String programImage450x300 = getIntent().getStringExtra(EXT_IMAGE_SIZE_450x300);
            String programImage1023x682 = getIntent().getStringExtra(EXT_IMAGE_SIZE_1023x682);
            boolean programHasNews = getIntent().getBooleanExtra(EXT_PROGRAM_HAS_NEWS, true);

            String channelId = getIntent().getStringExtra(EXT_CHANNEL_ID);

            mProgramDetailFragment = ProgramDetailFragment.newInstance(programID, programTitle, airtime, programImage72x48, programImage135x90, programImage180x120,
                    programImage300x200, programImage450x300, programImage1023x682, programHasNews, channelId);

            // The detail fragment goes into the content area, whereas discussion and meme-template
            // screens replace the separate container, so the detail fragment is not removed by
            // them.
            getSupportFragmentManager().beginTransaction().add(R.id.a_program_detail_content, mProgramDetailFragment, FRG_PROGRAM_DETAIL).commit();
        }
        // initLoader reuses a loader that survives recreation and delivers its cursor to
        // ReminderLoaderCallbacks.
        getSupportLoaderManager().initLoader(LOADER_REMINDER, null, mReminderLoader);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialActionBroadcaster.register(this, mSocialActionsBroadcastReceiver);
        AddMemeBroadcaster.register(this, mAddMemeReceiver);
        FriendsActivityBroadcaster.register(this, mFriendsActivitiesBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialActionBroadcaster.unregister(this, mSocialActionsBroadcastReceiver);
        AddMemeBroadcaster.unregister(this, mAddMemeReceiver);
        FriendsActivityBroadcaster.unregister(this, mFriendsActivitiesBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The reminder loader is destroyed before the activity itself is torn down, so no further
        // results reach the action bar.
        getSupportLoaderManager().destroyLoader(LOADER_REMINDER);
        super.onDestroy();
    }

    @Override
    public void hideAdvertisement() {
        if (mIsAdVisible) {
            mIsAdVisible = false;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
            ft.hide(mAdvertisementFragment);
            ft.commit();
        }
    }

    @Override
    public void showAdvertisement() {
        // Both conditions must hold: the ad is currently hidden and the fragment reports that it
        // has an ad to show.
        if (!mIsAdVisible && mAdvertisementFragment.canShowAd()) {
            mIsAdVisible = true;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
            ft.show(mAdvertisementFragment);
            ft.commit();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // CLEAR_TOP finishes the activities above an existing MainActivity, including this one, so
        // the drawer leads back to the main screen instead of stacking copies.
        startActivity(MainActivity.INTENT_VIEW(this, position, null, null, null).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onDiscussionClick(String programTitle, String programURL) {
        // The discussion screen replaces the container with a back-stack entry, so Back returns to
        // the detail view; the tag lets the social receiver find it and refresh the comments.
        DiscussionFragment fragment = DiscussionFragment.newInstance(programID, programTitle, programURL);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.a_program_detail_container, fragment, FRG_DISCUSSION);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPositiveClick(int dialogId) {

    }

    @Override
    public void onProgramGalleryClick() {
        // Tablets show the templates as a dialog, while phones show them as a full fragment in the
        // container with a back-stack entry, tagged so that onMemeTemplateClick can remove it.
        if (ActivityUtil.isTablet(this)) {
            MemeTemplatesDialog.showDialog(getSupportFragmentManager(), programID);
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            MemeTemplatesDialog fragment = MemeTemplatesDialog.newInstance(programID);
            ft.replace(R.id.a_program_detail_container, fragment, FRG_DIALOG_MEME_TEMPLATES);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onMemeTemplateClick(MediaLink mediaLink) {
        // A template screen found under its tag is removed before the creator starts; when none is
        // found, the creator is started directly.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRG_DIALOG_MEME_TEMPLATES);
        if (fragment != null) {
            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.remove(fragment);
            fTransaction.commit();
        }
        // The image passed to the creator is the href of the fifth entry in the link list.
        startActivity(MemeCreatorActivity.INTENT_VIEW(this, mediaLink.getLink().get(4).getHref(), programID, 3));
    }

    class ActionBarCallback implements MbcDrawerActionBar.MbcDrawerActionBarCallback {

        @Override
        public void onLogoClick() {
            mNavigationDrawerFragment.toogle();
        }

        @Override
        public void onChatClick() {
            // do nothing
        }

        @Override
        public void onNotificationClick() {
            showFriendsActivitiesPopUp();
        }

        @Override
        public void onAlarmClick() {
            showRemindersPopUp();
        }

        @Override
        public void onSearchClick() {
            startActivity(ProgramSearchActivity.INTENT_VIEW(ProgramDetailActivity.this, null));
        }

    }

    private void showFriendsActivitiesPopUp() {
        FriendsActivitiesPopUp.show(getSupportFragmentManager(), R.id.actionbar_main_notification);
    }

    private void showRemindersPopUp() {
        RemindersPopUp.show(getSupportFragmentManager(), R.id.actionbar_main_remainder);
    }

    /**
     * Handles social-action results: a result of 0 means success, 1 shows a network message, and a
     * missing extra (-1) or any other value is ignored.
     */
    class SocialActionResponseReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("extra.result", -1);
            if (result == 0) {
                if ("action.social.comment".equals(intent.getAction())) {
                    DiscussionFragment dFragment = (DiscussionFragment) getSupportFragmentManager().findFragmentByTag(FRG_DISCUSSION);
                    if (dFragment != null) {
                        // On a comment success the open discussion reloads its comments starting
                        // from page 1, so the new comment appears; when no discussion is shown,
                        // nothing happens.
                        dFragment.getCommentsFromServer(1);
                    }
                } else if ("action.social.share".equals(intent.getAction())) {
                    FontableToast.makeText(ProgramDetailActivity.this, R.string.msg_share_success, Toast.LENGTH_SHORT).show();
                }
            } else if (result == 1) {
                FontableToast.makeText(ProgramDetailActivity.this, R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
            }
        }

    }

    class AddMemeReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("ADD_MEME_SUCCESS")) {
                // On success the confirmation dialog is shown with the ADD_MEME_CONFIRM_DIALOG id
                // that onPositiveClick later receives.
                OkDialog.show(getSupportFragmentManager(), ProgramDetailActivity.this, ADD_MEME_CONFIRM_DIALOG, R.string.msg_meme_approval);
            } else if (action.equals("ADD_MEME_ERROR")) {
                FontableToast.makeText(ProgramDetailActivity.this, R.string.msg_meme_upload_failed, Toast.LENGTH_SHORT).show();
            }
        }

    }

    class FriendsActivitiesReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the success action updates the badge; the count is read again from the shared
            // data model rather than from the intent.
            if (intent.getAction().equals("FRIENDS_ACTIVITIES_SUCCESS")) {

                // update counter on Action Bar
                mCustomActionbar.setBadge(1, AppUtil.getDataModel(ProgramDetailActivity.this).getFriendsActivitiesModel().getBadge());

            }
        }
    }

    /**
     * Loads the opened chats and passes each result to updateUnreadMessagesCount, or null on
     * reset, and that method has no body.
     */
    class ChatLoaderCallback implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            return MbcContract.ChatFriendHelper.loaderOpenedChats(ProgramDetailActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            updateUnreadMessagesCount(cursor);

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            updateUnreadMessagesCount(null);
        }

    }

    /**
     * Counts every row of the reminder table, with no projection, selection or sort order.
     */
    class ReminderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // get all reminders
            return new CursorLoader(ProgramDetailActivity.this, MbcContract.ReminderHelper.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Runs on each reload the loader delivers, so the badge follows the current reminder
            // count.
            updateReminderCounter(cursor.getCount());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // not used
        }
    }

    private void updateUnreadMessagesCount(Cursor cursor) {
        // not used
    }

    /**
     * Slot 0 is the reminder badge, the counterpart of slot 1 for friends' activity set in
     * onCreate.
     */
    private void updateReminderCounter(int remindersCount) {
        mCustomActionbar.setBadge(0, remindersCount);
    }

    @Override
    public void onUserThumbnailClick() {
        // Reuses the drawer path, so a thumbnail tap opens MainActivity at drawer position 4 with
        // the stack cleared above it.
        onNavigationDrawerItemSelected(4);

    }
}
