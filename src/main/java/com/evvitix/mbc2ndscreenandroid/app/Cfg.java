package com.evvitix.mbc2ndscreenandroid.app;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.ui.view.UserProfileHeaderViewHolder;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration class. Holds application configuration data.
 * 
 * This class stores configuration data in two ways:
 * <ul>
 * <li>in shared preferences - this approach is used to store persistent application settings - for example user id</li>
 * <li>in memory - this approach is used to store non persistent application settings.
 * Such settings should be valid during whole application life-cycle</li>
 * </ul>
 * 
 *
 */
public class Cfg {
	/**
	 * Preference keys are persisted. Renaming one orphans the value stored under the old name.
	 */
	private static final String LOG_TAG = LogUtil.makeLogTag(Cfg.class);

	private static final String PREF_USER_ID = "user.id";
	private static final String PREF_LAST_USER_ID = "lastUserId";
	private static final String PREF_LAST_SEEN_ACTIVITY_ID = "lastSeenActivityId";
	private static final String PREF_GCM_REGISTRATION_ID_KEY = "gcm.registration_id";
	private static final String PREF_GCM_REGISTRATION_VERSION_KEY = "gcm.registration_version";
	private static final String PREF_USER_PROFILE_TAB_SELECTION = "userprofile.tab";
	private static final String PREF_CHAT_CFG_ID = "chat_cfg";
	private static final String PREF_GCM_ENABLED = "gcm.enabled";
	private static final String PREF_SUCCESFUL_LOGIN = "succesfulLogin";
	private static final String PREF_GCM_IGNORE_RECOVERY = "gcm.ignore_recovery";
	private static final String PREF_FILTER_POSITION_POPULARS = "filter.position.populars";
	private static final String PREF_FILTER_POSITION_PROGRAMS = "filter.position.programs";
	private static final String PREF_FILTER_POSITION_NEWSFEED = "filter.position.newsfeed";
	private static final String PREF_PRIVACY_SETTINGS_KEY = "privacy";
	private static final String PREF_TERMS_AND_CONDITIONS_SETTINGS_KEY = "terms";
	private static final String PREF_REMINDERS_ENABLED_KEY = "reminders";
	private static final String PREF_PROMOTION_SETTINGS_KEY = "promotion";
	private static final String PREF_NEWSLETTER_SETTINGS_KEY = "newsletter";

	/**
	 * URL keys live only in the in-memory map and must be set again after each process start.
	 */
	public static final String URL_MIDDLE_SERVER = "url.middle_server";
	public static final String URL_ARTICLES = "url.articles";
	public static final String URL_GRID = "url.grid";
	public static final String URL_PROGRAM = "url.program";
	public static final String URL_PROGRAM_NEWS = "url.program_news";
	public static final String URL_INTEREST_TAGS = "url.interest_tags";
	public static final String URL_CHANNELS = "url.channels";
	public static final String URL_PUSH_SERVER = "url.push_server";

	private static final String TIMESTAMP_STREAM = "timestampStream";
	private static final String TIMESTAMP_GRID = "timestampGrid";
	private static final String BACKUP_CHANNELS = "channelsBackup";

	/**
	 * REFRESH_INTERVAL_GRID is 4 h = 14,400,000 ms and REFRESH_INTERVAL_STREAM is 5 min = 300,000
	 * ms.
	 */
	private static final Long MINUTE_IN_MILLIS = 60000L;
	private static final Long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60L;
	private static final Long REFRESH_INTERVAL_GRID = HOUR_IN_MILLIS * 4L;
	private static final Long REFRESH_INTERVAL_STREAM = MINUTE_IN_MILLIS * 5L;

	public static final boolean EXIT_CONFIRMATION_DIALOG = true;

	private App mApp;
	/**
	 * Held in memory only, so it resets to false with each new process and on clear().
	 */
	private boolean mIsValid;

	/**
	 * temp settings map
	 */
	private Map<String, Object> mTmpSettings;

	protected Cfg(App app) {
		mApp = app;
		mIsValid = false;
		mTmpSettings = new HashMap<String, Object>();
	}

