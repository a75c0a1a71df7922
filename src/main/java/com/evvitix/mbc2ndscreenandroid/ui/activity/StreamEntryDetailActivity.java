/*
 * Shows the details of one StreamEntryModel passed as a parcelable extra, optionally flagged as
 * cast. onCreate takes the model from the intent extras, or from the saved state when the intent
 * has none. On tablets StreamEntryFragment then shows itself as a dialog. On phones the navigation
 * drawer action bar is set up and the fragment is added to the layout container.
 * onSaveInstanceState stores the model so a recreated activity can still find it.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.StreamEntryFragment;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

/** An activity to show Stream entry details
 * <p/>
 * Uses a single {@link StreamEntryFragment} instance to show content. On tablet devices this fragment can be shown as dialog.
 *
 */
public class StreamEntryDetailActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String ARG_MODEL = "model";
    private static final String ARG_IS_CAST = "isCast";

    private StreamEntryModel mModel;

    /**
     * Only the logo click does anything: it closes the activity, as the home button does in
     * onOptionsItemSelected.
     */
    private MbcDrawerActionBar.MbcDrawerActionBarCallback mActionBarCallback = new MbcDrawerActionBar.MbcDrawerActionBarCallback() {

        @Override
        public void onSearchClick() {
        }

        @Override
        public void onLogoClick() {
            finish();
        }

        @Override
        public void onAlarmClick() {
        }

        @Override
        public void onNotificationClick() {
        }

        @Override
        public void onChatClick() {
        }
    };

    public static Intent INTENT_VIEW(Context ctx, StreamEntryModel streamEntry) {
        Intent intent = new Intent(ctx, StreamEntryDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(ARG_MODEL, streamEntry);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent INTENT_VIEW_CAST(Context ctx, StreamEntryModel streamEntry) {
        Intent intent = new Intent(ctx, StreamEntryDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(ARG_MODEL, streamEntry);
        extras.putBoolean(ARG_IS_CAST, true);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ActivityUtil.restartIfDataInvalid(this)) {

            setContentView(R.layout.a_stream_entry_detail);
            ActivityUtil.setActivityOrientation(this);

            Bundle extras = getIntent().getExtras();
            // Saved state stands in for the extras only when the intent has none; a first start
            // without extras throws.
            if (extras == null) {
                if (savedInstanceState != null) {
                    extras = savedInstanceState;
                } else {
                    throw new IllegalArgumentException("extras is null");
                }
            }

            if (mModel == null) {
                mModel = extras.getParcelable(ARG_MODEL);
            }

            // One of the two sources must yield a model; a missing ARG_MODEL throws rather than
            // showing an empty screen.
            if (mModel == null) {
                throw new IllegalArgumentException("ARG_MODEL is null");
            }

            // isCast is read only when savedInstanceState is null, so it always comes from the
            // intent and need not be saved. INTENT_VIEW leaves it out, so it reads as false. The
            // fragment is created only on first creation because the fragment manager restores it
            // after recreation.
            if (ActivityUtil.isTablet(this)) {
                // show dialog
                if (savedInstanceState == null) {
                    StreamEntryFragment.showDialog(getSupportFragmentManager(), mModel, extras.getBoolean(ARG_IS_CAST, false));
                }
            } else {

                // prepare action bar
                ActivityUtil.setUpNavigationDrawer(this, MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 0));

                // prepare fragment
                if (savedInstanceState == null) {
                    StreamEntryFragment fragment = StreamEntryFragment.newInstance(mModel, extras.getBoolean(ARG_IS_CAST, false));
                    getSupportFragmentManager().beginTransaction().add(R.id.a_stream_entry_detail_fragmentContainer, fragment).commit();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because onCreate skips loading the model when restartIfDataInvalid returns true.
        if (mModel != null) {
            outState.putParcelable(ARG_MODEL, mModel);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Home finishes the activity rather than navigating up, which returns to whatever started
        // it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Drawer selections are ignored on this screen.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }
}
