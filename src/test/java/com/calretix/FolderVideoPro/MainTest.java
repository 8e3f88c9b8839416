/*
 * Runs Main's features as a user would, through Device touches, against a play list written
 * straight into MyDBHelper. Covered are loading, play and pause, next and previous, seeking,
 * repeat mode, the full-screen layout, the aspect ratio, ending, back handling, headset and call
 * interruptions, and resuming a saved place. Asserts read Main's static views and fields, the
 * bound VideoService's player and listSeq, button image resource names and posted notifications.
 * Device.touch settles after each touch, so one-shot Timers have fired and the loading dialog has
 * closed before an assert runs.
 */
package com.calretix.FolderVideoPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Main's jobs, run as a user runs them, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	final Device d = new Device();

	/** Puts videos a (2:05), b (0:09), c (1:02:05) of folder Movies in the play list and starts Main. */
	Main load() {
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = h.getWritableDatabase();
		h.putMediaIdData(db, d.addVideo("Movies/a.mp4", 125000, 1280, 720) + "");
		h.putMediaIdData(db, d.addVideo("Movies/b.mp4", 9000, 1280, 720) + "");
		h.putMediaIdData(db, d.addVideo("Movies/c.mp4", 3725000, 720, 1280) + "");
		db.close();
		return d.launch();
	}

	/**
	 * Opens a new helper to read a key that Main or the service stored.
	 */
	String key(String key) {
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		return h.getKeyData(h.getReadableDatabase(), key);
	}

	@Test
	public void loadShowsSavedVideosInOrderAndSkipsGoneOnes() {
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = h.getWritableDatabase();
		long a = d.addVideo("Movies/a.mp4", 125000, 1280, 720);
		long b = d.addVideo("Movies/b.mp4", 3725000, 1280, 720);
		// Ids are saved in the order b, 999, a, where 999 is not in the media store; the list
		// keeps the saved order and drops 999. b's 3725000 ms is 3600 + 120 + 5 s, shown as
		// 01:02:05.
		h.putMediaIdData(db, b + "");
		h.putMediaIdData(db, "999");
		h.putMediaIdData(db, a + "");
		Main m = d.launch();
		assertEquals(2, m.listView1.getCount());
		assertEquals("b 01:02:05", d.rowText(d.row(m, 0)));
		assertEquals("a 00:02:05", d.rowText(d.row(m, 1)));
		// These videos have no album art, so the row icon comes from no_album.
		assertEquals(R.drawable.no_album, shadowOf(((android.widget.ImageView) d.row(m, 0).findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
		// The loading dialog must be closed once the list is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutTheServiceTheLoadGivesUpAndPlayDoesNothing() {
		// Binding VideoService fails here. The load gives up within the 6 s wait, the dialog
		// closes, the list stays empty, and play on Full leaves Full on top.
		d.shadowApp.declareComponentUnbindable(new ComponentName(d.app, VideoService.class));
		Main m = d.launch();
		d.touch("imageViewPlay");
		d.touch("wait:6000");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, m.listView1.getCount());
		d.touch("open:Full");
		d.touch("imageViewPlay");
		assertTrue(d.top() instanceof Full);
	}

	@Test
	public void playThenPause() {
		Main m = load();
		d.touch("imageViewPlay");
		VideoService s = d.service();
		assertTrue(s.nowVideo.isPlaying());
		assertEquals("a", Main.textViewTitle.getText().toString());
		assertEquals("00:02:05", Main.textViewTime2.getText().toString());
		assertEquals(125000, m.seekBar1.getMax());
		// adapter.color marks the playing row, here entry 0, and one notification is posted while
		// playing.
		assertTrue(m.adapter.color[0]);
		assertEquals("pause", d.image(m, R.id.imageViewPlay));
		assertEquals(1, d.notifications().size());
		d.touch("imageViewPlay");
		assertFalse(s.nowVideo.isPlaying());
		assertEquals("play", d.image(m, R.id.imageViewPlay));
	}

	@Test
	public void emptyListToastsOnPlayNextAndPrevious() {
		d.launch();
		for (String touch : new String[] {"imageViewPlay", "imageViewTobe", "imageViewAsis"}) {
			int shown = ShadowToast.shownToastCount();
			d.touch(touch);
			assertEquals(touch, shown + 1, ShadowToast.shownToastCount());
			assertEquals(d.app.getString(R.string.s2), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(d.service().nowVideo == null);
	}

	@Test
	public void nextWrapsAtTheEnd() {
		load();
		d.touch("imageViewPlay");
		d.touch("imageViewTobe");
		assertEquals("b", Main.textViewTitle.getText().toString());
		// From b, two nexts pass c and wrap around to a.
		d.touch("imageViewTobe");
		d.touch("imageViewTobe");
		assertEquals("a", Main.textViewTitle.getText().toString());
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void previousWithinTenSecondsElseRestart() {
		load();
		d.touch("imageViewPlay");
		// At the start of a, previous goes to the last entry, c. After ten seconds of play,
		// previous restarts c instead, so listSeq stays 2 and the position is back under 5 s.
		d.touch("imageViewAsis");
		assertEquals("c", Main.textViewTitle.getText().toString());
		d.touch("wait:10000");
		d.touch("imageViewAsis");
		assertEquals(2, d.service().listSeq);
		assertTrue(d.service().getPos() < 5000);
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void seekMovesThePlayer() {
		load();
		d.touch("imageViewPlay");
		// 60000 ms shows as 00:01:0x; the position check uses >= because play goes on while the
		// touch settles.
		d.touch("seek:60000");
		assertTrue(Main.textViewTime1.getText().toString().startsWith("00:01:0"));
		assertTrue(d.service().getPos() >= 60000);
	}

	@Test
	public void repeatCyclesAndIsSaved() {
		Main m = load();
		// Repeat cycles re_no, re_all, re_1 and back to re_no; reType is stored as 2 for re_all
		// and as 1 for re_no.
		assertEquals("re_no", d.image(m, R.id.imageViewRe));
		d.touch("imageViewRe");
		assertEquals("re_all", d.image(m, R.id.imageViewRe));
		assertEquals("2", key("reType"));
		d.touch("imageViewRe");
		assertEquals("re_1", d.image(m, R.id.imageViewRe));
		d.touch("imageViewRe");
		assertEquals("re_no", d.image(m, R.id.imageViewRe));
		assertEquals("1", key("reType"));
	}

	@Test
	public void tappingARowPlaysIt() {
		load();
		// A tap on a row's icon or on its duration text plays that row.
		d.touch("ivIcon:1");
		assertEquals("b", Main.textViewTitle.getText().toString());
		d.touch("tvArt:2");
		assertEquals("c", Main.textViewTitle.getText().toString());
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void fullScreenHidesAndTogglesControlsAndReturns() {
		Main m = load();
		d.touch("imageViewPlay");
		// Full screen hides the top bar and the list and swaps the button to list. After 2 s the
		// lower controls hide, and a tap on the surface shows them again. Back leaves full screen
		// and playback goes on.
		d.touch("imageViewFull");
		assertEquals(View.GONE, m.LinearLayoutTop.getVisibility());
		assertEquals(View.GONE, m.listView1.getVisibility());
		assertEquals("list", d.image(m, R.id.imageViewFull));
		d.touch("wait:2000");
		assertEquals(View.GONE, m.LinearLayoutDown.getVisibility());
		d.touch("surfaceView1");
		assertEquals(View.VISIBLE, m.LinearLayoutDown.getVisibility());
		d.touch("imageViewFull");
		assertEquals(View.VISIBLE, m.listView1.getVisibility());
		assertEquals("full", d.image(m, R.id.imageViewFull));
		d.touch("surfaceView1");
		d.touch("back");
		assertEquals(View.VISIBLE, m.LinearLayoutTop.getVisibility());
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void videoKeepsItsAspectRatio() {
		Main m = load();
		d.touch("imageViewPlay");
		// a is 1280x720, so the width fills the container and height = width*720/1280; a 1000-wide
		// container gives 562. For the portrait c, the height fills and width = height*720/1280.
		ViewGroup.LayoutParams p = m.surfaceView1.getLayoutParams();
		assertEquals(m.LinearLayoutSurfaceView.getWidth(), p.width);
		assertEquals(m.LinearLayoutSurfaceView.getWidth() * 720 / 1280, p.height);
		d.touch("tvName:2");
		p = m.surfaceView1.getLayoutParams();
		assertEquals(m.LinearLayoutSurfaceView.getHeight(), p.height);
		assertEquals(m.LinearLayoutSurfaceView.getHeight() * 720 / 1280, p.width);
	}

	@Test
	public void endClearsTheNotificationStopsTheServiceAndCloses() {
		Main m = load();
		d.touch("imageViewPlay");
		VideoService s = d.service();
		// The player list is taken before End so its players can be checked as released
		// afterwards.
		List<MediaPlayer> players = s.arrListVideo;
		d.touch("imageViewEnd");
		assertEquals(0, d.notifications().size());
		assertTrue(m.isDestroyed());
		assertNotSame(s, d.service());
		for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test
	public void backLeavesFullScreenThenMovesToBackWhilePlaying() {
		Main m = load();
		d.touch("imageViewPlay");
		d.touch("imageViewFull");
		d.touch("back");
		// The first back only leaves full screen. The second, while playing, moves the task to the
		// back without finishing, and play goes on.
		assertFalse(m.fullYn);
		assertFalse(m.isFinishing());
		d.touch("back");
		assertTrue(shadowOf(m).isTaskMovedToBack());
		d.touch("wait:2000");
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void backWhileStoppedStopsTheServiceAndCloses() {
		Main m = load();
		VideoService s = d.service();
		// Back with nothing playing finishes Main; with the service unbound and not started,
		// Device replaces it with a new one.
		d.touch("back");
		assertTrue(m.isDestroyed());
		assertNotSame(s, d.service());
	}

	@Test
	public void unplugAndCallsPauseAndIdleResumes() {
		Main m = load();
		d.touch("imageViewPlay");
		// Unplugging pauses play. A ringing call pauses and idle resumes; offhook also pauses, and
		// after a play touch during that call, idle still ends with the player paused.
		d.touch("unplug");
		assertFalse(d.service().nowVideo.isPlaying());
		assertEquals("play", d.image(m, R.id.imageViewPlay));
		d.touch("imageViewPlay");
		d.touch("call:ringing");
		assertFalse(d.service().nowVideo.isPlaying());
		d.touch("call:idle");
		assertTrue(d.service().nowVideo.isPlaying());
		d.touch("call:offhook");
		assertFalse(d.service().nowVideo.isPlaying());
		d.touch("imageViewPlay");
		d.touch("call:idle");
		assertFalse(d.service().nowVideo.isPlaying());
	}

	@Test
	public void endSavesThePlaceAndTheNextLoadResumesThere() {
		load();
		// Repeat is set to all, c is played and sought to 10:00, and End stores listSeq 2. A fresh
		// launch then resumes c at or past 600000 ms with re_all restored.
		d.touch("imageViewRe");
		d.touch("tvName:2");
		d.touch("seek:600000");
		d.touch("imageViewEnd");
		assertEquals("2", key("listSeq"));
		Main m = d.launch();
		assertEquals("c", Main.textViewTitle.getText().toString());
		assertTrue(d.service().getPos() >= 600000);
		assertEquals("re_all", d.image(m, R.id.imageViewRe));
	}
}
