/*
 * Exercises play list editing through Device touches: ListA lists the folders that hold videos,
 * ListB lists one folder's videos, and saving checked rows writes the list that Main then shows.
 * rows() reads the top screen's list back as text, such as "a 00:02:05" or a folder path. The
 * tests check toasts, the stored place key, which screens stay on the stack, and whether players
 * dropped from the list reach the END state.
 */
package com.calretix.FolderVideoPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play list editing: Main's remove, the folder picker (ListA) and the folder view (ListB). */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	final Device d = new Device();

	/** Videos a, b of folder Movies/Trip, c of Camera; starts Main with an empty play list. */
	void media() {
		d.addVideo("Movies/Trip/a.mp4", 125000, 1280, 720);
		d.addVideo("Movies/Trip/b.mp4", 9000, 1280, 720);
		d.addVideo("Camera/c.mp4", 3725000, 1280, 720);
		d.launch();
	}

	/**
	 * Goes through Device.row, which scrolls to each position and lays it out, so rows beyond the
	 * visible ones are read as well. Folder rows give only the path because rowText leaves out a
	 * hidden tvArt.
	 */
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) d.top().findViewById(R.id.launcherList);
		for (int i = 0; i < list.getCount(); i++) rows.add(d.rowText(d.row(d.top(), i)));
		return rows;
	}

	/** Saves every video, folder by folder, and plays nothing. */
	void saveAll() {
		// Order matters: checkBoxAll on ListA checks every folder before Save, and saving returns
		// to Main.
		d.touch("imageViewP");
		d.touch("checkBoxAll");
		d.touch("imageButtonSave");
	}

	@Test
	public void pickerListsEachFolderOnceWithoutTheStorageRoot() {
		media();
		// z is added after Main has loaded, so the picker has to read the media store again when
		// it opens. The new service object shows Main's service was dropped while ListA was on
		// top.
		d.addVideo("Movies/Trip/z.mp4", 1000, 1280, 720);
		VideoService s = d.service();
		d.touch("imageViewP");
		assertTrue(d.top() instanceof ListA);
		assertNotSame(s, d.service());
		List<String> rows = rows();
		// Sorted because the folder order is not asserted. Paths are relative to external storage,
		// so a folder shows as /Camera/ and not as its full path.
		rows.sort(null);
		assertEquals(Arrays.asList("/Camera/", "/Movies/Trip/"), rows);
	}

	@Test
	public void savingCheckedFoldersFillsTheListAndClearsThePlace() {
		media();
		d.touch("imageViewP");
		// The row index is looked up by its text so the test does not depend on folder order.
		int trip = rows().indexOf("/Movies/Trip/");
		d.touch("cName:" + trip);
		d.touch("imageButtonSave");
		assertTrue(d.top() instanceof Main);
		assertEquals(Arrays.asList("a 00:02:05", "b 00:00:09"), rows());
		MyDBHelper h = new MyDBHelper(d.app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		// Saving a new list clears the stored CurrentPosition key.
		assertEquals("", h.getKeyData(h.getReadableDatabase(), "CurrentPosition"));
		d.touch("imageViewP");
		// Saving the same folder a second time still gives two rows.
		d.touch("cName:" + trip);
		d.touch("imageButtonSave");
		assertEquals(2, rows().size());
	}

	@Test
	public void saveWithNothingCheckedToastsAndCancelCloses() {
		media();
		d.touch("imageViewP");
		d.touch("imageButtonSave");
		assertEquals(d.app.getString(R.string.s3), ShadowToast.getTextOfLatestToast());
		// tvName opens the folder in ListB. There, Save with nothing checked also toasts s3 and
		// stays put, and each Cancel pops one screen.
		d.touch("tvName:0");
		d.touch("imageButtonSave");
		assertTrue(d.top() instanceof ListB);
		assertEquals(d.app.getString(R.string.s3), ShadowToast.getTextOfLatestToast());
		d.touch("imageButtonCancel");
		assertTrue(d.top() instanceof ListA);
		d.touch("imageButtonCancel");
		assertTrue(d.top() instanceof Main);
	}

	@Test
	public void cancelledPickerLeavesAPlayableList() {
		media();
		saveAll();
		// Cancel in the picker must leave Main's three entries in place and playable, even though
		// the service may have been replaced while ListA was on top.
		d.touch("imageViewP");
		d.touch("imageButtonCancel");
		assertEquals(3, rows().size());
		d.touch("imageViewPlay");
		assertTrue(d.service().nowVideo.isPlaying());
	}

	@Test
	public void folderWithAQuoteIsSaved() {
		// Checks that a folder whose path holds a single quote is still saved and listed.
		d.addVideo("Bob's/q.mp4", 5000, 1280, 720);
		d.launch();
		saveAll();
		assertEquals(Arrays.asList("q 00:00:05"), rows());
	}

	@Test
	public void tappedFolderOpensItsVideosAndSavesTheChecked() {
		media();
		// n is inserted straight into the media store, with no duration and no player media info;
		// ListB still lists it, at 00:00:00.
		ContentValues scanning = new ContentValues();
		scanning.put("_data", Environment.getExternalStorageDirectory() + "/Movies/Trip/n.mp4");
		scanning.put("_display_name", "n.mp4");
		scanning.put("title", "n");
		d.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, scanning);
		d.touch("imageViewP");
		int trip = rows().indexOf("/Movies/Trip/");
		d.touch("tvName:" + trip);
		assertTrue(d.top() instanceof ListB);
		assertTrue(((ListB) d.top()).realPath.endsWith("/Movies/Trip/"));
		assertEquals(Arrays.asList("a 00:02:05", "b 00:00:09", "n 00:00:00"), rows());
		// Checking row 1 (b) and saving replaces the list with b alone and finishes both ListB and
		// ListA, leaving only Main on the stack.
		d.touch("cName:1");
		d.touch("imageButtonSave");
		assertTrue(d.top() instanceof Main);
		assertEquals(1, d.stack.size());
		assertEquals(Arrays.asList("b 00:00:09"), rows());
	}

	@Test
	public void checkAllThenUncheckAll() {
		media();
		saveAll();
		// Main.alCheck holds one entry per checked row: checking all gives 3 and unchecking gives
		// 0. Removing with nothing checked toasts s1.
		d.touch("checkBoxAll");
		assertEquals(3, Main.alCheck.size());
		d.touch("checkBoxAll");
		assertEquals(0, Main.alCheck.size());
		assertTrue(!((CheckBox) d.row(d.top(), 2).findViewById(R.id.cName)).isChecked());
		d.touch("imageViewM");
		assertEquals(d.app.getString(R.string.s1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removeTakesTheCheckedRowsAndKeepsThePlayingEntry() {
		// With d added the list holds four rows, so removing rows 0 and 1 leaves two.
		d.addVideo("Movies/Trip/d.mp4", 600000, 1280, 720);
		media();
		saveAll();
		List<String> before = rows();
		// Row 2 is playing. Once the two rows above it are removed it becomes entry 0, so listSeq
		// drops from 2 to 0 and the title stays the same.
		d.touch("tvName:2");
		List<MediaPlayer> players = d.service().arrListVideo;
		d.touch("cName:0");
		d.touch("cName:1");
		d.touch("imageViewM");
		assertEquals(before.subList(2, 4), rows());
		assertEquals(0, d.service().listSeq);
		assertEquals(before.get(2).split(" ")[0], Main.textViewTitle.getText().toString());
		// Players of removed rows must be released (END state), while the playing one is kept.
		for (MediaPlayer p : players) {
			if (p != d.service().nowVideo) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		}
		// Next then moves to the old fourth row, which is now index 1.
		d.touch("imageViewTobe");
		assertEquals(before.get(3).split(" ")[0], Main.textViewTitle.getText().toString());
	}
}
