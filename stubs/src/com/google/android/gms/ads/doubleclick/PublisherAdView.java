/*
 * Stand-in for Google Play services' PublisherAdView (the served play-services-ads loads its ad
 * code from the Play services app, which can't be had here): on loadAd it shows a plain
 * placeholder banner marked "Ad", never a real ad, and tells its AdListener on the main looper.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends FrameLayout {

	// The banner size, 320 x 50 dp.
	private static final int BANNER_WIDTH_DP = 320;
	private static final int BANNER_HEIGHT_DP = 50;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;

	private final Runnable mNotifyLoaded = new Runnable() {
		@Override
		public void run() {
			if (mAdListener != null) {
				mAdListener.onAdLoaded();
			}
		}
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublisherAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		if (getChildCount() == 0) {
			TextView banner = new TextView(getContext());
			banner.setText("Ad");
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.GRAY);
			banner.setGravity(Gravity.CENTER);
			addView(banner, new LayoutParams(dp(BANNER_WIDTH_DP), dp(BANNER_HEIGHT_DP), Gravity.CENTER));
		}
		mMainHandler.post(mNotifyLoaded);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mMainHandler.removeCallbacks(mNotifyLoaded);
		removeAllViews();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
