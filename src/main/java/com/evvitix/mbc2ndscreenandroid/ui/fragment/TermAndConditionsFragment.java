package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;

/**
 * The terms and conditions page (UrlProvider.getTermsAndConditionsUrl) in a web view.
 */
public class TermAndConditionsFragment extends WebViewFragment {

    public static TermAndConditionsFragment newInstance() {
        return new TermAndConditionsFragment();
    }

    @Override
    protected String getUrl() {
        return AppUtil.getUrlProvider(getActivity()).getTermsAndConditionsUrl();
    }
}
