package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.util.AdUtil;

/**
 * A placeholder fragment containing a PublisherAdView which is capable of displaying an ad.
 *
 */
public class AdvertisementFragment extends Fragment {

    /**
     * Bundle key for the last ad request parameter, kept so the same ad can be requested again
     * after the fragment is re-created.
     */
    private static final String STATE_AD_REQUEST_PARAM = "ad_request_param";

    private PublisherAdView mPublisherAdView;

    private AdvertisementListener mAdvertisementListener;

    private boolean isClosedByUser =false;
    // is ad fetched from server
    private boolean mIsAdLoaded = false;

    private String mAdRequestParam = "";

    public AdvertisementFragment() {
        //required empty constructor
    }

    public static AdvertisementFragment newInstance() {
        return new AdvertisementFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity has to implement AdvertisementListener. Otherwise this throws with
            // a clearer message than the bare cast would give.
            mAdvertisementListener = (AdvertisementListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdvertisementListener.");
        }
    }

    @Override
    public void onPause() {
        // The ad view is paused before the fragment pauses and resumed after it resumes.
        mPublisherAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublisherAdView.resume();
    }

    @Override
    public void onDestroy() {
        mPublisherAdView.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_advertisement, container, false);

        mPublisherAdView = (PublisherAdView) view
                .findViewById(R.id.f_advertisement_ad_view);

        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                mIsAdLoaded  = true;
                // The host is told on every successful load, including reloads from refreshAd.
                mAdvertisementListener.showAdvertisement();
            }
        });

        LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.f_advertisement_close_layout);
        closeButton. setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //close advertisement fragment

                isClosedByUser = true;
                // This only hides the ad. mIsAdLoaded stays true, and canShowAd reports false
                // until the next refreshAd.
                mAdvertisementListener.hideAdvertisement();
            }

        });

        // set the previous device orientation ad and its criteria respectively
        if (savedInstanceState != null) {
            // After re-creation the new ad view is empty, so the saved parameter is used to
            // request the ad again.
            mAdRequestParam = savedInstanceState.getString(STATE_AD_REQUEST_PARAM);
            refreshAd(mAdRequestParam);
        }
        return view;
    }

    /**
     * Called from calling activity to refresh advertisement with the specified request parameter.
     * 
     * @param adRequestParam The request parameter of the ad to be loaded.
     */
    public void refreshAd(String adRequestParam) {


        // set ad request param as it could be used in subsequent refresh
        mAdRequestParam = adRequestParam;

        // A new request clears the user's earlier close, so the new ad can be shown again.
        isClosedByUser = false;
        AdUtil.loadAd(mPublisherAdView, adRequestParam);
    }

    /**
     * Indicate if advertisement has been fetched from server and
     * has not been closed by user
     *
     * @return true if ad has been fetched from server and has not been closed by user.
     */
    public boolean canShowAd() {
        // Both conditions must hold, so a loaded ad that the user closed is not shown again until
        // refreshed.
        return !isClosedByUser && mIsAdLoaded;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView to reload the same ad.
        outState.putString(STATE_AD_REQUEST_PARAM, mAdRequestParam);
    }
}
