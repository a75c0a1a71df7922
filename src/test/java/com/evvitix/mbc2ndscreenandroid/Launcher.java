package com.evvitix.mbc2ndscreenandroid;

import com.evvitix.replacement.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (see README): runs the app as a device would. It starts the replacement
 * server, launches the launcher activity, follows each activity the app starts and writes a PNG
 * of every screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ReplacementServer.start();
		Device device = new Device();
		device.recordScreens(new File("target/screens"));
		device.launch();
		System.out.println("Screen in front: " + (device.top() == null ? "none (the app finished)" : device.top().getClass().getName()));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Last message shown: " + ShadowToast.getTextOfLatestToast());
	}
}
