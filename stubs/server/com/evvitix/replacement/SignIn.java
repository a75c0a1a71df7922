/*
 * Replacement server (stubs/server, not part of the app): the sign-in service, answering
 * https://accounts.gigya.com/<method> (form parameters: the method's own, apiKey, and
 * oauth_token when signed in, or UID and secret for server-side calls). Every answer is JSON
 * with errorCode (0 = ok), errorMessage, errorDetails and the method's fields. Accounts are the
 * State's users, so the backend serves the same UIDs and profiles.
 */
package com.evvitix.replacement;

import com.evvitix.replacement.State.Identity;
import com.evvitix.replacement.State.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.evvitix.replacement.State.obj;

/**
 * Serves the sign-in service's accounts and socialize methods in memory against the shared State,
 * which holds its sessions, pending registrations, social identities and poll votes; unlike the
 * real service, it never checks the apiKey, a request signature or a secret before answering.
 */
final class SignIn {

	static final int OK = 0;
	static final int PENDING_REGISTRATION = 206001;
	static final int SESSION_NOT_VALID = 403012;
	static final int INVALID_LOGIN = 403042;
	static final int LOGIN_EXISTS = 403043;
	static final int VALIDATION_FAILED = 400006;
	static final int MISSING_PARAMETER = 400002;
	static final int UNKNOWN_METHOD = 400096;

	private final State mState;

	SignIn(State state) {
		mState = state;
	}

	/**
	 * The answer to a method of the sign-in service, or null when the path is none of its.
	 */
	Object answer(String path, Map<String, String> p) {
		String method = path.startsWith("/") ? path.substring(1) : path;
		if (!method.startsWith("accounts.") && !method.startsWith("socialize.")) {
			return null;
		}
		switch (method) {
			case "accounts.login":
				return login(p.get("loginID"), p.get("password"));
			case "accounts.logout":
				mState.sessions.remove(p.get("oauth_token"));
				return ok();
			case "accounts.initRegistration":
				return initRegistration();
			case "accounts.register":
				return register(p);
			case "accounts.finalizeRegistration":
				return finalizeRegistration(p.get("regToken"));
			case "accounts.getAccountInfo":
				return getAccountInfo(p);
			case "accounts.setAccountInfo":
				return setAccountInfo(p);
			case "socialize.login":
				return socialLogin(p.get("provider"));
			case "socialize.getSessionInfo":
				return getSessionInfo(p);
			case "socialize.addConnection":
				return addConnection(p);
			case "socialize.removeConnection":
				return removeConnection(p);
			case "socialize.getReactionsCount":
				return getReactionsCount(p.get("barID"));
			case "socialize.incrementReactionsCount":
				return incrementReactionsCount(p.get("barID"), p.get("buttonId"));
			case "socialize.publishUserAction":
				return publishUserAction(p);
			default:
				return error(UNKNOWN_METHOD, "Unknown method", "Unknown method " + method);
		}
	}

	private static Map<String, Object> ok(Object... more) {
		Map<String, Object> answer = obj("statusCode", 200, "errorCode", OK, "statusReason", "OK");
		answer.putAll(obj(more));
		return answer;
	}

	private static Map<String, Object> error(int code, String message, String details) {
		return obj("statusCode", code / 1000 == 206 ? 200 : code / 1000, "errorCode", code,
				"errorMessage", message, "errorDetails", details);
	}

	/**
	 * The signed-in user: by the session's token, else (server-side calls) by UID.
	 */
	private User caller(Map<String, String> p) {
		// A bare UID from the form is accepted with no secret check, whereas the real service
		// requires credentials such as the partner secret or a signature for server-side calls.
		String uid = mState.sessions.get(p.get("oauth_token"));
		if (uid == null) {
			uid = p.get("UID");
		}
		return uid == null ? null : mState.users.get(uid);
	}

	/**
	 * A new session for the user, and its account with sessionInfo.
	 */
	private Map<String, Object> signedIn(User user) {
		String token = UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		mState.sessions.put(token, user.UID);
		return ok("UID", user.UID,
				"profile", mState.profile(user),
				"data", mState.data(user),
				"sessionInfo", obj("sessionToken", token, "sessionSecret", secret));
	}

