/*
 * Starts each screen as the system would and checks that its expected views exist and its image
 * buttons show the right drawables. Main starts from the launcher intent, ListA from Main's
 * button, ListB from an intent with a realPath extra, and Full from an explicit component intent.
 * Device.image gives the drawable's resource entry name, or ? when it was not made from a
 * resource.
 */
package com.calretix.FolderVideoPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen starts through the manifest and shows its views and images. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	final Device d = new Device();

	/**
	 * The failure message is the id's resource name, so it says which view is missing.
	 */
	static void hasViews(Activity a, int... ids) {
		for (int id : ids) assertNotNull(a.getResources().getResourceEntryName(id), a.findViewById(id));
	}

	@Test
	public void mainShowsItsViews() {
		Main m = d.launch();
		hasViews(m, R.id.LinearLayoutAll, R.id.LinearLayoutTop, R.id.LinearLayoutSurfaceView, R.id.surfaceView1,
				R.id.launcherList, R.id.checkBoxAll, R.id.imageViewM, R.id.imageViewP, R.id.imageViewEnd, R.id.ViewTemp,
				R.id.LinearLayoutDown, R.id.textViewTitle, R.id.textViewTime1, R.id.textViewTime2, R.id.seekBar1,
				R.id.imageViewRe, R.id.imageViewAsis, R.id.imageViewTobe, R.id.imageViewFull);
		assertEquals("play", d.image(m, R.id.imageViewPlay));
		assertEquals("full", d.image(m, R.id.imageViewFull));
		assertEquals("tobe", d.image(m, R.id.imageViewTobe));
		// The application's icon resolves to ic_launcher.
		assertEquals(R.drawable.ic_launcher, d.app.getApplicationInfo().icon);
	}

	@Test
	public void listAStartsFromMain() {
		d.launch();
		d.touch("imageViewP");
		assertTrue(d.top() instanceof ListA);
		hasViews(d.top(), R.id.checkBoxAll, R.id.imageButtonSave, R.id.imageButtonCancel, R.id.launcherList);
		assertEquals("add", d.image(d.top(), R.id.imageButtonSave));
		assertEquals("close", d.image(d.top(), R.id.imageButtonCancel));
	}

	@Test
	public void listBStartsOnAFolder() {
		d.launch();
		// ListB takes its folder from the realPath extra. NEW_TASK is needed to start an activity
		// from the application context, and settle lets Device put it on the stack.
		d.app.startActivity(new Intent(d.app, ListB.class).putExtra("realPath", "/sdcard/Movies/")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		d.settle();
		assertTrue(d.top() instanceof ListB);
		hasViews(d.top(), R.id.checkBoxAll, R.id.imageButtonSave, R.id.imageButtonCancel, R.id.launcherList, R.id.ViewTemp);
	}

	@Test
	public void fullStartsByExplicitIntent() {
		d.launch();
		// open: throws SecurityException unless Full is exported, so this also checks the manifest
		// entry.
		d.touch("open:Full");
		assertTrue(d.top() instanceof Full);
		hasViews(d.top(), R.id.surfaceView1, R.id.seekBar1, R.id.textViewTitle, R.id.textViewTime1, R.id.textViewTime2);
		assertEquals("play", d.image(d.top(), R.id.imageViewPlay));
		assertEquals("asis", d.image(d.top(), R.id.imageViewAsis));
	}
}
