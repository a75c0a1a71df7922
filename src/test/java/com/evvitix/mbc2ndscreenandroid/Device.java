package com.evvitix.mbc2ndscreenandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.chat.ChatManager;
import com.evvitix.replacement.ReplacementServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the device for the launcher and the tests: runs the main looper, starts each service and
 * activity that the app asks for, and takes screenshots. As a test's rule it starts the replacement
 * server before the test and, after it, leaves the app (as the home button does) and stops the server.
 */
public class Device extends ExternalResource {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<Entry> entries = new ArrayList<>();
	private int startId = 1;
	private File screens;
	private final List<Activity> shot = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();

	@Override
	protected void before() throws Exception {
		ReplacementServer.stop();
		ReplacementServer.start();
	}

	@Override
	protected void after() {
		Entry front = front();
		if (front != null && front.resumed)
			front.controller.pause().stop();
		entries.clear(); // the device no longer brings a screen back
		// the app's chat logs out once no screen of it shows; no connection outlives the test
		ChatManager chat = AppUtil.getChatManager(app);
		settleUntil(() -> chat == null || !chat.isConnectedToServer(), 10000);
		ReplacementServer.stop();
	}

	/** From now on, a PNG of each screen reached goes to the folder. */
	public void recordScreens(File folder) {
		screens = folder;
	}

	/** Launches the manifest's launcher activity and lets the app run until it settles. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the activity of the intent, then lets the app run until it settles. */
	public Activity start(Intent intent) {
		open(intent, -1);
		settle();
		return top();
	}

	/** The activity in front, or null when every activity has finished. */
	public Activity top() {
		Entry e = front();
		return e == null ? null : e.activity;
	}

	/**
	 * Idles the main looper while the app works on other threads, following each started service
	 * and activity, until nothing has happened for a while (or 20 s passed).
	 */
	public void settle() {
		settleUntil(null, 20000);
	}

	/**
	 * As settle(), but goes on until the condition holds (or the time is up), e.g. while the app
	 * waits on the network.
	 */
	public void settleUntil(Callable<Boolean> condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && (condition == null ? System.currentTimeMillis() - quietSince < 1500 : !holds(condition))) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = followActivities() | followServices();
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle())
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > 500)
				record();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean followServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			any = true;
			Class<? extends Service> c = classOf(intent).asSubclass(Service.class);
			services.add(Robolectric.buildService(c, intent).create().startCommand(0, startId++).get());
		}
		return any;
	}

	private boolean followActivities() {
		boolean any = false;
		IntentForResult started;
		while (!entries.isEmpty() && (started = shadowOf(entries.get(0).activity).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(app.getPackageName()))
				continue; // another app's screen (store, browser, camera): not on this device
			any = true;
			open(intent, started.requestCode);
		}
		List<Entry> finished = new ArrayList<>();
		for (Entry e : new ArrayList<>(entries)) {
			if (e.activity.isFinishing() && !e.activity.isDestroyed()) {
				any = true;
				finished.add(e);
				if (e.resumed)
					e.controller.pause();
				e.resumed = false;
				if (e.requestCode >= 0 && e.starter != null && !e.starter.isDestroyed())
					shadowOf(e.starter).receiveResult(e.intent, shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
			}
		}
		Entry front = front();
		if (front != null && !front.resumed) {
			front.controller.restart().resume();
			front.resumed = true;
			any = true;
		}
		for (Entry e : finished)
			e.controller.stop().destroy();
		return any;
	}

	/** A system dialog covers the front screen and goes: the screen pauses and resumes, and is not stopped. */
	public void coverFrontWithDialog() {
		front().controller.pause().resume();
		settle();
	}

	private Entry front() {
		for (int i = entries.size() - 1; i >= 0; i--) {
			Activity a = entries.get(i).activity;
			if (!a.isFinishing() && !a.isDestroyed())
				return entries.get(i);
		}
		return null;
	}

	private void open(Intent intent, int requestCode) {
		record();
		Entry current = front();
		if (current != null && current.resumed)
			current.controller.pause();
		Entry e = new Entry();
		e.starter = current == null ? null : current.activity;
		e.intent = intent;
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
		e.activity = e.controller.get();
		e.resumed = true;
		entries.add(e);
		if (current != null && current.resumed) {
			current.controller.stop();
			current.resumed = false;
		}
	}

	/** An activity on the device's back stack, with who started it and how. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Activity starter;
		Intent intent;
		int requestCode;
		boolean resumed;
	}

	private Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void record() {
		Activity a = top();
		if (screens == null || a == null || shot.contains(a))
			return;
		shot.add(a);
		try {
			screenshot(new File(screens, String.format("%02d-%s.png", shot.size(), a.getClass().getSimpleName())));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown text view with exactly this text under the root, or null: what a user reads. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Every view with the id under the root, shown or not. */
	public static List<View> withId(View root, int id) {
		List<View> found = new ArrayList<>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(withId(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	/** A request as another device (or the service's own side) makes it. */
	public static String post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				answer.write(buffer, 0, n);
			}
		}
		return answer.toString("UTF-8");
	}

	/** Writes a PNG of the front activity (and of a dialog shown over it) to the file. */
	public void screenshot(File file) throws IOException {
		Activity a = top();
		if (a == null)
			return;
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawARGB(128, 0, 0, 0);
			canvas.save();
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