	private User userByEmail(String email) {
		for (User user : mState.users.values()) {
			if (!user.pending && user.email != null && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	private Object login(String loginID, String password) {
		User user = loginID == null ? null : userByEmail(loginID.trim());
		if (user == null || user.password == null || !user.password.equals(password)) {
			return error(INVALID_LOGIN, "Invalid LoginID", "Invalid login ID or password");
		}
		return signedIn(user);
	}

	// ----- registration -----

	private Object initRegistration() {
		String regToken = UUID.randomUUID().toString();
		User user = new User();
		user.pending = true;
		mState.registrations.put(regToken, user);
		return ok("regToken", regToken);
	}

	/**
	 * A new e-mail account from the form (email, password, profile and data as JSON text). With
	 * finalizeRegistration it is signed in at once, else it waits for finalizeRegistration.
	 */
	private Object register(Map<String, String> p) {
		String regToken = p.get("regToken");
		User user = regToken == null ? null : mState.registrations.get(regToken);
		if (user == null) {
			return error(MISSING_PARAMETER, "Invalid parameter value", "Unknown or missing regToken");
		}
		String email = p.get("email");
		String password = p.get("password");
		if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
			return error(VALIDATION_FAILED, "Schema validation failed", "Missing or invalid email or password");
		}
		if (userByEmail(email) != null) {
			return error(LOGIN_EXISTS, "Login identifier exists", "The e-mail address is already registered");
		}
		user.email = email;
		user.password = password;
		updateProfile(user, p.get("profile"));
		updateData(user, p.get("data"));
		user.UID = mState.newId("u");
		mState.users.put(user.UID, user);
		if ("true".equals(p.get("finalizeRegistration"))) {
			return finalizeRegistration(regToken);
		}
		return error(PENDING_REGISTRATION, "Account Pending Registration", "Registration not finalized");
	}

	private Object finalizeRegistration(String regToken) {
		User user = regToken == null ? null : mState.registrations.get(regToken);
		if (user == null || user.UID == null) {
			return error(MISSING_PARAMETER, "Invalid parameter value", "Unknown or missing regToken");
		}
		if (user.email == null || user.firstName == null) {
			return error(VALIDATION_FAILED, "Schema validation failed", "Missing required fields for registration");
		}
		mState.registrations.remove(regToken);
		user.pending = false;
		mState.addActivity(user.UID, State.Activity.JOINED, null, System.currentTimeMillis());
		return signedIn(user);
	}

	/**
	 * The account of a registration in progress (regToken) or of the signed-in user.
	 */
	private Object getAccountInfo(Map<String, String> p) {
		String regToken = p.get("regToken");
		User user = regToken != null ? mState.registrations.get(regToken) : caller(p);
		if (user == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "No account for the session or regToken");
		}
		return ok("UID", user.UID, "profile", mState.profile(user), "data", mState.data(user));
	}

	private Object setAccountInfo(Map<String, String> p) {
		String regToken = p.get("regToken");
		User user = regToken != null ? mState.registrations.get(regToken) : caller(p);
		if (user == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "No account for the session or regToken");
		}
		String email = emailOf(p.get("profile"));
		if (email != null && !email.equalsIgnoreCase(String.valueOf(user.email))) {
			User other = userByEmail(email);
			if (other != null && other != user) {
				return error(LOGIN_EXISTS, "Login identifier exists", "The e-mail address is already registered");
			}
		}
		updateProfile(user, p.get("profile"));
		updateData(user, p.get("data"));
		return ok();
	}

	private static JsonObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String emailOf(String profile) {
		JsonObject json = parse(profile);
		return json != null && json.has("email") ? json.get("email").getAsString() : null;
	}

