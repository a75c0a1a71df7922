/*
 * Creates the app-wide service objects once per process and holds them. onCreate optionally turns
 * on StrictMode and applies the configured locale. It then builds the config, data model, Gigya,
 * URL, network and GCM objects, a Google Analytics tracker only when tracking is enabled, and
 * finally the image loader. Package-private getters expose these objects, and AppUtil reaches them
 * by casting the application context. The chat manager is the exception: it is made on demand by
 * createChatManager.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.app.Application;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.chat.ChatManager;
import com.evvitix.mbc2ndscreenandroid.gcm.GcmClient;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * Main application class. Responsible for initialization service classes.
 */

public class App extends Application {
	private static final String TAG = LogUtil.makeLogTag(App.class);
	private static boolean LOGD = false;
	private static boolean STRICT = false;
	/**
	 * Computed once at class load; with both flags false StrictMode stays off, and it needs STRICT
	 * and LOGD both true.
	 */
	private static boolean STRICT_MODE = STRICT & LOGD;

	@Override
	public void onCreate() {
		super.onCreate();

		if (STRICT_MODE) {
			StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
			StrictMode.setVmPolicy(policy);
		}

		// Runs before the managers are built, so any resource lookup they make resolves against
		// the configured locale.
		setLocale(getString(R.string.cfg_appLocale));

		// setup managers
		mCfg = new Cfg(this);
		mDataModel = new DataModel();
		mGigyaManager = new GigyaManager(this);
		mUrlProvider = new UrlProvider(this);
		mNetworkManager = new NetworkManager(this);
		mGcmClient = new GcmClient(this);
		// With tracking off, mTracker stays null, so getTracker can return null.
		if (TrackingUtils.isTrackingEnabled(this)) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker_config);
		}

		initImageLoader();

		// Must follow Cfg construction, since AppUtil.getCfg returns this App's mCfg.
		if (LOGD) {
			Log.d(TAG, "UserID: " + AppUtil.getCfg(this).getUserId());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can bring back the device locale, so the configured one is
		// applied again.
		setLocale(getString(R.string.cfg_appLocale));
	}

	Cfg getCfg() {
		return mCfg;
	}

	DataModel getDataModel() {
		return mDataModel;
	}

	GigyaManager getGigyaManager() {
		return mGigyaManager;
	}

	NetworkManager getNetworkManager() {
		return mNetworkManager;
	}

	UrlProvider getUrlProvider() {
		return mUrlProvider;
	}

	GcmClient getGcmClient() {
		return mGcmClient;
	}

	Tracker getTracker() {
		return mTracker;
	}

	ChatManager getChatManager() {
		return mChatManager;
	}

	/**
	 * The app-wide ChatManager, created once the chat settings are stored; null until then.
	 */
	void createChatManager() {
		// The null check keeps one instance; later calls do nothing.
		if (mChatManager == null) {
			mChatManager = new ChatManager();
			mChatManager.onCreate(this);
		}
	}

	private Cfg mCfg;
	private DataModel mDataModel;
	private GigyaManager mGigyaManager;
	private UrlProvider mUrlProvider;
	private NetworkManager mNetworkManager;
	private GcmClient mGcmClient;
	private Tracker mTracker;
	private ChatManager mChatManager;

	private void initImageLoader() {
		// By default, images are cached in memory and on disk and fade in over 500 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageUtil.CustomFadeInDisplayer(500)).build();

		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCacheExtraOptions(1023, 682).build();
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}

	/**
	 * Set default locale to specified locale
	 * 
	 * @param localeString - string that will be used as Locale param
	 */
	private void setLocale(String localeString) {
		Locale locale = new Locale(localeString);
		Locale.setDefault(locale);

		// Updating the base context's resources makes later getString calls use the new locale.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
}
