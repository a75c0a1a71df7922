/*
 * Replacement server (stubs/server, not part of the app): one small program on the JDK's HTTP
 * server that stands in for the broadcaster's backend and the sign-in service, which can't be
 * had here. It listens on 80 (HTTP) and 443 (HTTPS, the self-signed certificate of
 * stubs/server/server.p12 for accounts.gigya.com, www.broadcaster.example and localhost); the
 * app reaches it through the JVM's hosts file (stubs/server/hosts). State is in memory, seeded
 * from stubs/server/seed.json (paths relative to the working directory, the project's root).
 *
 * Run alone: java -cp <classes>:<gson jar> com.evvitix.replacement.ReplacementServer
 * In process (launcher, tests): ReplacementServer.start() and stop().
 */
package com.evvitix.replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

	static final Path DIR = Paths.get("stubs", "server");
	static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private static final Pattern IMAGE = Pattern.compile("/images/([^/]+)/(\\d+)x(\\d+)\\.png");
	private static final Pattern LOGO = Pattern.compile("/logos/([^/]+)\\.png");
	private static final Pattern AVATAR = Pattern.compile("/avatars/([^/]+?)(_thumb)?\\.png");
	private static final Pattern MEME = Pattern.compile("/memes/([^/]+)");
	private static final Pattern PAGE = Pattern.compile("/(programs|articles)/([^/]+)\\.html");

	private static ReplacementServer sRunning;

	private final State mState;
	private final Backend mBackend;
	private final SignIn mSignIn;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final Gson mPrettyGson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
	private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
	private final ExecutorService mExecutor;
	private final HttpServer mHttp;
	private final HttpsServer mHttps;

	private ReplacementServer() throws IOException {
		mState = State.load(DIR.resolve("seed.json"));
		mBackend = new Backend(mState);
		mSignIn = new SignIn(mState);
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "replacement-server");
			thread.setDaemon(true);
			return thread;
		});
		mHttp = HttpServer.create(new InetSocketAddress(80), 0);
		mHttps = HttpsServer.create(new InetSocketAddress(443), 0);
		mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {mHttp, mHttps}) {
			server.createContext("/", this::handle);
			server.setExecutor(mExecutor);
		}
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEYSTORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Starts the server with a freshly seeded state; does nothing when it runs already.
	 */
	public static synchronized void start() throws IOException {
		if (sRunning == null) {
			ReplacementServer server = new ReplacementServer();
			server.mHttp.start();
			server.mHttps.start();
			sRunning = server;
		}
	}

	/**
	 * Stops the server and frees its ports; does nothing when it is not running.
	 */
	public static synchronized void stop() {
		if (sRunning != null) {
			sRunning.mHttp.stop(0);
			sRunning.mHttps.stop(0);
			sRunning.mExecutor.shutdownNow();
			sRunning = null;
		}
	}

	/**
	 * The versions the config document names from now on (null keeps one), e.g. a newer app
	 * version or another API version.
	 */
	public static synchronized void setVersions(String appVersion, String apiVersion) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				if (appVersion != null) {
					sRunning.mState.appVersion = appVersion;
				}
				if (apiVersion != null) {
					sRunning.mState.apiVersion = apiVersion;
				}
			}
		}
	}

	/**
	 * The number of items on a page of every paged answer from now on (20 when started).
	 */
	public static synchronized void setPageSize(int pageSize) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				sRunning.mBackend.mPageSize = pageSize;
			}
		}
	}

	/**
	 * Makes the two users friends from now on, as their social networks would.
	 */
	public static synchronized void addFriendship(String uid, String otherUid) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				sRunning.mState.addFriendship(uid, otherUid);
			}
		}
	}

	/**
	 * Adds a channel whose slots take turns among the programs, as the seed's channels do.
	 */
	public static synchronized void addChannel(String id, String title, int slotMinutes, String... programs) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				State.Channel channel = new State.Channel();
				channel.id = id;
				channel.title = title;
				channel.slotMinutes = slotMinutes;
				channel.programs = java.util.Arrays.asList(programs);
				sRunning.mState.channels.put(id, channel);
				sRunning.mState.layOutAirings(channel);
			}
		}
	}

	/**
	 * Adds count articles on the program, a minute apart from two hours ago back.
	 */
	public static synchronized void addArticles(String programId, int count) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				for (int i = 1; i <= count; i++) {
					State.Entry entry = new State.Entry();
					entry.id = sRunning.mState.newId("a");
					entry.program = programId;
					entry.entryType = "ARTICLE";
					entry.title = "Article " + i;
					entry.published = sRunning.mState.hoursAgo(2) - i * 60000L;
					sRunning.mState.entries.put(entry.id, entry);
				}
			}
		}
	}

	/**
	 * Gives the program another title from now on, as the broadcaster's editors may.
	 */
	public static synchronized void renameProgram(String programId, String title) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				sRunning.mState.programs.get(programId).title = title;
			}
		}
	}

	/**
	 * From now on the middle server refuses the function (e.g. "Favourite.SetFavourite"): it
	 * answers with an error code.
	 */
	public static synchronized void refuse(String function) {
		if (sRunning != null) {
			synchronized (sRunning.mState) {
				sRunning.mBackend.mRefused.add(function);
			}
		}
	}

	/**
	 * Whether the user (a UID) has the program among the favourites at the server.
	 */
	public static synchronized boolean isFavourite(String uid, String programId) {
		synchronized (sRunning.mState) {
			return sRunning.mState.isFavourite(uid, programId);
		}
	}

	/**
	 * Whether the backend keeps a push registration for the user (a UID).
	 */
	public static synchronized boolean isPushRegistered(String uid) {
		synchronized (sRunning.mState) {
			for (String registration : sRunning.mState.pushRegistrations) {
				if (registration.startsWith(uid + " ")) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The shares the sign-in service was sent, in order, each as "UID userMessage".
	 */
	public static synchronized List<String> shares() {
		synchronized (sRunning.mState) {
			return new ArrayList<>(sRunning.mState.shares);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Replacement server listening on ports 80 and 443 (stop with Ctrl-C)");
	}

	// ---------------------------------------------------------------------------------------
	// Requests
	// ---------------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = readBody(exchange);
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(body, params);
			}

			Object signIn;
			Object backend;
			synchronized (mState) {
				signIn = mSignIn.answer(path, params);
				backend = signIn == null ? mBackend.answer(path, params, body) : null;
			}
			if (signIn != null) {
				send(exchange, 200, "application/json; charset=UTF-8", mPrettyGson.toJson(signIn).getBytes(StandardCharsets.UTF_8));
			} else if (backend != null) {
				send(exchange, 200, "application/json; charset=UTF-8", mGson.toJson(backend).getBytes(StandardCharsets.UTF_8));
			} else {
				sendFile(exchange, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/**
	 * Pictures and pages; 404 for anything else.
	 */
	private void sendFile(HttpExchange exchange, String path) throws IOException {
		Matcher m;
		if ((m = IMAGE.matcher(path)).matches()) {
			sendPng(exchange, path, m.group(1), Math.min(1023, Integer.parseInt(m.group(2))),
					Math.min(682, Integer.parseInt(m.group(3))));
		} else if ((m = LOGO.matcher(path)).matches() && mState.channels.containsKey(m.group(1))) {
			sendPng(exchange, path, m.group(1), 72, 48);
		} else if ((m = AVATAR.matcher(path)).matches()) {
			int size = m.group(2) == null ? 96 : 48;
			sendPng(exchange, path, m.group(1), size, size);
		} else if ((m = MEME.matcher(path)).matches() && memeImage(m.group(1)) != null) {
			byte[] image = memeImage(m.group(1));
			boolean png = image.length > 0 && image[0] == (byte) 0x89;
			send(exchange, 200, png ? "image/png" : "image/jpeg", image);
		} else if ((m = PAGE.matcher(path)).matches()) {
			sendPage(exchange, m.group(1), m.group(2));
		} else if (path.equals("/en/terms-and-conditions.html")) {
			sendHtml(exchange, "Terms and conditions", "Use the app kindly. This page stands in for the broadcaster's terms.");
		} else if (path.equals("/ar/reset-password.html")) {
			sendHtml(exchange, "Reset password", "Enter your e-mail address to get a link that resets your password.");
		} else {
			send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] memeImage(String id) {
		synchronized (mState) {
			State.Meme meme = mState.memes.get(id);
			return meme == null ? null : meme.image;
		}
	}

	private void sendPng(HttpExchange exchange, String path, String key, int width, int height) throws IOException {
		byte[] png = mPictures.computeIfAbsent(path, k -> Png.make(key, width, height));
		send(exchange, 200, "image/png", png);
	}

	private void sendPage(HttpExchange exchange, String kind, String id) throws IOException {
		String title;
		String text;
		synchronized (mState) {
			if (kind.equals("programs") && mState.programs.containsKey(id)) {
				title = mState.programs.get(id).title;
				text = mState.programs.get(id).synopsis;
			} else if (kind.equals("articles") && mState.entries.containsKey(id)) {
				title = mState.entries.get(id).title;
				text = mState.entries.get(id).body;
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + id).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		sendHtml(exchange, title, text == null ? "" : text);
	}

	private void sendHtml(HttpExchange exchange, String title, String text) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		// No keep-alive: each test starts a fresh server, and the app's HTTP library (one instance
		// for the whole test run) would otherwise reuse a pooled connection that the previous
		// server closed, and fail that request.
		exchange.getResponseHeaders().set("Connection", "close");
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
		}
		return body.toString("UTF-8");
	}

	/**
	 * Adds the pairs of a query or form text. Values are URL-decoded; the sign-in calls that
	 * send JSON unencoded keep it as sent when it can't be decoded.
	 */
	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return text;
		}
	}
}