	private static String text(JsonObject json, String name, String current) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? current : value.getAsString();
	}

	private static int number(JsonObject json, String name, int current) {
		try {
			return json.has(name) ? Integer.parseInt(json.get(name).getAsString().trim()) : current;
		} catch (NumberFormatException e) {
			return current;
		}
	}

	private static boolean flag(JsonObject json, String name, boolean current) {
		return json.has(name) ? Boolean.parseBoolean(json.get(name).getAsString()) : current;
	}

	private static void updateProfile(User user, String profile) {
		JsonObject json = parse(profile);
		if (json != null) {
			user.firstName = text(json, "firstName", user.firstName);
			user.lastName = text(json, "lastName", user.lastName);
			user.email = text(json, "email", user.email);
			user.gender = text(json, "gender", user.gender);
			user.country = text(json, "country", user.country);
			user.bio = text(json, "bio", user.bio);
			user.birthDay = number(json, "birthDay", user.birthDay);
			user.birthMonth = number(json, "birthMonth", user.birthMonth);
			user.birthYear = number(json, "birthYear", user.birthYear);
		}
	}

	private static void updateData(User user, String data) {
		JsonObject json = parse(data);
		if (json != null) {
			user.terms = flag(json, "terms", user.terms);
			user.newsletters = flag(json, "newsletters", user.newsletters);
			user.promotion = flag(json, "promotion", user.promotion);
			user.activityVisibility = flag(json, "activityVisibility", user.activityVisibility);
		}
	}

	// ----- social networks -----

	private User userByIdentity(String provider, String providerUID) {
		for (User user : mState.users.values()) {
			Identity identity = user.identity(provider);
			if (!user.pending && identity != null && identity.providerUID.equals(providerUID)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Signs in the provider's user of this device. A new identity starts a registration: 206001
	 * with x_regToken, the account's profile filled from the social network.
	 */
	private Object socialLogin(String provider) {
		if (provider == null) {
			return error(MISSING_PARAMETER, "Missing required parameter", "provider");
		}
		// This stub has no OAuth redirect to the provider, which the real service goes through. It
		// signs in the identity stored for the provider in socialUsers, or makes up a fixed one
		// named after the provider.
		String providerUID = mState.socialUsers.computeIfAbsent(provider, k -> provider + "-user");
		User user = userByIdentity(provider, providerUID);
		if (user != null) {
			Map<String, Object> answer = signedIn(user);
			@SuppressWarnings("unchecked")
			Map<String, Object> session = (Map<String, Object>) answer.get("sessionInfo");
			answer.putAll(session);
			return answer;
		}
		User pending = new User();
		pending.pending = true;
		pending.UID = mState.newId("u");
		pending.firstName = Character.toUpperCase(provider.charAt(0)) + provider.substring(1);
		pending.lastName = "User";
		Identity identity = new Identity();
		identity.provider = provider;
		identity.providerUID = providerUID;
		pending.identities.add(identity);
		mState.users.put(pending.UID, pending);
		String regToken = UUID.randomUUID().toString();
		mState.registrations.put(regToken, pending);
		Map<String, Object> answer = error(PENDING_REGISTRATION, "Account Pending Registration",
				"Complete the registration");
		answer.put("x_regToken", regToken);
		answer.put("regToken", regToken);
		return answer;
	}

	/**
	 * OK when the signed-in user is connected with the provider.
	 */
	private Object getSessionInfo(Map<String, String> p) {
		User user = caller(p);
		String provider = p.get("provider");
		if (user == null || provider == null || user.identity(provider) == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "Not connected with " + provider);
		}
		return ok("UID", user.UID, "provider", provider);
	}

	private Object addConnection(Map<String, String> p) {
		User user = caller(p);
		String provider = p.get("provider");
		if (user == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "Not signed in");
		}
		if (provider == null) {
			return error(MISSING_PARAMETER, "Missing required parameter", "provider");
		}
		if (user.identity(provider) == null) {
			// A provider with no stored device identity is given one built from the caller's UID,
			// and that value is then kept for the provider. No provider is contacted, unlike the
			// real service.
			String providerUID = mState.socialUsers.computeIfAbsent(provider, k -> provider + "-" + user.UID);
			User other = userByIdentity(provider, providerUID);
			if (other != null && other != user) {
				return error(LOGIN_EXISTS, "Login identifier exists", "The identity belongs to another account");
			}
			Identity identity = new Identity();
			identity.provider = provider;
			identity.providerUID = providerUID;
			user.identities.add(identity);
		}
		return ok("UID", user.UID, "profile", mState.profile(user));
	}

	private Object removeConnection(Map<String, String> p) {
		User user = caller(p);
		if (user == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "Not signed in");
		}
		String provider = p.get("provider");
		user.identities.removeIf(identity -> identity.provider.equals(provider));
		return ok("UID", user.UID);
	}

	// ----- polls and sharing -----

	/**
	 * The votes of a poll, one count per option (button).
	 */
	private Object getReactionsCount(String pollId) {
		State.Entry poll = pollId == null ? null : mState.entries.get(pollId);
		if (poll == null || poll.options == null) {
			return error(MISSING_PARAMETER, "Invalid parameter value", "Unknown barID");
		}
		Map<String, Integer> votes = mState.votes.computeIfAbsent(pollId, k -> new HashMap<>());
		List<Object> counts = new ArrayList<>();
		for (String option : poll.options) {
			counts.add(obj("buttonId", option, "count", votes.getOrDefault(option, 0)));
		}
		return ok("barID", pollId, "counts", counts);
	}

	private Object incrementReactionsCount(String pollId, String option) {
		State.Entry poll = pollId == null ? null : mState.entries.get(pollId);
		if (poll == null || poll.options == null || !poll.options.contains(option)) {
			return error(MISSING_PARAMETER, "Invalid parameter value", "Unknown barID or buttonId");
		}
		mState.votes.computeIfAbsent(pollId, k -> new HashMap<>()).merge(option, 1, Integer::sum);
		return ok("barID", pollId);
	}

	/**
	 * A share to the user's social networks: OK for a known user, kept with its message.
	 */
	private Object publishUserAction(Map<String, String> p) {
		// Nothing is posted to any social network here: the real method publishes the action to
		// the user's connected providers, while this one only records the user's message in
		// State.shares.
		User user = caller(p);
		if (user == null) {
			return error(SESSION_NOT_VALID, "Invalid session", "Unknown user");
		}
		JsonObject action = parse(p.get("userAction"));
		if (action == null) {
			return error(MISSING_PARAMETER, "Invalid parameter value", "userAction");
		}
		mState.shares.add(user.UID + " " + (action.has("userMessage") ? action.get("userMessage").getAsString() : ""));
		return ok("UID", user.UID, "enabledProviders", p.get("enabledProviders"));
	}
}
