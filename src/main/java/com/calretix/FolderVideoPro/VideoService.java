/*
 * Plays a list of local videos in a bound background service, one MediaPlayer per entry, and keeps
 * the screens' controls in step with playback. Callers first fill the parallel lists through
 * initArray, addArrayList and addArrayListBm, then move through them with startVideo, NextPlay,
 * beforePlay and moveVideo. All of these share listSeq as the index of the current entry and
 * nowVideo as the loaded player. Headset unplugging and call-state changes pause or resume
 * playback, and the repeat mode, shuffle mode, current entry and position are kept through
 * MyDBHelper so initSetVideo can restore them.
 */
package com.calretix.FolderVideoPro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VideoService extends Service {

	/**
	 * These lists are parallel and indexed by listSeq, so addArrayList must append to each of them
	 * in the same order, and addArrayListBm adds bitmaps in that same row order.
	 */
	List<String> 		arrListTitle;	// 제목
	List<Uri> 			arrListUri;		// 주소
	List<Bitmap> 		arrListBm;		// 비트맵
	List<String> 		arrListDur;		// 시간
	List<String> 		arrListFullPath;// 풀패스
	List<MediaPlayer> 	arrListVideo;	// 플레이할 리스트
	
	// listSeq:현재곡
	int 	listSeq 	= 0;
	/**
	 * This is the requested state, not the player's: a phone call pauses the player but leaves it
	 * true, which lets the idle state resume playback.
	 */
	boolean isPlay 		= false;			// 플레이 중인지 여부 판단
	int 	execType 	= 1;				// 실행타입 디폴트 1
	String 	reType 		= "1";				// 재생타입 1 = 마지막 곡까지 재생, 2 = 전체 반복, 3 = 한 곡 반복
	/**
	 * "2" picks entries in random order through arrListRandom, and any other value advances one
	 * entry at a time.
	 */
	String 	randomType 	= "1"; 				// 배열 셔플
	
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Hands clients in the same process the service object itself, so they call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		VideoService getService() {
			return VideoService.this;
		}
	}


	
	MyDBHelper mDBHelper;
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	@Override
    public void onCreate() { // 서비스가 처음으로 실행될때 한번만 실행
        super.onCreate();
        
        mDBHelper = new MyDBHelper(VideoService.this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Pauses playback when a headset is unplugged.
        mReceiver = new EarReceiver();
        mReceiver.setRestart(true);
        registerReceiver(mReceiver, filter);
        
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is removed again in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
    }
	
	EarReceiver	mReceiver;
	public class EarReceiver extends BroadcastReceiver {
		private boolean restart = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A state of 0 means the headset was unplugged. The playing flag is cleared so
				// nothing resumes on its own, and both screens show the play image.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						if(isPlay) {
							isPlay = false;
							pause();
							if(Main.mThis != null) Main.mThis.setPlayImg(false);
							if(Full.mThis != null) Full.mThis.setPlayImg(false);
						}
					  break;
				}
			}
		}
		
		public void setRestart(boolean r) {
			restart = r;
		}
	}

	AudioManager 	audioManager;
	
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i("TelephonyTestActivity", "STATE_IDLE");
				if(isPlay && nowVideo != null) {
					startVideo(0, 0, false);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("TelephonyTestActivity", "STATE_OFFHOOK");
				// Only the player is paused; isPlay stays set so CALL_STATE_IDLE can resume it
				// with startVideo(0, ...).
				if(nowVideo != null) nowVideo.pause();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(nowVideo != null) nowVideo.pause();
			}
		} // PhoneStateListener
	};
	
	private final static int NOTIFI_ID = 1;
	TelephonyManager 	telephonyManager;
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        // Tapping the notification brings Main back to the front instead of stacking a new copy.
        Intent intent1 = new Intent(getApplicationContext(), Main.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent
          = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);
        
        NotificationManager notificationManager
        = (NotificationManager)this.getSystemService( NOTIFICATION_SERVICE );
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setTicker("Folder Video");
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setContentText("Folder Video Application");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(false);
        
        // Every start command posts this notification again; the fixed id replaces the earlier one
        // rather than adding another.
        notificationManager.notify(NOTIFI_ID, mBuilder.build());
        
        if(intent != null) {
	        
	        // Lets the notification or other callers drive playback: 1 resumes the current entry,
	        // 2 goes to the previous one and 3 to the next one. Any other value only posts the
	        // notification.
	        int type = intent.getIntExtra("type", -1);
	        if (type == 1) {
	        	startVideo(0, 0, false);
	        }
	
	        if (type == 2) {
	        	beforePlay();
	        }
	
	        if (type == 3) {
	        	NextPlay();
	        }
        }
		// If the service is killed, it is restarted with the same intent, so the type command runs
		// again.
		return START_REDELIVER_INTENT;
    }
	
	/**
	 * Returns 0 when no player is loaded yet.
	 */
	public int getPos() {
		int pos = 0;
		if(nowVideo != null) pos = nowVideo.getCurrentPosition();
		return pos;
	}
	
	/**
	 * In shuffle mode the pool holds the indices not yet played in this round, and it is refilled
	 * with 0 to n-1 once empty. listSeq is reset to 0 so that startVideo's relative add becomes an
	 * absolute index. Index 0 is passed as the list size, which wraps back to 0. For example, with
	 * 3 entries k = 0 becomes 3, which startVideo wraps to 0.
	 */
	public void NextPlay() {
		if (randomType.equals("2")) {
			if (arrListRandom.size() == 0) {
				for (int i = 0; i < arrListMId.size(); i++) {
					arrListRandom.add(i, i);
				}
			}
			
			Random rd = new Random();
			int i = rd.nextInt(arrListRandom.size());

			int k = arrListRandom.get(i);
			listSeq = 0;

			if (k == 0) {
				k = arrListMId.size();
			}
			startVideo(k, 0, false);
			// Removed only after startVideo, so each index is drawn once per round.
			arrListRandom.remove(i);
		}
		else {
			startVideo(1, 0, false);
		}
	}

	/**
	 * Within the first 10 seconds this moves to the previous entry; after that it restarts the
	 * current entry from 0 and keeps playing only if isPlay is set.
	 */
	public void beforePlay() {
		try {
			if(nowVideo != null) {
				if(nowVideo.getCurrentPosition() < 10000) {
					startVideo(-1, 0, false);
				}
				else {
					nowVideo.seekTo(0);
					if (isPlay) {
						nowVideo.start();
					}
				}
			}
		}
		catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}

	boolean nowH;
	MediaPlayer nowVideo;
	
	@Override
    public void onDestroy() { // 서비스가 종료될때 실행
        
		super.onDestroy();
		// Saves the state that initSetVideo reads back. A position of 0 is not written, so an
		// earlier saved position stays in place.
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		Log.d("put====>", listSeq+"");
		mDBHelper.putKeyData(mdb, "listSeq", listSeq+"");
		mDBHelper.putKeyData(mdb, "reType", reType+"");
		mDBHelper.putKeyData(mdb, "randomType", randomType+"");
		if(nowVideo != null && nowVideo.getCurrentPosition() != 0) {
			mDBHelper.putKeyData(mdb, "CurrentPosition", nowVideo.getCurrentPosition()+"");
		}
		mdb.close();
		
		isPlay = false;
		// Stopped before it is released, followed by the players of the current list.
		if(nowVideo != null) nowVideo.stop();
		// Every player is released with the service.
		if(nowVideo != null) nowVideo.release();
		if(arrListVideo != null) for(MediaPlayer mp : arrListVideo) mp.release();
		unregisterReceiver(mReceiver);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
	
	int errCnt = 0;
	/**
	 * The add value moves listSeq relative to where it is. It wraps once at each end: with 5
	 * entries, 4 + 1 gives 0 and 0 - 1 gives 4. An index past the end is not wrapped modulo, so 12
	 * also becomes 0.
	 */
	public void startVideo(int add, final int pos, boolean bclick) {
		/*
		 * add:-1 전 곡, 0 현재곡, 1 다음곡
		 * pos:멈춘시점 실행시 처음부터 재생이 아닌경우
		 * bclick:클릭선곡여부
		 */
		
		listSeq += add;
		
		Log.d("----------", "--------------------" + listSeq);
		
		// Nothing happens until the lists are filled, although listSeq has already been moved by
		// add.
		if(arrListFullPath == null || arrListFullPath.size() == 0) return;

		if (listSeq >= arrListFullPath.size()) {
			listSeq = 0;
		}
		else if (listSeq < 0) {
			listSeq = arrListFullPath.size() - 1;
			
		}

		// With add 0 and no click, the loaded player is resumed without loading the file again. A
		// click forces a reload even when the entry is unchanged.
		if(add == 0 && nowVideo != null && !bclick) {
			if (isPlay && nowVideo != null) {
				nowVideo.start();
				if(Main.mThis != null) Main.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
				if(Full.mThis != null) Full.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
			}
		}
		else {
			// Reset returns the player to the idle state, which setDataSource needs before it can
			// reuse the player.
			if(nowVideo != null) 	nowVideo.reset();
			// A player left from a list that has been replaced is released.
			if(nowVideo != null && !arrListVideo.contains(nowVideo)) nowVideo.release();
			
			String path = arrListFullPath.get(listSeq);
			
			try {
				// Each entry owns its own player, so after this nowVideo is that entry's player.
				nowVideo = arrListVideo.get(listSeq);
				nowVideo.setDataSource(path);
				nowVideo.setScreenOnWhilePlaying(true);
				if(Main.mThis != null) {
					if(Main.mThis.mHolder != null) nowVideo.setDisplay(Main.mThis.mHolder);
				}
				// Checked after Main, so when both screens exist the video is drawn on Full's
				// surface.
				if(Full.mThis != null) {
					if(Full.mThis.mHolder != null) nowVideo.setDisplay(Full.mThis.mHolder);
				}
				// Synchronous prepare; any of the four failures skips to the next entry through
				// NextPlay.
				nowVideo.prepare();
			} catch (IllegalArgumentException e) {
				// errCnt counts consecutive load failures and caps the skip-ahead at 100, which
				// stops the NextPlay/startVideo recursion when many files fail. onPrepared sets it
				// back to 0. A failed load returns, so the listeners below stay those of the entry
				// that NextPlay loaded.
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
				return;
			} catch (SecurityException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
				return;
			} catch (IOException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				Log.d("rrrrrrrrrrrr", e.toString());
				e.printStackTrace();
				return;
			}
			nowVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts only when playback was requested, so a restore through initSetVideo
					// loads the entry paused. Main's title, time, seek bar and selected row are
					// then set to the new entry.
					if(isPlay) {
						nowVideo.start();
						if(Main.mThis != null) Main.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
					}
					if(Main.mThis != null) {
						Main.textViewTitle.setText(arrListTitle.get(listSeq));
						Main.textViewTime1.setText("00:00:00");
						Main.mThis.seekBar1.setProgress(0);
						Main.mThis.seekBar1.setMax(nowVideo.getDuration());
						Main.mThis.setSelectColor(listSeq);
						Main.textViewTime2.setText(arrListDur.get(listSeq));
						Main.mThis.setSurSize();
					}
					// Jumps to the resume position passed in, which is 0 except when restoring a
					// saved position.
					nowVideo.seekTo(pos);
					errCnt = 0;
				}
			});
			
			nowVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (reType.equals("1")) { // 마지막 곡까지 재생
						// In mode 1 the next entry plays only if one exists after the current one.
						// With 5 entries, finishing index 4 stops playback, because 5 > 5 is
						// false.
						if (arrListVideo.size() > listSeq + 1) {
							NextPlay();
						}
					}
					else if (reType.equals("2")) { // 전체 반복
						NextPlay();
					}
					else if (reType.equals("3")) { // 한 곡 반복
						startVideo(0, 0, false);
					}
				}
			});
		}
	}
	
	/**
	 * Playback continues after the seek only if it was requested.
	 */
	public void seekTo(int pos) {
		if(nowVideo != null) {
			nowVideo.seekTo(pos);
			if(isPlay) nowVideo.start();
		}
	}
	
	/**
	 * Media ids in list order, used for deleting database rows and for sizing the shuffle pool.
	 */
	List<Long> 			arrListMId;
	List<Integer> 		arrListRandom;
	
	
	/**
	 * Must be called before addArrayList, because it replaces all the lists with empty ones and
	 * starts the shuffle pool over.
	 */
	public void initArray() {
		// The players of the list being replaced are released, but for the loaded one, which may
		// be playing; startVideo releases that one when it moves on.
		if(arrListVideo != null) for(MediaPlayer mp : arrListVideo) if(mp != nowVideo) mp.release();
		arrListTitle 	= new ArrayList<String>(); // 제목
		arrListUri 		= new ArrayList<Uri>(); // 주소
		arrListBm 		= new ArrayList<Bitmap>(); // 비트맵
		arrListDur 		= new ArrayList<String>(); // 시간
		arrListFullPath	= new ArrayList<String>(); // 풀패스
		arrListVideo 	= new ArrayList<MediaPlayer>(); // 플레이
		arrListMId 		= new ArrayList<Long>(); // 아이디
		arrListRandom 	= new ArrayList<Integer>(); // 랜덤 재생 순서
	}
	
	/**
	 * Reads one row in the column order full path, title, duration in milliseconds, media id, and
	 * creates that entry's player right away.
	 */
	public void addArrayList(Cursor cursor) {
		
		String 	fullPath 		= cursor.getString(0);	// 파일명(풀패스)
		String 	title 			= cursor.getString(1);	// 제목
		String 	dur 			= cursor.getString(2);	// 시간
		long 	mId 			= cursor.getLong(3);	// 아이디
		
		// Worked example: a duration of 3725000 ms gives 3725 s, so h = 1, m = 2 and s = 5, shown
		// as "01:02:05". A null duration shows "00:00:00".
		long totals1 = 0;
		if(dur != null) totals1 = Long.parseLong(dur);
		totals1 = totals1/1000 ;
		int h1 			= (int)(totals1/3600);
		int m1			= (int)((totals1%3600)/60);
		int s1			= (int)((totals1%3600)%60);
		String hh1 		= h1+"";
		String mm1 		= m1+"";
		String ss1 		= s1+"";
		if(h1 < 10) 	hh1 = "0"+h1;
		if(m1 < 10) 	mm1 = "0"+m1;
		if(s1 < 10) 	ss1 = "0"+s1;
		
		String 	time1 			= hh1 + ":" + mm1 + ":" + ss1;
		
		arrListFullPath.add(fullPath); 
		
		MediaPlayer video  = new MediaPlayer();
		arrListVideo.add(video);
		arrListTitle.add(title);
		arrListDur.add(time1);
		arrListMId.add(mId); // 미디어 아이디
	}
	
	public List<String> getArrListTitle() {
		return arrListTitle;
	}
	public boolean getIsPlay() {
		return isPlay;
	}
	public void setIsPlay(boolean b) {
		isPlay = b;
	}
	
	public void pause() {
		if(nowVideo != null) nowVideo.pause();
	}
	
	/**
	 * The values of alCheck are list indices written as strings, and the keys are not read.
	 */
	public void removeList(HashMap<String, String> alCheck) {
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		int seq = listSeq;
		
		Iterator<Map.Entry<String, String>> iter = alCheck.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String value = entry.getValue();

			int index = Integer.parseInt(value);
			long mId = arrListMId.get(index);
			mDBHelper.removeMediaData(mdb, mId);
			
			// Values are list indices as strings. Each removed index below the current entry (seq)
			// shifts listSeq down by one so it keeps pointing at the same entry. Only database rows
			// are removed here; the lists are left as they are.
			if(index < seq) listSeq--;
		}
		mdb.close();
	}
	/**
	 * Returns null only before initArray has run; otherwise the position must be within the list.
	 */
	public Uri getListUri(int position) {
		return (arrListUri == null)?null:arrListUri.get(position);
	}
	
	/**
	 * Setting listSeq to 0 first turns position into an absolute index. isPlay is set so that
	 * onPrepared starts playback, and the click flag forces a reload.
	 */
	public void moveVideo(int position) {
		listSeq	= 0;
		isPlay 	= true;
		startVideo(position, 0, true);
	}
	
	public String getArrListDur(int position) {
		return arrListDur.get(position);
	}

	/**
	 * Runs only while nothing is playing, so it does not interrupt current playback. Empty or
	 * missing saved values fall back to mode "1".
	 */
	public void initSetVideo() {
		if(isPlay == false) {
			SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
			
			reType			= mDBHelper.getKeyData(mdb, "reType");
			randomType 		= mDBHelper.getKeyData(mdb, "randomType");
			
			String slistSeq			= mDBHelper.getKeyData(mdb, "listSeq");
			String sCurrentPosition	= mDBHelper.getKeyData(mdb, "CurrentPosition");
			
			if(reType == null || reType.equals("")) {
				reType = "1";
			}
			else {
				if(Main.mThis != null) Main.mThis.setReImg(reType);
			}
			if(randomType == null || randomType.equals("")) {
				randomType = "1";
			}
			if(slistSeq != null && !slistSeq.equals("")) {
				int nlistSeq = Integer.parseInt(slistSeq);
				// The saved entry is loaded only when both it and a position were saved. Because
				// isPlay is false here, it is loaded paused at that position.
				if(sCurrentPosition != null && !sCurrentPosition.equals("")) {
					int CurrentPosition	= Integer.parseInt(sCurrentPosition);
					listSeq = 0;
					startVideo(nlistSeq, CurrentPosition, false);
					Log.d("nlistSeq===========>", ""+nlistSeq);
				}
			}
			mdb.close();
		}
	}
	
	public String getReType() {
		return reType;
	}
	
	/**
	 * The new mode is written to the database right away, not only in onDestroy.
	 */
	public void setReType(String reType2) {
		reType = reType2;
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(mdb, "reType", reType);
		mdb.close();
	}
	
	public String getRandom() {
		return randomType;
	}
	
	public void setRandom(String reRandom) {
		randomType = reRandom;
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(mdb, "randomType", randomType);
		mdb.close();
	}
	

	/**
	 * Returns null for a position past the loaded bitmaps, so rows can be shown before their
	 * thumbnails exist.
	 */
	public Bitmap getArrListBm(int position) {
		return (arrListBm != null && position < arrListBm.size())?arrListBm.get(position):null;
	}


	public void addArrayListBm(Cursor cursor, ContentResolver resolver,
			BitmapFactory.Options options) {
		
		// Column 3 is the media id, the same column addArrayList reads, and it is used to fetch
		// the smallest thumbnail kind.
		long fileid = cursor.getLong(3);
		Bitmap image = MediaStore.Video.Thumbnails.getThumbnail(resolver, fileid, MediaStore.Video.Thumbnails.MICRO_KIND, options);
		
		arrListBm.add(image);
	}

	/**
	 * Lets a screen attach its surface to the player that is already loaded.
	 */
	public void setVideoDisplay(SurfaceHolder mHolder) {
		if(nowVideo != null) nowVideo.setDisplay(mHolder);
	}

	/**
	 * Returns 0 until a player is loaded; the width below does the same.
	 */
	public int getVideoH() {
		return (nowVideo == null)?0:nowVideo.getVideoHeight();
	}
	public int getVideoW() {
		return (nowVideo == null)?0:nowVideo.getVideoWidth();
	}
	
	/**
	 * Used to resume the current entry, for example once a screen's surface is ready.
	 */
	public void replay() {
		TimerTask task = new TimerTask() {
			  @Override
			  public void run() {
				  // startVideo changes the screens' views, so it runs on the main thread.
				  new Handler(Looper.getMainLooper()).post(new Runnable() {
					  public void run() {
						  try {
							  startVideo(0, 0, false);
						  }
						  catch(Exception e) {
							  e.printStackTrace();
						  }
					  }
				  });
			  }
			};
		Timer timer = new Timer();
		// Resumes the current entry after one second, on the main thread.
		timer.schedule(task, 1000);
	}

}
