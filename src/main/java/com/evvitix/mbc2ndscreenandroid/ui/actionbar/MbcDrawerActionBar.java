/*
 * Builds a custom action bar from actionbar_main and routes its button clicks to a callback. The
 * constructor decodes the flag bits first, then wires or hides the search button and the three
 * badge panels. One shared click listener dispatches by view id to a handler per button, and each
 * handler forwards to the callback when one is set. Badge counts are drawn as text, with counts of
 * zero or less hiding the badge.
 */
package com.evvitix.mbc2ndscreenandroid.ui.actionbar;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
* Helper class for applying a customized action bar.
* <p/>
* Summary of action bar:
* <ul>
* <li>Logo button (changing State for displaying UP or Home icon).
* <li>Optional search button
* <li>Optional alarm panel with badge button
* <li>Optional notification panel with badge button
* <li>Optional chat panel with badge button (shown with the other badges)
* </ul>
*/
public class MbcDrawerActionBar {

    /**
     * Selects which badge setBadge and clearBadge update; any other value changes nothing.
     */
    public static final int BADGE_ALARM = 0;
    public static final int BADGE_NOTIFICATION = 1;
    public static final int BADGE_CHAT = 2;

    /**
     * Flags are OR'd bits, and FLAG_DISPLAY_UP is 0. Passing it alone gives the up icon with
     * search and badges hidden; FLAG_DISPLAY_HOME | FLAG_DISPLAY_SEARCH (1 | 16 = 17) gives the
     * options icon and search with the badges hidden.
     */
    public static final int FLAG_DISPLAY_UP = 0;
    public static final int FLAG_DISPLAY_HOME = 1 << 0;
    public static final int FLAG_DISPLAY_BADGES = 1 << 1;
    public static final int FLAG_DISPLAY_SEARCH = 1 << 4;
    private boolean mDisplayHome;
    private boolean mDisplaySearch;
    private boolean mDisplayBadges;

    private RelativeLayout mLayout;
    private TextView mAlarmBadge;
    private TextView mNotificationBadge;
    private TextView mChatBadge;

    /**
     * May be null; every click handler checks it before forwarding.
     */
    private MbcDrawerActionBarCallback mActionCallback;

