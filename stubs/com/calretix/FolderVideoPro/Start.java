package com.calretix.FolderVideoPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/*
 * The start: runs the app on the device stand-in (Device) under Robolectric, its host here. It
 * fills the media database from the media list named by -Dmedia, launches Main, does the touches
 * named by -Dtaps (comma separated, see Device.touch) and prints what the screen shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Device device = new Device();
		device.fill(new File(System.getProperty("media", "stubs/media.txt")));
		device.launch();
		System.out.print("> start\n" + device.screen());
		for (String touch : System.getProperty("taps", "").split(",")) {
			if (touch.isEmpty()) continue;
			device.touch(touch);
			System.out.print("> " + touch + "\n" + device.screen());
		}
	}
}
