package com.calretix.FolderVideoPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the device under Robolectric (the app's host here), used by the start and the
 * tests: a new app process with storage mounted, the media database (MediaStoreStub) filled from a
 * media list, each listed file playable by MediaPlayer at its duration (the player keeping a real
 * one's state rules), and what the system does between the app's parts: activities started and
 * finished in one task, VideoService made and bound to the activities that bind it, its start
 * commands delivered, destroyed once stopped and unbound, and time passing for the app's Timers
 * (real time) and for playback (the looper clock).
 * A media list has one video a line: its path under external storage, its duration in ms and, if
 * given, its picture size as WIDTHxHEIGHT (1280x720 if not).
 */
public class Device {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	ServiceController<VideoService> service;
	boolean serviceUsed, serviceStarted;
	int startId, toastsSeen;

	static Device last;

	public Device() {
		// The app's process before this one ends: its screens close, which stops their Timers.
		if (last != null) {
			for (int i = last.stack.size() - 1; i >= 0; i--) {
				if (i == last.stack.size() - 1 && !last.inBack()) last.stack.get(i).pause();
				last.stack.get(i).stop().destroy();
			}
		}
		last = this;
		Main.mThis = null;
		Main.alCheck = null;
		Full.mThis = null;
		ListA.mThis = null;
		ListB.mThis = null;
		CDialog.mDialog = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		// A device's player refuses a call that its state does not allow (start() once released, say).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		newService();
	}

	/** Adds a video to the media database and makes its file playable; returns its media id. */
	public long addVideo(String path, int ms, int width, int height) {
		String data = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
		String name = new File(path).getName();
		ContentValues values = new ContentValues();
		values.put("_data", data);
		values.put("_display_name", name);
		values.put("title", name.replaceFirst("\\.[^.]*$", ""));
		values.put("duration", ms);
		long id = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
		DataSource source = DataSource.toDataSource(data);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
		DevicePlayer.SIZES.put(source, new int[] {width, height});
		return id;
	}

	public void fill(File mediaList) throws Exception {
		Pattern video = Pattern.compile("(.+?)\\s+(\\d+)(?:\\s+(\\d+)x(\\d+))?");
		for (String line : Files.readAllLines(mediaList.toPath())) {
			Matcher m = video.matcher(line.trim());
			if (line.trim().startsWith("#") || !m.matches()) continue;
			addVideo(m.group(1), Integer.parseInt(m.group(2)), m.group(3) == null ? 1280 : Integer.parseInt(m.group(3)),
					m.group(4) == null ? 720 : Integer.parseInt(m.group(4)));
		}
	}

	/**
	 * A tap on the app's icon: starts the launcher activity and lets its list load, or, while the
	 * app's task runs in the back, brings that task to the front as it is.
	 */
	public Main launch() {
		if (stack.isEmpty()) {
			app.startActivity(new Intent(Intent.ACTION_MAIN).setClass(app, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		front();
		settle();
		return top() instanceof Main ? (Main) top() : null;
	}

	/** Brings the app's task back to the front if it was moved to the back: its top screen resumes. */
	void front() {
		if (background == null) return;
		ReflectionHelpers.setField(shadowOf(background.get()), "isTaskMovedToBack", false);
		background.restart().resume();
		background = null;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public VideoService service() {
		return service.get();
	}

	/** Lets ms pass, in real time for the app's Timers and on the looper clock for playback. */
	public void wait(int ms) {
		for (int done = 0; done < ms; done += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			system();
		}
	}

	/** Lets a touch take effect: the app's one-shot Timers (1.5 s at most) fire and loading ends. */
	public void settle() {
		system();
		wait(1600);
		for (int i = 0; i < 100 && CDialog.mDialog != null && CDialog.mDialog.isShowing(); i++) wait(50);
	}

	/** What the system does between the app's parts, until nothing is left to do. */
	void system() {
		boolean busy = true;
		while (busy) {
			ShadowLooper.idleMainLooper();
			busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStartedService()) != null) {
				// bindService lists its intent with the started ones; the app's binds carry no extras.
				if (intent.getExtras() == null) continue;
				serviceUsed = serviceStarted = true;
				service.get().onStartCommand(intent, 0, ++startId);
				busy = true;
			}
			while (shadowApp.getNextStoppedService() != null) serviceStarted = false;
			if (!bound() && serviceUsed && !serviceStarted) {
				service.destroy();
				newService();
				busy = true;
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				open(intent);
				busy = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					close(i);
					busy = true;
				}
			}
			Activity top = top();
			if (top != null && shadowOf(top).isTaskMovedToBack() && !inBack()) {
				background = stack.get(stack.size() - 1);
				background.pause().stop();
				busy = true;
			}
		}
	}

	ActivityController<? extends Activity> background;

	/** Whether the app's task runs in the back, with the home screen on top. */
	boolean inBack() {
		return !stack.isEmpty() && stack.get(stack.size() - 1) == background;
	}

	boolean bound() {
		List<ServiceConnection> unbound = new ArrayList<ServiceConnection>(shadowApp.getUnboundServiceConnections());
		for (ServiceConnection c : shadowApp.getBoundServiceConnections()) {
			if (!unbound.remove(c)) {
				serviceUsed = true;
				return true;
			}
		}
		return false;
	}

	void newService() {
		service = Robolectric.buildService(VideoService.class).create();
		serviceUsed = serviceStarted = false;
		Intent intent = new Intent(app, VideoService.class);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class), service.get().onBind(intent));
	}

	void open(Intent intent) {
		String name = intent.getComponent().getClassName();
		front();
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(name)) {
					for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
					stack.get(i).newIntent(intent);
					return;
				}
			}
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.pause();
		try {
			stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (below != null) below.stop();
	}

	void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		boolean wasTop = i == stack.size();
		if (wasTop && c != background) c.pause();
		if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
		if (c != background) c.stop();
		c.destroy();
	}

	/**
	 * A user's touch on the screen on top: a view id name (with :row for a view in a list row),
	 * back, seek:MS, wait:MS; on the device: launch (the app's icon), notification (a tap on the
	 * posted one), open:SCREEN (the host starts that screen by explicit intent, as am start -n
	 * does), unplug, call:ringing|offhook|idle.
	 */
	public void touch(String touch) {
		String[] t = touch.split(":");
		Activity top = top();
		if (t[0].equals("launch")) {
			launch();
			return;
		} else if (t[0].equals("notification")) {
			for (Notification n : notifications()) {
				try {
					n.contentIntent.send();
				} catch (PendingIntent.CanceledException e) {
					throw new RuntimeException(e);
				}
			}
		} else if (t[0].equals("open")) {
			ComponentName screen = new ComponentName(app, app.getPackageName() + "." + t[1]);
			if (!exported(screen)) throw new SecurityException("Permission Denial: " + screen.flattenToShortString() + " is not exported");
			app.startActivity(new Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (t[0].equals("wait")) {
			wait(Integer.parseInt(t[1]));
		} else if (t[0].equals("unplug")) {
			app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		} else if (t[0].equals("call")) {
			TelephonyManager tm = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
			int state = t[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
					: t[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
			shadowOf(tm).setCallState(state);
		} else if (top == null || inBack()) {
			// The home screen is on top: the app's screens get no touch.
		} else if (t[0].equals("back")) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (t[0].equals("seek")) {
			SeekBar bar = (SeekBar) top.findViewById(R.id.seekBar1);
			SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
			l.onStartTrackingTouch(bar);
			bar.setProgress(Integer.parseInt(t[1]));
			l.onStopTrackingTouch(bar);
		} else {
			int id = app.getResources().getIdentifier(t[0], "id", app.getPackageName());
			View v = t.length > 1 ? row(top, Integer.parseInt(t[1])).findViewById(id) : top.findViewById(id);
			v.performClick();
		}
		settle();
	}

	boolean exported(ComponentName screen) {
		try {
			return app.getPackageManager().getActivityInfo(screen, 0).exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The view of a list row as laid out on the screen, scrolled to it if needed. */
	View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.launcherList);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A row's text: its title or folder name, and its duration where the row shows one. */
	String rowText(View row) {
		TextView art = (TextView) row.findViewById(R.id.tvArt);
		return ((TextView) row.findViewById(R.id.tvName)).getText() + (art.getVisibility() == View.VISIBLE ? " " + art.getText() : "");
	}

	/** What the screen on top shows, and any new toast and the posted notifications. */
	public String screen() {
		Activity a = top();
		boolean back = inBack();
		StringBuilder s = new StringBuilder("== " + (back ? "(home; the app runs in the back)"
				: a == null || a.isFinishing() ? "(home)" : a.getClass().getSimpleName()) + "\n");
		if (a != null && !a.isFinishing() && !back) {
			ListView list = (ListView) a.findViewById(R.id.launcherList);
			if (list != null && list.getVisibility() != View.VISIBLE) s.append("  (list hidden)\n");
			for (int i = 0; list != null && list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = row(a, i);
				s.append("  ").append(((CheckBox) row.findViewById(R.id.cName)).isChecked() ? "[x] " : "[ ] ").append(rowText(row));
				if (((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor() != android.graphics.Color.WHITE) s.append("  <- current");
				s.append("\n");
			}
			TextView title = (TextView) a.findViewById(R.id.textViewTitle);
			if (title != null) {
				s.append("  bar: '").append(title.getText()).append("' ")
						.append(((TextView) a.findViewById(R.id.textViewTime1)).getText()).append(" / ")
						.append(((TextView) a.findViewById(R.id.textViewTime2)).getText())
						.append("  play button: ").append(image(a, R.id.imageViewPlay));
				if (a.findViewById(R.id.imageViewRe) != null) s.append("  repeat: ").append(image(a, R.id.imageViewRe));
				View down = a.findViewById(R.id.LinearLayoutDown);
				if (down != null && down.getVisibility() != View.VISIBLE) s.append("  (controls hidden)");
				s.append("\n");
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			s.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		for (Notification n : notifications()) {
			s.append("  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n");
		}
		return s.toString();
	}

	/** The notifications the app has posted. */
	public List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The resource name of the image an ImageView shows. */
	public String image(Activity a, int viewId) {
		ImageView v = (ImageView) a.findViewById(viewId);
		int res = shadowOf(v.getDrawable()).getCreatedFromResId();
		return res == 0 ? "?" : app.getResources().getResourceEntryName(res);
	}
}
