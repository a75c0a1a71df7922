/*
 * Wraps the Gigya Android SDK for social-provider login, email/password sign-in, registration,
 * profile updates, sharing and poll results and votes. Many operations build a GSObject of
 * parameters, send it through mGSApi, and pass an inner GSResponseListener that reads the error
 * code and turns it into calls on a small listener interface the app implements. State shared
 * across calls is the SDK session held by mGSApi, the regToken field, and the user id kept in Cfg
 * through AppUtil. Profile updates and sharing instead post form-encoded bodies straight to the
 * accounts.gigya.com REST endpoint with Apache HttpClient, on an AsyncTask or on the calling
 * thread. finalizeRegistration only sends a request after an earlier response has stored a
 * registration token.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import android.content.Context;
import android.os.AsyncTask;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.google.gson.Gson;
import com.evvitix.mbc2ndscreenandroid.model.PollOptionResult;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.json.gigya.MediaObject;
import com.evvitix.mbc2ndscreenandroid.model.json.gigya.UserAction;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GigyaManager {

	/**
	 * API_KEY is passed to GSAPI in the constructor and placed in every direct REST post; SECRET
	 * is URL-encoded into those posts.
	 */
	public static final String API_KEY = "YOUR_GIGYA_API_KEY";
	public static final String SECRET = "YOUR_GIGYA_SECRET";

	private static final boolean IS_DEBUG = false;
	private static final String LOG_TAG = LogUtil.makeLogTag(GigyaManager.class);
	private static final boolean USE_HTTP = false;
	private static final boolean USE_HTTPS = true;

	public static final String FB_PROVIDER_ID = "facebook";
	public static final String TW_PROVIDER_ID = "twitter";
	private static final String GOOGLE_PROVIDER_ID = "google";

	/**
	 * Codes compared with GSResponse.getErrorCode(); ERROR_CODE_OK (0) is the only value any
	 * listener treats as success.
	 */
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_SESSION_NOT_VALID = 403012;
	public static final int ERROR_CODE_SCHEMA_VALIDATION_FAILED = 400006;
	public static final int ERROR_CODE_BIRTH_DATE_IN_THE_FUTURE = 400006;
	public static final int ERROR_CODE_PWD_NOT_VALID = 400009;
	/**
	 * Key read from a pending-registration reply to provider login; the other registration replies
	 * are read under "regToken" instead.
	 */
	private static final String KEY_REGISTRATION_TOKEN = "x_regToken";
	
	
	private static final String KEY_INCLUDE = "include";

	private static final String KEY_PROVIDER = "provider";
	public static final int ERROR_CODE_ACCOUNT_PENDING_REGISTRATION = 206001;
	public static final int ERROR_CODE_ACCOUNT_PENDING_VERIFICATION = 206002;
	public static final int ERROR_CODE_LOGIN_ALREADY_EXIST = 403043;
	public static final int ERROR_CODE_403005 = 403005;
	

	/**
	 * Names the poll in both reaction-count calls, so results and votes address the same poll.
	 */
	private static final String KEY_POLL_ID = "barID"; 
	// for socialize.incrementReactionsCount
	private static final String KEY_OPTION_ID = "buttonId";

	/**
	 * Array in the getReactionsCount reply that holds one object per poll option.
	 */
	private static final String KEY_OPTION_RESULTS = "counts";
	// poll option vote count in poll result
	private static final String KEY_OPTION_VOTES = "count";

	/** Gigya Methods **/
	private static final String METHOD_INTI_REGISTRATION = "accounts.initRegistration";
	private static final String METHOD_REGISTER = "accounts.register";
	/**
	 * Besides being SDK method names, METHOD_ACCOUNT_INFO_SET is appended to the REST base URL for
	 * the direct profile posts.
	 */
	private static final String METHOD_ACCOUNT_INFO = "accounts.getAccountInfo";
	private static final String METHOD_ACCOUNT_INFO_SET = "accounts.setAccountInfo";
	private static final String METHOD_GIGYA_LOGIN = "accounts.login";
	private static final String METHOD_SESSION_INFO = "socialize.getSessionInfo";
	private static final String METHOD_POLL_RESULT = "socialize.getReactionsCount";
	private static final String METHOD_POLL_VOTE = "socialize.incrementReactionsCount";

	private static final String KEY_SECRET = "secret";
	/**
	 * Key under which replies carry the user id that is saved into Cfg.
	 */
	private static final String KEY_USER_ID = "UID";
	/** Gigya Methods end **/

	private GSAPI mGSApi;
	/**
	 * Used to build GSAPI and to reach Cfg and the data model through AppUtil.
	 */
	private Context mContext;
	/**
	 * Null until a reply stores a token; set by GigyaInitRegListener, GigyaLoginListener and
	 * FinalizeRegistrastionListener, and read by finalizeRegistration.
	 */
	private String regToken;

	/**
	 * Creates the SDK client once per manager, so every request and the session below go through
	 * this one GSAPI instance.
	 */
	public GigyaManager(Context c) {
		mContext = c;
		mGSApi = new GSAPI(API_KEY, mContext);
	}

	/**
	 * A missing session counts as invalid, so this returns false instead of failing.
	 */
	public boolean isSessionValid() {
		boolean sessionValidiy = false;
		GSSession session = mGSApi.getSession();

		if (session != null) {
			sessionValidiy = session.isValid();
		}
		return sessionValidiy;
	}

	/**
	 * Returns null when there is no session; providerLogin sends this value as the "secret"
	 * parameter.
	 */
	String getSessionSecret() {
		String secret = null;
		GSSession session = mGSApi.getSession();
		if (session != null) {
			secret = session.getSecret();
		}
		return secret;
	}

	private void setRegToken(String regToken) {
		this.regToken = regToken;
	}

	public String getRegToken() {
		return regToken;
	}

	/**
	 * Initiate Facebook login
	 * 
	 * @param loginListener
	 */
	public void fbLogin(LoginListener loginListener) {
		providerLogin(FB_PROVIDER_ID, loginListener);
	}

	/**
	 * Initiate Twitter login
	 * 
	 * @param loginListener
	 */
	public void twLogin(LoginListener loginListener) {
		providerLogin(TW_PROVIDER_ID, loginListener);
	}
	
	/**
	 * Initiate Google login
	 * 
	 * @param loginListener
	 */
	public void googleLogin(LoginListener loginListener) {
		providerLogin(GOOGLE_PROVIDER_ID, loginListener);
	}
	

	/**
	 * Gigya account login
	 * 
	 * @param email
	 * @param password
	 * @param listener
	 */
	public void gigyaSignIn(String email, String password,
			SignInListener listener) {
		gigyaLogin(email, password, listener);
	}

	/**
	 * The reply goes to GigyaSignInListener, which stores the returned UID in Cfg before telling
	 * the caller it succeeded.
	 */
	private void gigyaLogin(String usnerName, String password,
			SignInListener updateUserSettings) {
		GigyaSignInListener signInListener = new GigyaSignInListener(
				updateUserSettings);

		GSObject params = new GSObject();
		params.put("loginID", usnerName);
		params.put("password", password);

		mGSApi.sendRequest(METHOD_GIGYA_LOGIN, params, true, signInListener,
				null);
	}

	private void providerLogin(final String providerId,
			final LoginListener loginListener) {

		// Wrapping lets every listener further down call back without checking for null, even when
		// the caller passed none.
		LoginListener nullSafeLoginListener = new NotNullLoginListener(
				loginListener);

		// With a valid session and a saved successful login, the session is first checked for this
		// provider; a 403012 reply makes CheckSessionProviderListener link the provider to the
		// current session. Otherwise a full provider login starts.
		if (isSessionValid()
				&& AppUtil.getCfg(mContext).getSuccessLogin() ) {

			GSObject params = new GSObject();
			params.put("secret", getSessionSecret());
			params.put("provider", providerId);

			CheckSessionProviderListener cspl = new CheckSessionProviderListener(
					mGSApi, nullSafeLoginListener, providerId);

			mGSApi.sendRequest(METHOD_SESSION_INFO, params, true, cspl, null);

		} else {
			GSObject gsParams = new GSObject();
			gsParams.put("provider", providerId);
			GigyaLoginListener gigyaLoginListener = new GigyaLoginListener(
					nullSafeLoginListener);
			try {
				// If the SDK throws, the failure is reported once through onError instead of
				// escaping to the caller.
				mGSApi.login(gsParams, gigyaLoginListener, null);
			} catch (Exception e) {
				nullSafeLoginListener.onError();
			}
		}
	}

	/**
	 * On success the token is stored in regToken before onSuccess runs, so finalizeRegistration
	 * can use it right away; a success reply without "regToken" triggers neither callback.
	 */
	public void initRegistration(InitRegListener initRegListener) {
		GigyaInitRegListener gl = new GigyaInitRegListener(initRegListener);

		GSObject params = new GSObject();
		params.put("format", "json");
		mGSApi.sendRequest(METHOD_INTI_REGISTRATION, params, true, gl, null);

	}

	/**
	 * Uses the same listener as finalization, so a successful register also sets up the session
	 * and saves the UID.
	 */
	public void register(GSObject params, FinalizeRegListener finalizeListener) {
		FinalizeRegistrastionListener registerListener = new FinalizeRegistrastionListener(
				finalizeListener);
		mGSApi.sendRequest(METHOD_REGISTER, params, true, registerListener, null);
	}

	/**
	 * To finalize registration of already initiated registration ({@link #initRegistration(InitRegListener)} ).
	 * @param finalizeListener
	 */
	public void finalizeRegistration(
			FinalizeRegListener finalizeListener) {
		// With no stored token nothing is sent and no callback fires, so the caller waits for
		// nothing.
		if (regToken != null) {
			GSObject params = new GSObject();
			params.put("regToken", regToken);
			FinalizeRegistrastionListener finalizeRegListener = new FinalizeRegistrastionListener(
					finalizeListener);
			mGSApi.sendRequest("accounts.finalizeRegistration", params, true,
					finalizeRegListener, null);
		}
	}

	/**
	 * Returns true when there was no valid session (already logged out) and false after asking the
	 * SDK to log out, so false does not mean failure here.
	 */
	public boolean logOutUser() {
		boolean bReturn = false;
		if (!isSessionValid()) {
			bReturn = true;
		} else {
			mGSApi.logout();
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * The parameters go out unchanged; the reply reaches onSuccess only for code 0, and every
	 * other code is passed to onError.
	 */
	public void setAccountInfoReg(AccountInfoListener setAcoInfo, GSObject param) {
		GigyaSetAccountInfoListener gl = new GigyaSetAccountInfoListener(
				setAcoInfo);
		mGSApi.sendRequest(METHOD_ACCOUNT_INFO_SET, param, true, gl, mContext);
	}

	/**
	 * The values from Cfg are concatenated in their string form, so they must already be JSON
	 * literals; with true, false, true the data becomes
	 * {"terms":true,"newsletters":true,"promotion":false,"activityVisibility":true}.
	 * updateUserProfile must run before execute because it prepares the body that the task posts.
	 */
	public void setAccountInfo(final OnProfileUpdateListener listener,
			GSObject profileInfo) {

		Cfg c = AppUtil.getCfg(mContext);

		String profileObject = profileInfo.toJsonString();
		String dataObject = "{" + "\"terms\":" + true + "," + "\"newsletters\":"
				+ c.getNewsletterSettings() + "," 
				+ "\"promotion\":"  
			    + c.getPromotionSettings() + ","  
				+ "\"activityVisibility\":"
				+ c.getProfileVisibility() + "}";
		UpdateUserProfileRequest updateProfileRequest = new UpdateUserProfileRequest(listener);
		String url = updateProfileRequest
				.updateUserProfile(profileObject, dataObject);
		updateProfileRequest.execute(new String[] { url });
	}

	/**
	 * Posts on the calling thread and blocks until the reply is read, so it must not be called
	 * from the Android main thread. The profile is rebuilt from the stored UserProfileModel so
	 * that only the visibility flag changes.
	 */
	public boolean updateAccountVisibility(boolean isVisible) {

		String uri = "https://accounts.gigya.com/" + METHOD_ACCOUNT_INFO_SET;
		UserProfileModel userProfileModel = AppUtil.getDataModel(mContext)
				.getUserProfile();
		Cfg c = AppUtil.getCfg(mContext);

		// Without a stored profile no request is made and the result is false.
		if (userProfileModel != null) {

			GSObject profileInfo = new GSObject();
			profileInfo.put("photoURL", userProfileModel.getPhotoURL());
			profileInfo.put("thumbnailURL", userProfileModel.getThumbnailURL());
			profileInfo.put("firstName", userProfileModel.getFirstName());
			profileInfo.put("lastName", userProfileModel.getLastName());
			profileInfo.put("gender", userProfileModel.getGender());
			profileInfo.put("email", userProfileModel.getEmail());
			profileInfo.put("country", userProfileModel.getCountry());
			profileInfo.put("bio", userProfileModel.getBio());
			// Birth fields are sent as strings through String.valueOf, so a numeric 7 becomes "7".
			profileInfo.put("birthDay",
					String.valueOf(userProfileModel.getBirthDay()));
			profileInfo.put("birthMonth",
					String.valueOf(userProfileModel.getBirthMonth()));
			profileInfo.put("birthYear",
					String.valueOf(userProfileModel.getBirthYear()));

			String profileObject = profileInfo.toJsonString();
			// Same data object as setAccountInfo, except that activityVisibility comes from the
			// argument instead of Cfg.
			String dataObject = "{" + "\"terms\":" + true + ","
					+ "\"newsletters\":" + c.getNewsletterSettings() + ","
					+ "\"promotion\":"
					+ c.getPromotionSettings() + "," 
					+ "\"activityVisibility\":" + isVisible + "}";

			String secret = SECRET;
			// If encoding fails the method returns false before any network call.
			try {
				secret = URLEncoder.encode(secret, "utf-8");
				profileObject = URLEncoder.encode(profileObject, "utf-8");
				dataObject = URLEncoder.encode(dataObject, "utf-8");
			} catch (Exception e) {
				return false;
			}

			String urlParams = "&apiKey=" + API_KEY + "&secret=" + secret
					+ "&UID=" + c.getUserId();
			urlParams += "&profile=" + profileObject;
			urlParams += "&data=" + dataObject;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri);
			try {
				httpPost.setHeader("content-type",
						"application/x-www-form-urlencoded");
				StringEntity strEntity = new StringEntity(urlParams, "UTF-8");
				strEntity.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(strEntity);
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();

				// Success needs HTTP 200 and a body containing "\"statusCode\": 200" with that
				// exact spacing; any other HTTP status falls through to the final false.
				if (statusCode == HttpStatus.SC_OK) {
					StringBuilder builder = new StringBuilder();
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					String returnedResult = builder.toString();
					return returnedResult.contains("\"statusCode\": 200");

				}
			} catch (Exception e) {
				return false;
			} finally {
				// Runs on every exit, including the returns inside try, so the client's
				// connections are always released.
				httpClient.getConnectionManager().shutdown();
			}
			return false;
		} else {
			return false;
		}

	}
	
	/**
	 * Links another provider to the current session; listener is not wrapped in
	 * NotNullLoginListener, so it must not be null. Success arrives as onSuccess(null) because
	 * AddConnectionListener passes no token.
	 */
	public void addConnection(final LoginListener listener, String provider) {
		GSObject params = new GSObject();
		params.put("provider", provider);
		
		CheckSessionProviderListener.AddConnectionListener addConnectionListener = new CheckSessionProviderListener.AddConnectionListener(listener);
		
		try {
			mGSApi.addConnection(params, addConnectionListener, null);
		} catch (Exception e) {
			listener.onError();
		}
	}
	
	/**
	 * Uses the same reply handling as addConnection: code 0 gives onSuccess(null) and anything
	 * else gives onError.
	 */
	public void removeConnection(final LoginListener listener, String provider) {
		GSObject params = new GSObject();
		params.put("provider", provider);
		
		CheckSessionProviderListener.AddConnectionListener addConnectionListener = new CheckSessionProviderListener.AddConnectionListener(listener);
		
		try {
			mGSApi.removeConnetion(params, addConnectionListener, null);
		} catch (Exception e) {
			listener.onError();
		}
	}

	/**
	 * Posts synchronously on the calling thread and returns the outcome. A null link is sent as
	 * empty, the image becomes the single media item, and Gson serialises the UserAction. Any
	 * exception, including encoding a null providers string, yields false.
	 */
	public boolean shareToSocialNetworks(String message, String link, String providers, String imgUrl) {
		Cfg c = AppUtil.getCfg(mContext);
		HttpClient httpClient = new DefaultHttpClient();
		
		try 
		{
			// Create URL
			String endpoint = "https://accounts.gigya.com/socialize.publishUserAction";
			link = link == null ? "" : link;
		
			// Create JSON
			Gson gson = new Gson();
			
			MediaObject mediaObject = new MediaObject();
			mediaObject.setSrc(imgUrl);
			mediaObject.setType("image");
			
			UserAction userAction = new UserAction();
			userAction.setLinkBack(link);
			userAction.setUserMessage(message);
			userAction.setMediaItems(new MediaObject[] { mediaObject });
			
			// Create params for POST request to Gigya
			String encSecret = URLEncoder.encode(SECRET, "utf-8");
			
			String params = "apiKey=" + API_KEY + "&secret=" + encSecret + "&UID=" + c.getUserId() + "&format=json";
			params += "&enabledProviders=" + URLEncoder.encode(providers, "utf-8");
			params += "&userAction=" + URLEncoder.encode(gson.toJson(userAction), "utf-8");
			
			StringBuilder builder = new StringBuilder();
			
			HttpPost httpPost = new HttpPost(endpoint);
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

			StringEntity s = new StringEntity(params, "UTF-8"); // make sure the 2nd parameter is "UTF-8"
			s.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(s);
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) // 200 Code
			{
				String line;
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				while((line = reader.readLine()) != null){
					builder.append(line);
				}
				
				//Convert to JSON
				String result = builder.toString();
				
				JSONObject json = new JSONObject(result);
				
				// The casts require both keys to be present and integer-valued; a missing key or
				// another type throws and ends in the catch, which returns false.
				int statusCodeJSON = (Integer)json.get("statusCode");
				int errorCode = (Integer)json.get("errorCode");
				// Either signal is enough: a JSON statusCode of 200 or an errorCode of 0 counts as
				// shared.
				return ( HttpStatus.SC_OK == statusCodeJSON || errorCode == ERROR_CODE_OK);
			}
		} 
		catch (Exception e) 
		{
			return false;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	
	public interface InitRegListener {
		public void onSuccess();

		public void onError(String errMsg);
	}

	/**
	 * Bridges the initRegistration reply to InitRegListener and stores the registration token in
	 * the outer manager.
	 */
	class GigyaInitRegListener implements GSResponseListener {

		InitRegListener mInitRegListener;

		public GigyaInitRegListener(
				InitRegListener initRegListener) {
			this.mInitRegListener = initRegListener;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse response,
				Object userData) {
			try {
				int errorCode = response.getErrorCode();
				if (errorCode == 0) // success
				{
					String regToken = response.getString("regToken",
							"No_value_found");
					// "No_value_found" is a sentinel default that separates a missing token from a
					// real one.
					if (!regToken.equals("No_value_found")) {
						setRegToken(regToken);
						mInitRegListener.onSuccess();
					}
				} else {
					// Error details are preferred when present; otherwise the shorter error
					// message is used. The same choice appears in the other listeners.
					String errorDetails = response.getErrorDetails() != null ? response
							.getErrorDetails() : response.getErrorMessage();
					mInitRegListener.onError(errorDetails);
				}
			} catch (Exception e) {
				// Exceptions are only printed, so the caller gets no callback in that case.
				e.printStackTrace();
			}
		}
	};

	public interface AccountInfoListener {
		public void onSuccess();

		public void onError(int errorCode);
	}

	public interface OnProfileUpdateListener {
		public void onSuccess(String responseBody);

		public void onError();

		public void onCancel();
	}

	/**
	 * Single-use task: updateUserProfile fills urlData and returns the URL, and execute is then
	 * given that URL. An AsyncTask instance can run only once, so each update needs a new one.
	 */
	private class UpdateUserProfileRequest extends
			AsyncTask<String, Void, Object> {

		OnProfileUpdateListener mListener = null;

		private String urlData = "";

		UpdateUserProfileRequest(OnProfileUpdateListener listener) {
			mListener = listener;
		}

		public String updateUserProfile(String profileObject, String dataObject) {
			String uri = "https://accounts.gigya.com/" + METHOD_ACCOUNT_INFO_SET;
			Cfg c = AppUtil.getCfg(mContext);

			String secret = GigyaManager.SECRET;
			try {
				secret = URLEncoder.encode(secret, "utf-8");
				profileObject = URLEncoder.encode(profileObject, "utf-8");
				// Encoding failures are ignored here, so the values stay unencoded and the request
				// still goes out.
				dataObject = URLEncoder.encode(dataObject, "utf-8");
			} catch (Exception e) {
			}

			String urlParams = "&apiKey=" + API_KEY + "&secret=" + secret
					+ "&UID=" + c.getUserId();
			urlParams += "&profile=" + profileObject;
			urlParams += "&data=" + dataObject;
			this.urlData = urlParams;
			return uri;
		}

		@Override
		protected void onCancelled() {
			if (mListener != null) {
				mListener.onCancel();
			}
		}

		@Override
		protected Object doInBackground(String... uri) {
			StringBuilder builder = new StringBuilder();
			Object retValue = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uri[0]);
			try {
				httpPost.setHeader("content-type",
						"application/x-www-form-urlencoded");
				StringEntity strEntity = new StringEntity(this.urlData, "UTF-8");
				strEntity.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(strEntity);
				HttpResponse response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();
					InputStream inputStream = resEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					retValue = builder;
				}

			} catch (Exception e) {
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return retValue;
		}

		@Override
		protected void onPostExecute(Object response) {
			if (response == null) {
				if (mListener != null) {
					mListener.onError();
				}
			} else {
				if (mListener != null) {
					// The body lines were appended without separators, so this string has no
					// newlines.
					mListener.onSuccess(response.toString());
				}
			}
		}
	}

	/**
	 * Only code 0 counts as success; every other code, including 403043 and 400006, reaches
	 * onError with that code.
	 */
	public class GigyaSetAccountInfoListener implements GSResponseListener {

		AccountInfoListener mListener;

		public GigyaSetAccountInfoListener(AccountInfoListener acoInfo) {
			this.mListener = acoInfo;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse response,
				Object userData) {
			int errorCode = response.getErrorCode();
			if (errorCode == 0) {
				mListener.onSuccess();
			} else if (errorCode == ERROR_CODE_LOGIN_ALREADY_EXIST) {
				mListener.onError(errorCode);
			} else if (errorCode == ERROR_CODE_SCHEMA_VALIDATION_FAILED) {
				mListener.onError(errorCode);
			} else {
				mListener.onError(errorCode);
			}
		}
	};

	public interface FinalizeRegListener {
		public void onSuccess();

		public void onError(String errorMsg);

		public void onPendingVerificationError();
	}

	/**
	 * Handles both register and finalizeRegistration replies. On success it builds a session when
	 * none is valid and saves the UID, so later calls run as that user.
	 */
	public class FinalizeRegistrastionListener implements GSResponseListener {
		FinalizeRegListener mListener;

		public FinalizeRegistrastionListener(FinalizeRegListener finalizeReg) {
			this.mListener = finalizeReg;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse response,
				Object userData) {
			try {

				int errorCode = response.getErrorCode();

				if (errorCode == ERROR_CODE_OK) {
					// An existing valid session is kept; only a missing or invalid one is replaced
					// from the reply's sessionInfo.
					if (mGSApi.getSession() == null
							|| !mGSApi.getSession().isValid()) {
						// A reply without sessionInfo fails at the next line and ends in the catch
						// below, which reports onError.
						GSObject sessionInfo = response.getObject(
								"sessionInfo", null);
						String st = sessionInfo.getString("sessionToken");
						String ss = sessionInfo.getString("sessionSecret");
						// The SDK session is built from the token and secret in sessionInfo, so
						// isSessionValid and later requests use the new account.
						mGSApi.setSession(new GSSession(st, ss));

						String UID = response.getString(
								GigyaManager.KEY_USER_ID, "NoUID");
						if (!UID.equals("NoUID")) {
							AppUtil.getCfg(mContext).setUserId(UID);
						}

					} else {
						String UID = response.getString(
								GigyaManager.KEY_USER_ID, "NoUID");
						if (!UID.equals("NoUID")) {
							AppUtil.getCfg(mContext).setUserId(UID);
						}
					}
					mListener.onSuccess();
				} else {
					String errorMsg = response.getErrorDetails() != null ? response
							.getErrorDetails() : response.getErrorMessage();

					// Pending verification has its own callback; pending registration refreshes
					// regToken so finalizeRegistration can be retried with the newest token.
					if (errorCode == ERROR_CODE_ACCOUNT_PENDING_VERIFICATION){
						mListener.onPendingVerificationError();
					} else if (errorCode == ERROR_CODE_ACCOUNT_PENDING_REGISTRATION) {
						String regToken = response.getString("regToken", null);
						if (regToken != null) {
							setRegToken(regToken);
						}
						mListener.onError(errorMsg);
					} else {
						mListener.onError(errorMsg);
					}
				}
			} catch (Exception e) {
				// Any exception while reading the reply becomes onError with the exception's
				// message.
				mListener.onError(e.getMessage());
			}
		}
	}

	public interface LoginListener {
		public void onSuccess(String token);

		public void onRegistrationNeeded(GSResponse response);

		public void onError();
		
		public void onCancel();
	}

	/**
	 * Maps provider login replies. Code 0 with a UID gives onSuccess(UID); pending registration
	 * with a token stores it and fetches account info for onRegistrationNeeded; anything else
	 * gives onError.
	 */
	class GigyaLoginListener implements GSResponseListener {

		private LoginListener mLoginListener;

		public GigyaLoginListener(LoginListener loginListener) {
			mLoginListener = loginListener;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse gsResponse, Object obj) {
			int errorCode = gsResponse.getErrorCode();
			switch (errorCode) {
			case ERROR_CODE_OK:
				String UID = gsResponse.getString(KEY_USER_ID, null);
				if (UID == null) {
					mLoginListener.onError();
				} else {
					mLoginListener.onSuccess(UID);
				}
				break;
			case ERROR_CODE_ACCOUNT_PENDING_REGISTRATION:
				String regToken = gsResponse.getString(
						KEY_REGISTRATION_TOKEN, null);
				if (regToken == null) {
					mLoginListener.onError();
				} else {
					setRegToken(regToken);
					getRegistrationInfo(regToken);
				}
				break;
			case ERROR_CODE_ACCOUNT_PENDING_VERIFICATION:
				mLoginListener.onError();
				break;
			default:
				mLoginListener.onError();
				break;
			}
		}

		/**
		 * The userData tag goes back with the reply's callback; RegistrationDataListener does not
		 * read it.
		 */
		private void getRegistrationInfo(String regToken) {

			GSObject params = new GSObject();
			params.put("regToken", regToken);
			params.put("format", "json");

			RegistrationDataListener rdl = new RegistrationDataListener(
					mLoginListener);
			mGSApi.sendRequest(METHOD_ACCOUNT_INFO, params, true, rdl,
					"accounts.getAccountInfo-initial");

		}

		/**
		 * Forwards the whole account-info reply to onRegistrationNeeded so the caller can fill in
		 * the registration form; any nonzero code gives onError.
		 */
		class RegistrationDataListener implements GSResponseListener {

			private LoginListener mLoginListener;

			public RegistrationDataListener(LoginListener loginListener) {
				mLoginListener = loginListener;
			}

			@Override
			public void onGSResponse(String methodName,
					GSResponse gsResponse, Object obj) {
				switch (gsResponse.getErrorCode()) {
				case ERROR_CODE_OK:
					mLoginListener.onRegistrationNeeded(gsResponse);
					break;
				default:
					mLoginListener.onError();
				}
			}
		}
	}

	public interface SignInListener {
		public void onSuccess();

		public void onError(String errorMsg);
	}

	/**
	 * Saves the UID in Cfg before onSuccess, so callers can read it at once. A success reply
	 * without a UID is reported as the error "No UID".
	 */
	class GigyaSignInListener implements GSResponseListener {
		SignInListener mListener;

		public GigyaSignInListener(SignInListener signIn) {
			mListener = signIn;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse response,
				Object userData) {
			int errorCode = response.getErrorCode();

			if (errorCode == ERROR_CODE_OK) {
				String UID = response.getString(KEY_USER_ID, null);
				if (UID == null) {
					mListener.onError("No UID");
				} else {
					AppUtil.getCfg(mContext).setUserId(UID);
					mListener.onSuccess();
				}
			} else if (errorCode == ERROR_CODE_LOGIN_ALREADY_EXIST) {
				// For 403043 only the short error message is passed on, even when details are
				// present.
				mListener.onError(response.getErrorMessage());
			} else {
				String errorDetails = response.getErrorDetails() != null ? response
						.getErrorDetails() : response.getErrorMessage();
				mListener.onError(errorDetails);
			}
		}
	};

	/**
	 * Static, so it cannot reach the outer mGSApi; the SDK client is therefore passed in through
	 * the constructor.
	 */
	static class CheckSessionProviderListener implements GSResponseListener {

		private GSAPI mGSApi;
		private LoginListener mLoginListener;
		private String mProviderId;

		public CheckSessionProviderListener(GSAPI gsApi,
				LoginListener loginListener, String providerId) {
			mGSApi = gsApi;
			mLoginListener = loginListener;
			mProviderId = providerId;
		}

		@Override
		public void onGSResponse(String methodName, GSResponse gsResponse, Object obj) {

			int errorCode = gsResponse.getErrorCode();
			switch (errorCode) {
			case ERROR_CODE_OK:
				// The session already covers this provider, so the caller gets success with no
				// token.
				mLoginListener.onSuccess(null);
				break;
			case ERROR_CODE_SESSION_NOT_VALID:
				addConnection();
				break;
			default:
				mLoginListener.onError();
			}
		}

		/**
		 * The SDK call may throw; that failure is reported through onError instead of being
		 * thrown.
		 */
		void addConnection() {
			GSObject params = new GSObject();
			params.put(KEY_PROVIDER, mProviderId);

			AddConnectionListener addConnectionListener = new AddConnectionListener(mLoginListener);

			try {
				mGSApi.addConnection(params, addConnectionListener, null);
			} catch (Exception e) {
				mLoginListener.onError();
			}
		}

		/**
		 * Also used by the outer addConnection and removeConnection; code 0 gives onSuccess(null)
		 * and every other code gives onError.
		 */
		static class AddConnectionListener implements GSResponseListener {

			LoginListener mLoginListener;

			public AddConnectionListener(
					LoginListener addConnectionListener) {
				mLoginListener = addConnectionListener;
			}

			@Override
			public void onGSResponse(String methodName, GSResponse gsResponse, Object obj) {
				int errorCode = gsResponse.getErrorCode();

				switch (errorCode) {
				case ERROR_CODE_OK:
					mLoginListener.onSuccess(null);
					break;
				default:
					mLoginListener.onError();
				}
			}
		}
	}
	
	public interface PollResultListener {

		public void onSuccess(ArrayList<PollOptionResult> poll);

		public void onError(String errorCode);
	}

	
	/**
	 * On code 0 each entry of the counts array becomes a PollOptionResult holding its option id
	 * and votes (a missing count reads as 0). Votes are summed, percentages are computed, and the
	 * list is handed to l. l may be null, in which case results and errors are dropped.
	 */
	public void getPollResults(final String pollId, final PollResultListener  l) {
		GSObject params = new GSObject();
		params.put(KEY_POLL_ID, pollId);
		mGSApi.sendRequest(METHOD_POLL_RESULT, params, true, new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse gsResponse, Object context) {
				int errorCode = gsResponse.getErrorCode();
				if (errorCode == 0) {
					GSArray pollResults = gsResponse.getArray(KEY_OPTION_RESULTS, null);
					// A success reply without the counts array is reported as an error rather than
					// as an empty poll.
					if (pollResults == null) {
						handleError("Empty poll results");
					} else {
						final int count = pollResults.length();
						ArrayList<PollOptionResult> optionResults = new ArrayList<PollOptionResult>(count);
						int totalVotes = 0;
						for (int i = 0; i < count; i++) {
							GSObject optionResult = pollResults.getObject(i);
							PollOptionResult por = new PollOptionResult();
							por.setOptionId(optionResult.getString(KEY_OPTION_ID, null));
							
							int votes = optionResult.getInt(KEY_OPTION_VOTES, 0);
							por.setCount(votes);
							totalVotes += votes;
							
							optionResults.add(por);
						}
						computePercentage(optionResults, totalVotes);
						if(l != null) {
							l.onSuccess(optionResults);
						}
					}
					
				} else {
					handleError(gsResponse.getErrorDetails() != null ? 
							gsResponse.getErrorDetails() : gsResponse.getErrorMessage());
				} 
			}
			
			// Nothing changes when totalVotes is 0. Otherwise each option's updatePercent result
			// is summed, and the sum is pushed to exactly 100 one point at a time. If the options
			// come out at 33, 33 and 33 (sum 99), the first is raised to 34; if they come out at
			// 34, 34 and 33 (sum 101), the last is lowered to 32. Only steps whose decreasePercent
			// or increasePercent returns true change the total.
			private void computePercentage(ArrayList<PollOptionResult> optionResults, int totalVotes) {
				if (totalVotes != 0) {
				    int totalPercent = 0;
					for (PollOptionResult por : optionResults) {
						 totalPercent += por.updatePercent(totalVotes);
					}
					
					// amended gigya /deviated percentage (without round off...)
					// decrease to 100 if total percentage exceeds
					while (totalPercent > 100) {
						// The excess is trimmed starting from the last option, and the inner loop
						// stops as soon as the total reaches 100.
						for (int q = optionResults.size() - 1; q >= 0 && totalPercent > 100; q--) {
							if (optionResults.get(q).decreasePercent()) {
								totalPercent--;
							};
						}
					}
					
					// increase to 100 if total percentage is less
					while (totalPercent < 100) {
						// The shortfall is added starting from the first option, so earlier
						// options receive the extra points.
						for (int q = 0; q < optionResults.size() && totalPercent < 100; q++) {
							if (optionResults.get(q).increasePercent()) {
								totalPercent++;
							};
						}
					}	
				}
			}
			
			// Routes both missing data and SDK errors to l, and does nothing when no listener was
			// given.
			void handleError(String msg) {
				if(l != null) {
					l.onError(msg);
				}
			}
		}, null);
	}
	

	public interface PollVoteListener {
		public void onSuccess(String pollId);

		public void onError(String errorCode);
	}

	
	/**
	 * Sends the poll and option ids as an incrementReactionsCount request; on code 0 the listener
	 * gets the same pollId back, so it can refresh that poll's results.
	 */
	public void pollVote(final String pollId, final String optionId, final PollVoteListener  l) {
		GSObject params = new GSObject();
		params.put(KEY_POLL_ID, pollId);
		params.put(KEY_OPTION_ID, optionId);
		mGSApi.sendRequest(METHOD_POLL_VOTE, params, true, new GSResponseListener() {
			
			@Override
			public void onGSResponse(String methodName, GSResponse gsResponse, Object context) {
				int errorCode = gsResponse.getErrorCode();
				if (errorCode == 0) {
					if(l != null) {
						l.onSuccess(pollId);
					}
				} else {
					handleError(gsResponse.getErrorDetails() != null ? 
							gsResponse.getErrorDetails() : gsResponse.getErrorMessage());
				} 
			}
			
			
			void handleError(String msg) {
				if(l != null) {
					l.onError(msg);
				}
			}
		}, null);
	}
	
	/**
	 * Null-object wrapper: each callback is forwarded only when the wrapped listener is non-null,
	 * which lets the login chain call back without checks.
	 */
	static class NotNullLoginListener implements LoginListener {

		private final LoginListener mLoginListener;

		public NotNullLoginListener(LoginListener loginListener) {
			mLoginListener = loginListener;
		}

		@Override
		public void onSuccess(String token) {
			if (mLoginListener != null) {
				mLoginListener.onSuccess(token);
			}
		}

		@Override
		public void onError() {
			if (mLoginListener != null) {
				mLoginListener.onError();
			}
		}
		
		@Override
		public void onCancel() {
			if (mLoginListener != null) {
				mLoginListener.onCancel();
			}
		}

		@Override
		public void onRegistrationNeeded(GSResponse response) {
			if (mLoginListener != null) {
				mLoginListener.onRegistrationNeeded(response);
			}
		}
	}	
}
