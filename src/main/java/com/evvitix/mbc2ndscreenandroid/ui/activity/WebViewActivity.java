package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.UrlProvider;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.WebViewFragment;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

public class WebViewActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String EXTRA_URL = "URL";
    private static final String FRG_WEBVIEW = "WEBVIEW";

    /**
     * Builds the intent that opens this activity. The url travels in the EXTRA_URL extra, which
     * onCreate reads only when the intent carries no data URI.
     */
    public static Intent INTENT_VIEW(Context activityContext, String url) {
        Intent intent = new Intent(activityContext, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }
    private MbcDrawerActionBar mCustomActionBar;
    private ActionBarCallback mActionBarCallback = new ActionBarCallback();

    private WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_webview);
        ActivityUtil.setActivityOrientation(this);

        // Get the url from the provided intent from either:
        // url encoded into intent data or encoded in simple string extras
        String urlString = getIntent().getDataString();
        if (urlString == null) {
            urlString = getIntent().getStringExtra(EXTRA_URL);
        } else {
            // If there is a URL passed into intent data, strip the scheme
            urlString = urlString.substring(urlString.indexOf("//") + 2);
        }

        // Add back the scheme if it is missing.
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            urlString = "http://" + urlString;
        }


        // create custom actionbar
        mCustomActionBar = MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 0);

        // set up navigation drawer
        ActivityUtil.setUpNavigationDrawer(this, mCustomActionBar);

        // Encode any invalid url characters that might have slipped through the cracks
        urlString = UrlProvider.encodeUrl(urlString);

        // create webview
        FragmentManager frgMan = getSupportFragmentManager();
        mWebViewFragment = (WebViewFragment) frgMan.findFragmentByTag(FRG_WEBVIEW);
        if (mWebViewFragment == null) {
            mWebViewFragment = WebViewFragment.newInstance(urlString);

            // The fragment receives the url after the scheme has been ensured and the url encoded, so
            // it never sees the raw intent value.
            frgMan.beginTransaction().add(R.id.a_webview_content, mWebViewFragment, FRG_WEBVIEW).commit();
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
     * The logo closes this screen; every other action bar button is ignored here.
     */
    class ActionBarCallback implements MbcDrawerActionBar.MbcDrawerActionBarCallback {
        @Override
        public void onLogoClick() {
            finish();
        }

        @Override
        public void onChatClick() {
            // do nothing
        }

        @Override
        public void onAlarmClick() {
            // do nothing
        }

        @Override
        public void onNotificationClick() {
            // do nothing
        }

        @Override
        public void onSearchClick() {
            // do nothing
        }


    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history. The activity finishes only when there is no
        // earlier page.
        if (mWebViewFragment.canGoBack()) {
            mWebViewFragment.goBack();
        } else {
            // finish webview activity
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

}