	/**
	 * Returns application version
	 * 
	 * @return - application version string or null
	 */
	public String getAppVersion() {
		String packageName = mApp.getPackageName();
		PackageManager packageManager = mApp.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns 0 if the package cannot be found.
	 */
	public int getAppVersionCode() {
		String packageName = mApp.getPackageName();
		PackageManager packageManager = mApp.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public void setUserId(String id) {
		setPrefString(PREF_USER_ID, id);
	}

	public String getUserId() {
		return getPrefString(PREF_USER_ID);
	}

	public void setLastChatUserName(String userId) {
		setPrefString(PREF_LAST_USER_ID, userId);
	}

	public String getLastChatUserName() {
		return getPrefString(PREF_LAST_USER_ID);

	}

	public boolean isValid() {
		return mIsValid;
	}

	public void setIsValid(boolean isValid) {
		mIsValid = isValid;

	}

	public String getUrl(String urlKey) {
		return getTempObject(urlKey, null);
	}

	public void setUrl(String key, String value) {
		mTmpSettings.put(key, value);
	}

	public ChatCfg getChatCfg() {
		return getTempObject(PREF_CHAT_CFG_ID, null);
	}

	public void setChatCfg(ChatCfg chatCfg) {
		setTmpObject(PREF_CHAT_CFG_ID, chatCfg);
	}

	public UserProfileHeaderViewHolder.UserProfileTab getUserProfileTabLastSelection() {
		return getTempObject(PREF_USER_PROFILE_TAB_SELECTION, UserProfileHeaderViewHolder.UserProfileTab.USER_ACTIVITY);
	}

	public void setUserProfileTabLastSelection(UserProfileHeaderViewHolder.UserProfileTab selectedTab) {
		setTmpObject(PREF_USER_PROFILE_TAB_SELECTION, selectedTab);
	}

	/**
	 * A result of -1 means no position has been stored.
	 */
	public int getFilterPositionPopulars() {
		return getTempObject(PREF_FILTER_POSITION_POPULARS, -1);
	}

	public void setFilterPositionPopulars(int position) {
		setTmpObject(PREF_FILTER_POSITION_POPULARS, position);
	}

	public String getFilterPositionPrograms() {
		return getTempObject(PREF_FILTER_POSITION_PROGRAMS, null);
	}

	public void setFilterPositionPrograms(String genre) {
		setTmpObject(PREF_FILTER_POSITION_PROGRAMS, genre);
	}

	public int getFilterPositionStream() {
		return getTempObject(PREF_FILTER_POSITION_NEWSFEED, -1);
	}

	public void setFilterPositionStream(int position) {
		setTmpObject(PREF_FILTER_POSITION_NEWSFEED, position);
	}

	/**
	 * A registration is valid only for the app version code it was stored with. A missing version
	 * reads as Integer.MIN_VALUE, which never equals a real code, so it counts as changed. In that
	 * case the stored id is cleared to force registration again.
	 */
	public String getGcmRegistrationId() {
		String registrationId = getPrefString(PREF_GCM_REGISTRATION_ID_KEY);
		if (registrationId == null || registrationId.isEmpty()) {
			return null;
		}
		int registeredVersion = getPrefInt(PREF_GCM_REGISTRATION_VERSION_KEY);
		int currentVersion = getAppVersionCode();
		if (registeredVersion != currentVersion) {
			Log.i(LOG_TAG, "App version changed.");
			setPrefString(PREF_GCM_REGISTRATION_ID_KEY, null);
			return null;
		}
		return registrationId;
	}

	/**
	 * Stores the id together with the current version code so getGcmRegistrationId can detect
	 * upgrades.
	 */
	public void setGcmRegistrationId(String registrationId) {
		setPrefString(PREF_GCM_REGISTRATION_ID_KEY, registrationId);
		setPrefInt(PREF_GCM_REGISTRATION_VERSION_KEY, getAppVersionCode());
	}

	/**
	 * Returns gcm enabled preference or null if not set.
	 */
	private Boolean getGcmEnabled() {
		// The null default keeps three states apart: never set (null), disabled and enabled.
		// isGcmInitialized relies on that.
		return getPrefBoolean(PREF_GCM_ENABLED, null);
	}

	public void setGcmEnabled(boolean value) {
		setPrefBoolean(PREF_GCM_ENABLED, value);
	}

	public Boolean getSuccessLogin() {
		return getPrefBoolean(PREF_SUCCESFUL_LOGIN, false);
	}

	public void setSuccessLogin(boolean value) {
		setPrefBoolean(PREF_SUCCESFUL_LOGIN, value);
	}

	public boolean isGcmEnabled() {
		Boolean isEnabled = getGcmEnabled();
		return (isEnabled != null && isEnabled.booleanValue());
	}


	public boolean isGcmInitialized() {
		return getGcmEnabled() != null;
	}

	public boolean getGcmIgnoreRecovery() {
		return getPrefBoolean(PREF_GCM_IGNORE_RECOVERY);
	}

	public void setGcmIgnoreRecovery(boolean value) {
		setPrefBoolean(PREF_GCM_IGNORE_RECOVERY, value);
	}

	public void setProfileVisibility(boolean value) {
		setPrefBoolean(PREF_PRIVACY_SETTINGS_KEY, value);
	}

	public boolean getProfileVisibility() {
		return getPrefBoolean(PREF_PRIVACY_SETTINGS_KEY);
	}

	public void setRemindersEnabled(boolean value) {
		setPrefBoolean(PREF_REMINDERS_ENABLED_KEY, value);
	}

	/**
	 * Reminders default to on; the other boolean settings default to false.
	 */
	public boolean getRemindersEnabled() {
		return getPrefBoolean(PREF_REMINDERS_ENABLED_KEY, true);
	}

	public void setTermsAndConditionsSettings(boolean value) {
		setPrefBoolean(PREF_TERMS_AND_CONDITIONS_SETTINGS_KEY, value);
	}

	public void setPromotionSettings(boolean value) {
		setPrefBoolean(PREF_PROMOTION_SETTINGS_KEY, value);
	}

	public boolean getPromotionSettings() {
		return getPrefBoolean(PREF_PROMOTION_SETTINGS_KEY);
	}

	public void setNewsletterSettings(boolean value) {
		setPrefBoolean(PREF_NEWSLETTER_SETTINGS_KEY, value);
	}

	public void setLastSeenActivityID(String activityId) {
		setPrefString(PREF_LAST_SEEN_ACTIVITY_ID, activityId);
	}

	public String getLastSeenActivityID() {
		return getPrefString(PREF_LAST_SEEN_ACTIVITY_ID);
	}

	public boolean getNewsletterSettings() {
		return getPrefBoolean(PREF_NEWSLETTER_SETTINGS_KEY);
	}

	public boolean isUpdateOfGridRequired() {
		// An unset timestamp reads as Long.MIN_VALUE. Adding the interval stays far below the
		// current time without overflow, so an update is required.
		return (getPrefLong(TIMESTAMP_GRID) + REFRESH_INTERVAL_GRID) < System.currentTimeMillis();
	}

	public void setTimestampOfStreamUpdate(long timeStampMillis) {
		setPrefLong(TIMESTAMP_STREAM, timeStampMillis);
	}

	public boolean isUpdateOfStreamRequired() {
		return (getPrefLong(TIMESTAMP_STREAM) + REFRESH_INTERVAL_STREAM) < System.currentTimeMillis();
	}

	public void setTimestampOfGridUpdate(long timeStampMillis) {
		setPrefLong(TIMESTAMP_GRID, timeStampMillis);
	}

	/**
	 * Stores a backup of the channels, one channel per line, in one string preference.
	 * 
	 * @param channelsLogos - channels to store
	 */
	public void setChannels(List<Channel> channelsLogos) {

		StringBuilder sb = new StringBuilder();
		for (Channel mChannel : channelsLogos) {
			sb.append(mChannel.toString()).append("\n");
		}
		setPrefString(BACKUP_CHANNELS, sb.toString());
	}

	/**
	 * Maps channel id to logo URL. Lines that Channel.fromString turns into null are skipped, and
	 * a repeated id keeps the last logo. Without a backup the map is empty.
	 */
	public Map<String, String> getChannelsLogos() {
		String channelsString = getPrefString(BACKUP_CHANNELS);
		Map<String, String> channels = new HashMap<String, String>();

		if (channelsString != null) {

			String[] channelsArray = channelsString.split("\n");

			for (String item : channelsArray) {

				Channel mChannel = Channel.fromString(item);

				if (mChannel != null) {
					channels.put(mChannel.getId(), mChannel.getLogoUrl());
				}
			}
		}
		return channels;
	}

	/**
	 * Returns shared preferences for application
	 * 
	 * @return - shared preferences instance
	 */
	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mApp);
	}