    /**
     * Enables custom display on the activity's support action bar before installing the new layout
     * as its custom view.
     */
    public static MbcDrawerActionBar newCustomActionBar(ActionBarActivity activity,
            MbcDrawerActionBarCallback callback, int flags) {
        MbcDrawerActionBar customActionBar = new MbcDrawerActionBar(activity, callback, flags);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customActionBar.getView());
        return customActionBar;
    }

    public MbcDrawerActionBar(ActionBarActivity context, MbcDrawerActionBarCallback callback, int flags) {
        // readFlags must run first because the branches below read the booleans it sets.
        readFlags(flags);
        mActionCallback = callback;
        mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actionbar_main, null);
        final ImageButton logoBtn = (ImageButton) mLayout.findViewById(R.id.actionbar_main_homeBtn);
        logoBtn.setOnClickListener(onClickListener);
        // The home flag swaps the logo's image between the options icon and the up arrow; the
        // click still goes to onLogoClick either way.
        logoBtn.setImageResource(mDisplayHome ? R.drawable.options_icon : R.drawable.ic_action_up);
        if (mDisplaySearch) {
            mLayout.findViewById(R.id.actionbar_main_searchBtn).setOnClickListener(onClickListener);
        } else {
            mLayout.findViewById(R.id.actionbar_main_searchBtn).setVisibility(View.GONE);
        }
        // Without the badge flag the whole alarm, notification and chat panels are set GONE. Their
        // badge TextViews are still looked up below, so setBadge keeps working on hidden views.
        if (mDisplayBadges) {
            mLayout.findViewById(R.id.actionbar_main_remainderBtn).setOnClickListener(onClickListener);
            mLayout.findViewById(R.id.actionbar_main_notificationBtn).setOnClickListener(onClickListener);
            mLayout.findViewById(R.id.actionbar_main_chatBtn).setOnClickListener(onClickListener);
        } else {
            mLayout.findViewById(R.id.actionbar_main_remainder).setVisibility(View.GONE);
            mLayout.findViewById(R.id.actionbar_main_notification).setVisibility(View.GONE);
            mLayout.findViewById(R.id.actionbar_main_chat).setVisibility(View.GONE);
        }

        mAlarmBadge = (TextView) mLayout.findViewById(R.id.actionbar_main_reminderBadge);
        mNotificationBadge = (TextView) mLayout.findViewById(R.id.actionbar_main_notificationBadge);
        mChatBadge = (TextView) mLayout.findViewById(R.id.actionbar_main_chatBadge);
    }

    public View getView() {
        return mLayout;
    }

    public void setDrawerOpened(boolean opened) {
    }

    /**
     * Delegates to the private overload for the matching TextView.
     */
    public void setBadge(int badge, int count) {
        switch (badge) {
            case BADGE_ALARM:
                setBadge(mAlarmBadge, count);
                break;
            case BADGE_NOTIFICATION:
                setBadge(mNotificationBadge, count);
                break;
            case BADGE_CHAT:
                setBadge(mChatBadge, count);
                break;
        }
    }

    public void clearBadge(int badge) {
        // A zero count makes transformCountToText return null, which hides the badge.
        setBadge(badge, 0);
    }

    /**
     * The chat button is dimmed while the chat is not connected.
     */
    public void setChatConnected(boolean connected) {
        // Alpha 0.4 dims the button; it stays clickable whether connected or not.
        mLayout.findViewById(R.id.actionbar_main_chatBtn).setAlpha(connected ? 1f : 0.4f);
    }

    protected void onSearchActionClick(View view) {
        if (mActionCallback != null) {
            mActionCallback.onSearchClick();
        }
    }

    protected void onHomeActionClick(View view) {
        if (mActionCallback != null) {
            mActionCallback.onLogoClick();
        }
    }

    protected void onChatActionClick(View view) {
        if (mActionCallback != null) {
            mActionCallback.onChatClick();
        }
    }

    protected void onAlarmActionClick(View view) {
        if (mActionCallback != null) {
            mActionCallback.onAlarmClick();
        }
    }

    protected void onNotificationActionClick(View view) {
        // The badge is cleared before the callback check, so it clears even when no callback is
        // set.
        clearBadge(BADGE_NOTIFICATION);

        if (mActionCallback != null) {
            mActionCallback.onNotificationClick();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so neighbouring views do not shift when
     * a count appears or disappears.
     */
    private void setBadge(TextView view, int count) {
        String countText = transformCountToText(count);
        if (countText == null) {
            view.setText("");
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(countText);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for counts of zero or less, the plain number up to 99, and "99+" above that: 0
     * gives null, 7 gives "7", 150 gives "99+".
     */
    private String transformCountToText(int count) {
        String countText = null;
        if (count > 0) {
            if (count > 99) {
                countText = "99+";
            } else {
                countText = Integer.toString(count);
            }
        }
        return countText;
    }

    private void readFlags(int flags) {
        // Each flag is tested by masking, so other set bits do not affect the result.
        mDisplayHome = (flags & FLAG_DISPLAY_HOME) == FLAG_DISPLAY_HOME;
        mDisplayBadges = (flags & FLAG_DISPLAY_BADGES) == FLAG_DISPLAY_BADGES;
        mDisplaySearch = (flags & FLAG_DISPLAY_SEARCH) == FLAG_DISPLAY_SEARCH;
    }

    /**
     * One listener serves every button; ids that match no case are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.actionbar_main_searchBtn:
                    onSearchActionClick(view);
                    break;
                case R.id.actionbar_main_remainderBtn:
                    onAlarmActionClick(view);
                    break;
                case R.id.actionbar_main_notificationBtn:
                    onNotificationActionClick(view);
                    break;
                case R.id.actionbar_main_chatBtn:
                    onChatActionClick(view);
                    break;
                case R.id.actionbar_main_homeBtn:
                    onHomeActionClick(view);
                    break;
            }
        }
    };

    /**
     * Returns the first line of the build_version asset, or "-1" when opening or reading it
     * throws. An empty file gives null, since readLine returns null at the end of the stream.
     */
    private String getAppVersion(Context context) {
        String version = "-1";
        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open("build_version.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            version = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * One method per button. onNotificationClick is called after the notification badge has
     * already been cleared.
     */
    public interface MbcDrawerActionBarCallback {
        void onLogoClick();

        void onSearchClick();

        void onAlarmClick();

        void onChatClick();

        void onNotificationClick();
    }
}
