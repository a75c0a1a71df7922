/*
 * Holds one WebView, created with each fragment view, which loads the URL from getUrl in
 * onCreateView; subclasses may override getUrl instead of passing an argument. The web view is
 * paused and resumed with the fragment, and destroyed and cleared with its view, which is why
 * canGoBack checks for null.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page. Links open inside the view, so its history can be walked back with goBack.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    private WebView mWebView;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page this fragment opens.
     */
    protected String getUrl() {
        // Subclasses built without newInstance have no arguments, so they override this method
        // instead.
        return getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // Without a client of its own, the view would hand clicked links to another app; a plain
        // WebViewClient keeps them here.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getUrl());
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * False while the view does not exist.
     */
    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }
}
