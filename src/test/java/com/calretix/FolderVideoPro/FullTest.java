/*
 * Drives the Full screen through Device touches once videos are saved to the play list and Main
 * has launched. It checks Full's seek bar, time text and play button image, and the service's
 * listSeq and player state. Each test builds a new Device, whose constructor closes the screens
 * left by the one before.
 */
package com.calretix.FolderVideoPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Full screen, started by the host on the service that Main plays through. */
@RunWith(RobolectricTestRunner.class)
public class FullTest {
	final Device d = new Device();

	/**
	 * Throws SecurityException unless Full is exported. touch settles before returning, so the top
	 * activity is the Full it started.
	 */
	Full open() {
		d.touch("open:Full");
		return (Full) d.top();
	}

	/**
	 * Saves two videos of 2:05 and 1:00; addVideo returns a long id, which is stored as a string.
	 * Main is launched last so its list loads both entries.
	 */
	void load() {
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		h.putMediaIdData(h.getWritableDatabase(), d.addVideo("Movies/a.mp4", 125000, 1280, 720) + "");
		h.putMediaIdData(h.getWritableDatabase(), d.addVideo("Movies/b.mp4", 60000, 1280, 720) + "");
		d.launch();
	}

	@Test
	public void showsThePositionAndPlaysPausesNextAndPrevious() {
		load();
		d.touch("imageViewPlay");
		// 110000 ms is 1:50, so Full's time reads 00:01:5x; the >= check allows for playback
		// moving on while each touch settles.
		d.touch("seek:110000");
		Full f = open();
		assertTrue(f.seekBar1.getProgress() >= 110000);
		assertTrue(Full.textViewTime1.getText().toString().startsWith("00:01:5"));
		d.touch("imageViewPlay");
		assertFalse(d.service().nowVideo.isPlaying());
		assertEquals("play", d.image(f, R.id.imageViewPlay));
		d.touch("imageViewPlay");
		assertTrue(d.service().nowVideo.isPlaying());
		assertEquals("pause", d.image(f, R.id.imageViewPlay));
		// With two entries, next moves from 0 to 1 and previous, taken right after the switch,
		// goes back to 0.
		d.touch("imageViewTobe");
		assertEquals(1, d.service().listSeq);
		d.touch("imageViewAsis");
		assertEquals(0, d.service().listSeq);
		assertTrue(d.service().nowVideo.isPlaying());
		d.touch("back");
		assertTrue(d.top() instanceof Main);
		assertEquals(1, d.stack.size());
		VideoService s = d.service();
		// Only Main is left, and ending from it gives a new service object, which Device makes
		// once the old one is unbound and not started.
		d.touch("imageViewEnd");
		assertNotSame(s, d.service());
	}

	@Test
	public void playsWhenOpenedWhilePaused() {
		load();
		d.touch("imageViewPlay");
		d.touch("imageViewPlay");
		open();
		d.touch("imageViewPlay");
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void emptyListToasts() {
		// Opened first while the app is not running, then over the Main that closing Full starts.
		for (int run = 0; run < 2; run++) {
			// No videos are saved in this test, so play, next and previous must each show exactly
			// one toast, with string s2.
			open();
			for (String touch : new String[] {"imageViewPlay", "imageViewTobe", "imageViewAsis"}) {
				int shown = ShadowToast.shownToastCount();
				d.touch(touch);
				assertEquals(touch, shown + 1, ShadowToast.shownToastCount());
				assertEquals(d.app.getString(R.string.s2), ShadowToast.getTextOfLatestToast());
			}
			d.touch("back");
			assertTrue(d.top() instanceof Main);
		}
	}
}
