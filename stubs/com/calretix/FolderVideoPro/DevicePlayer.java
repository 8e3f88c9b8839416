package com.calretix.FolderVideoPro;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the device's video decoder under Robolectric: Robolectric's MediaPlayer knows no
 * picture size, so a prepared player here reports the size that the media list gives its file.
 */
@Implements(MediaPlayer.class)
public class DevicePlayer extends ShadowMediaPlayer {
	static final Map<DataSource, int[]> SIZES = new HashMap<DataSource, int[]>();

	@Implementation
	protected int getVideoWidth() {
		return size()[0];
	}

	@Implementation
	protected int getVideoHeight() {
		return size()[1];
	}

	private int[] size() {
		int[] size = isPrepared() ? SIZES.get(getDataSource()) : null;
		return size == null ? new int[] {0, 0} : size;
	}
}
