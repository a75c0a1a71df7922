/*
 * Builds the service URLs the app calls. Feed URLs come from the app configuration or from
 * constants; their version marker is replaced and a 'hash' query parameter is added. Middle-server
 * URLs are the configured server base, a fixed API path and a function name. The hash is an
 * HmacSHA256 of everything after the first '?', Base64-encoded and then form-escaped. Instance
 * methods need the Context given to the constructor to read configured URLs through
 * AppUtil.getCfg, while the static helpers need no instance.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.content.Context;
import android.util.Base64;

import com.evvitix.mbc2ndscreenandroid.util.guava.UrlEscapers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides complete service URLs
 *  - adds hash value to URL
 */
public class UrlProvider {
	private static final boolean IS_DEBUG = false;
	
	/**
	 * Marker inside configured URLs that replaceApiVersion swaps for the fixed version text 'v1'.
	 */
	private static final String VERSION_PLACEHOLDER = "[VERSION]";

	private final Context mCtx;

	public UrlProvider(Context c) {
		mCtx = c;
	}

	/**
	 * Null passes straight through. Every occurrence of the marker is replaced, so
	 * 'host/[VERSION]/feed' becomes 'host/v1/feed'.
	 */
	private String replaceApiVersion(String url) {
		if (url == null)
			return null;
		return url.replace(VERSION_PLACEHOLDER, "v1");
	}
	
	/**
	 * Appends 'hash' parameter, computed from the query string, to the URL.
	 * see computeHash
	 */
	public static String addHashToUrl(String url) {
		if (url == null)
			return null;
		
		// Only the text after the first '?' is hashed, so for 'a?x=1&y=2' the input is 'x=1&y=2'.
		// A URL with no '?', or with nothing after it, comes back unchanged.
		final String ps = "?";
		if (!url.contains(ps))
			return url;
		
		int idx = url.indexOf(ps);
		String clips = url.substring(idx+1);
		int l = clips.length();
		
		if (l == 0)
			return url;
		
		String hash = computeHash(clips);
		// When computeHash returns null because HMAC could not be set up, the URL is returned
		// without any hash parameter.
		if (hash != null) {
			url = url + "&hash=" + hash;
		}
		return url;
	}	
	
	
	
	/**
	 * Key bytes shared by every computeHash call; getBytes uses the platform default charset.
	 */
	private static final String SECRET_KEY_FOR_HASHING_STRING = "HASHING_SECRET_PLACEHOLDER";
	private static final byte[] SECRET_KEY_FOR_HASHING = SECRET_KEY_FOR_HASHING_STRING.getBytes();

	
	/**
	 * Computes a Base64 encoded HmacSHA256 of the parameters and escapes it
	 * for use as a URL parameter.
	 *
	 * @param paramsStr query string parameters
	 * @return hash code, or null if hashing is not available
	 */
	public static String computeHash(String paramsStr) {
		
		String result = null;
		Mac sha256_HMAC = null;
		
		// A failure to obtain the algorithm or to initialise the key returns null, which
		// addHashToUrl treats as no hash.
		try {
			sha256_HMAC = Mac.getInstance("HmacSHA256");
		} catch (NoSuchAlgorithmException e1) {
			return result;
		}
		SecretKeySpec secret_key = new SecretKeySpec(SECRET_KEY_FOR_HASHING, "HmacSHA256");
		
		try {
			sha256_HMAC.init(secret_key);
		} catch (InvalidKeyException e) {
			return result;
		}
		
		// The input is encoded with the default charset. NO_WRAP keeps the Base64 text on one
		// line, and encodeParameter then escapes characters such as '+', '/' and '=' so the value
		// survives inside a query string.
		result = Base64.encodeToString(sha256_HMAC.doFinal(paramsStr.getBytes()), Base64.NO_WRAP);
		result = encodeParameter(result);
		return result;
	}	

	/**
	 * Escapes a single parameter name or value of a URI query string.
	 */
	public static String encodeParameter(String param) {
		return UrlEscapers.urlFormParameterEscaper().escape(param);
	}	
	
	/**
	 * Escapes a URL; returns an empty string for null.
	 */
	public static String encodeUrl(String url) {
		if (url == null)
			return "";
		// The fragment escaper leaves characters that are legal in a URL fragment, such as '/' and
		// '?', unescaped, so a whole URL can be passed in.
		return UrlEscapers.urlFragmentEscaper().escape(url);
	}
	
	
	/**
	 * Grid feed URL with the "removeLimit=true" parameter and its hash.
	 */
	public String getGridUrl() {
		// Returns null when 'url.grid' is not configured. The hash covers only the fixed text
		// 'removeLimit=true', and a '?' is always appended, so the configured URL is expected to
		// have no query of its own.
		String _url = AppUtil.getCfg(mCtx).getUrl("url.grid");
		if (_url == null)
			return null;
		String promo_url = replaceApiVersion(_url);
	
		String _key = "removeLimit=true";
		
		return promo_url + "?" + _key + "&hash=" + computeHash(_key);
	}

	
	/**
	 * Every middle-server function URL has the form '<server>/middle_api/<function>'. String
	 * concatenation turns a missing 'url.middle_server' entry into the text 'null' at the front.
	 */
	private String getMiddleServerUrl() {
		String middle_server = AppUtil.getCfg(mCtx).getUrl("url.middle_server");
		return middle_server + "/middle_api/";
	}
	
	private String getMiddleServerFunctionUrl(String function) {
		
		return getMiddleServerUrl() + function;
	}

	
	
	/**
	 * Yields the same URL as getGetUserActivityUrl.
	 */
	public String getUserActivityUrl() {
		String middle_server = getMiddleServerUrl();
		return middle_server + "UserActivity.GetUserActivity";
	}
	
	
	