	/**
	 * Reads string shared preference by preference key.
	 * 
	 * @param key - preference key
	 * @return - preference value (or null if specified key not exists)
	 */
	private String getPrefString(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.getString(key, null);
	}

	/**
	 * Saves string shared preference.
	 * 
	 * @param key - preference key
	 * @param value - preferences value
	 */
	private void setPrefString(String key, String value) {
		SharedPreferences prefs = getPrefs();
		// commit() writes to disk synchronously on the calling thread. Its success result is
		// ignored.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Reads bool shared preference by preference key.
	 * 
	 * @param key - preference key
	 * @return - preference value (or false if specified key not exists)
	 */
	private boolean getPrefBoolean(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.getBoolean(key, false);
	}

	/**
	 * Reads bool shared preference by preference key.
	 * 
	 * @param key - preference key
	 * @return - preference value (or defaultValue if specified key not exists)
	 */
	private Boolean getPrefBoolean(String key, Boolean defaultValue) {
		SharedPreferences prefs = getPrefs();

		// contains() separates a missing key from a stored false, which getBoolean alone cannot
		// do.
		boolean exists = PreferenceManager.getDefaultSharedPreferences(mApp).contains(key);
		return exists ? Boolean.valueOf(prefs.getBoolean(key, false)) : defaultValue;
	}

	/**
	 * Saves bool shared preference.
	 * 
	 * @param key - preference key
	 * @param value - preferences value
	 */
	private void setPrefBoolean(String key, boolean value) {
		SharedPreferences prefs = getPrefs();
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Reads int shared preference by preference key.
	 * 
	 * @param key - preference key
	 * @return - preference value (or Integer.MIN_VALUE if specified key not exists)
	 */
	private int getPrefInt(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.getInt(key, Integer.MIN_VALUE);
	}

	/**
	 * Saves int shared preference.
	 * 
	 * @param key - preference key
	 * @param value - preferences value
	 */
	private void setPrefInt(String key, int value) {
		SharedPreferences prefs = getPrefs();
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * Reads long shared preference by preference key.
	 * 
	 * @param key - preference key
	 * @return - preference value (or Long.MIN_VALUE if specified key not exists)
	 */
	private long getPrefLong(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.getLong(key, Long.MIN_VALUE);
	}

	/**
	 * Saves long shared preference.
	 * 
	 * @param key - preference key
	 * @param value - preferences value
	 */
	private void setPrefLong(String key, long value) {
		SharedPreferences prefs = getPrefs();
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * Stores temp object
	 * 
	 * @param key - hash key
	 * @param value - object to store
	 */
	private void setTmpObject(String key, Object value) {
		mTmpSettings.put(key, value);
	}

	/**
	 * Returns temp object
	 * 
	 * @param key - hash key
	 * @param defaultValue - to be returned if no object is stored
	 */
	@SuppressWarnings("unchecked")
	private <T> T getTempObject(String key, T defaultValue) {
		Object o = mTmpSettings.get(key);
		return (o != null) ? (T) o : defaultValue;
	}

	/**
	 * Wipes both persistent and in-memory settings. Afterwards GCM reads as uninitialised, the
	 * user id is null and both refresh checks report an update as required.
	 */
	public void clear() {
		setSuccessLogin(false);
		mIsValid = false;
		mTmpSettings.clear();
		getPrefs().edit().clear().commit();
	}
}
