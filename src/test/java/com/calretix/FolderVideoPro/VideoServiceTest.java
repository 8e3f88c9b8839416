/*
 * Checks what VideoService does when a video ends under each stored repeat mode: reType 1 stops
 * after the last, 2 wraps to the first and 3 plays the same video again. It also checks the
 * shuffle (randomType 2) and a file the player cannot open. The three videos last 5 s each, so a 4
 * s wait plus the settling around each touch runs past one video's end.
 */
package com.calretix.FolderVideoPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** The service's playback rules: what happens when a video ends, the shuffle, unplayable files. */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
	final Device d = new Device();

	/** Three 5 s videos in the play list, with the repeat and random modes stored; Main started. */
	void load(String reType, String randomType) {
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = h.getWritableDatabase();
		for (String name : new String[] {"a", "b", "c"}) {
			h.putMediaIdData(db, d.addVideo("Movies/" + name + ".mp4", 5000, 1280, 720) + "");
		}
		// Both modes are written before launch so they are in place when Main loads.
		h.putKeyData(db, "reType", reType);
		h.putKeyData(db, "randomType", randomType);
		db.close();
		d.launch();
	}

	@Test
	public void modeOnePlaysOnAndStopsAfterTheLast() {
		load("1", "1");
		d.touch("imageViewPlay");
		d.touch("wait:4000");
		// After a ends, play moves on to b. c is last, so when it ends listSeq stays 2 and nothing
		// plays.
		assertEquals(1, d.service().listSeq);
		d.touch("tvName:2");
		d.touch("wait:6000");
		assertEquals(2, d.service().listSeq);
		assertFalse(d.service().nowVideo.isPlaying());
	}

	@Test
	public void modeTwoWrapsToTheFirst() {
		load("2", "1");
		d.touch("tvName:2");
		d.touch("wait:4000");
		assertEquals(0, d.service().listSeq);
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void modeThreePlaysTheSameAgain() {
		load("3", "1");
		d.touch("tvName:1");
		d.touch("wait:4000");
		assertEquals(1, d.service().listSeq);
		assertTrue(d.service().nowVideo.isPlaying());
		// A position under 4 s shows that b started over rather than running on.
		assertTrue(d.service().getPos() < 4000);
	}

	@Test
	public void shufflePlaysEveryEntryOncePerCycle() {
		load("1", "2");
		d.touch("imageViewPlay");
		Set<Integer> played = new HashSet<Integer>();
		// Three nexts in shuffle must reach three different entries, so no entry repeats within
		// one cycle.
		for (int i = 0; i < 3; i++) {
			d.touch("imageViewTobe");
			played.add(d.service().listSeq);
		}
		assertEquals(3, played.size());
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void anUnplayableFileIsSkipped() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		load("1", "1");
		// Registered after load so that setting b's file as the data source fails; next from a
		// must skip b and play c.
		ShadowMediaPlayer.addException(DataSource.toDataSource(root + "/Movies/b.mp4"), new IOException("broken"));
		d.touch("imageViewPlay");
		d.touch("imageViewTobe");
		assertEquals(2, d.service().listSeq);
		assertEquals("c", Main.textViewTitle.getText().toString());
		assertTrue(d.service().nowVideo.isPlaying());
	}
}