	public String getGetStreamUrl() {
		return getMiddleServerFunctionUrl("Stream.GetStream");
	}	
	
	
	public static final String PROGRAM_NEWS_URL = "http://www.broadcaster.example/ProgramFeeds/rest/feeds/programNews.json";
	/**
	 * The program id is appended unescaped. The version marker is replaced before hashing, so the
	 * hashed text 'sections=<id>' matches what is sent.
	 */
	public String getProgramNewsUrl(String programId) {
		String url = PROGRAM_NEWS_URL + "?sections=" + programId;

		url = replaceApiVersion(url);
		url = addHashToUrl(url);
		return url;
	}	
	
	/**
	 * Get push notification user url
	 */
	public String getPushRegisterUrl() {
		// Every getter from here through getGetPopularsUrl returns the middle-server base plus a
		// fixed Module.Function name, with no hash.
		String url = getMiddleServerFunctionUrl("Push.RegisterPost");
		return url;
	}

	
	/**
	 * UnRegister push notification user
	 */
	public String getPushUnRegisterUrl() {
		String url = getMiddleServerFunctionUrl("Push.UnRegister");
		return url;
	}
	
	
	public String getSetFavoriteUrl() {
		String url = getMiddleServerFunctionUrl("Favourite.SetFavourite");
		return url;
	}
	
	
	public String getRemoveFavoriteUrl() {
		String url = getMiddleServerFunctionUrl("Favourite.RemoveFavourite");
		return url;
	}	
	
	
	public String getGetFavoritesUrl() {
		String url = getMiddleServerFunctionUrl("Favourite.GetFavourites");
		return url;
	}
	
	
	public String getSetCheckinUrl() {
		String url = getMiddleServerFunctionUrl("Checkin.SetCheckin");
		return url;
	}	
	
	
	public String getGetCheckinsUrl() {
		String url = getMiddleServerFunctionUrl("Checkin.GetCheckins");
		return url;
	}
	
	
	public String getGetCheckinsCountUrl() {
		String url = getMiddleServerFunctionUrl("Checkin.GetCheckinsCount");
		return url;
	}	
	
	
	public String getGetPhotoCheckinsUrl() {
		String url = getMiddleServerFunctionUrl("Checkin.GetPhotoCheckins");
		return url;
	}
	
	
	public String getGetFriendsActivityUrl() {
		String url = getMiddleServerFunctionUrl("UserActivity.GetFriendsActivity");
		return url;
	}	
	
	
	public String getGetFriendsInfoUrl() {
		String url = getMiddleServerFunctionUrl("Profile.GetFriendsInfo");
		return url;
	}	
	
	
	public String getGetProfileInfoUrl() {
		String url = getMiddleServerFunctionUrl("Profile.GetProfileInfo");
		return url;
	}	
	
	
	public String getGetUnknownProfileInfoUrl() {
		String url = getMiddleServerFunctionUrl("Profile.GetUnknownProfileInfo");
		return url;
	}	
	
	
	public String getGetUserActivityUrl() {
		String url = getMiddleServerFunctionUrl("UserActivity.GetUserActivity");
		return url;
	}	
	
	
	public String getGetProfileCountsUrl() {
		String url = getMiddleServerFunctionUrl("Profile.GetProfileCounts");
		return url;
	}
	
	
	public String getSetCommentUrl() {
		String url = getMiddleServerFunctionUrl("Comments.SetComment");
		return url;
	}	
	
	
	public String getGetCommentsUrl() {
		String url = getMiddleServerFunctionUrl("Comments.GetComments");
		return url;
	}	
	
	
	public String getGetStreamsInfoUrl() {
		String url = getMiddleServerFunctionUrl("Comments.GetStreamsInfo");
		return url;
	}
	
	
	public String getGetPopularsUrl() {
		String url = getMiddleServerFunctionUrl("Checkin.GetPopulars");
		return url;
	}	
	
	
	public String getProgramJSONUrl(String programID) {
		// The configured 'url.program' entry is concatenated without a null check, and the hash
		// covers 'sections=<id>'.
		String url = AppUtil.getCfg(mCtx).getUrl("url.program") + "?sections=" + programID;

		url = replaceApiVersion(url);
		url = addHashToUrl(url);
		return url;
	}		
	
	
	public String getArticleBodyUrl(String programID) {
		// The hash covers 'articleUUIDs=<id>&fullDetails=true', which is everything after the '?'.
		String url = AppUtil.getCfg(mCtx).getUrl("url.articles") + "?articleUUIDs=" + programID + "&fullDetails=true";

		url = replaceApiVersion(url);
		url = addHashToUrl(url);
		return url;		
	}	
	
	
	
	public static final String CHANNELS_URL = "http://www.broadcaster.example/ProgramFeeds/rest/feeds/channels.json";
	public static final String CONFIG_URL = "http://www.broadcaster.example/ProgramFeeds/rest/feeds/config.json";
	
	/**
	 * Fixed web pages, with no configuration lookup, version marker or hash.
	 */
	public String getForgotPasswordUrl() {
		return "http://www.broadcaster.example/ar/reset-password.html";
	}

	public String getTermsAndConditionsUrl() {
		return "http://www.broadcaster.example/en/terms-and-conditions.html";
	}
	
	
	public String getAddMemeUrl() {
		// Unlike the other middle-server calls, this path skips '/middle_api/' and gets no hash.
		String middle_server = AppUtil.getCfg(mCtx).getUrl("url.middle_server");
		middle_server += "/mbc2ndscreenserver-webservice/service/memeService/addMeme";
		
		return middle_server;
	}
	
}
