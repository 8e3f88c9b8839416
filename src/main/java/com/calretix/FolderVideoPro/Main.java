/*
 * Runs a video player screen that lists stored videos and drives their playback through a bound
 * VideoService. onCreate wires the views and, like later reloads, calls getVideoMedia; one second
 * later handler0 reads the saved media ids from the local database, looks each up in MediaStore
 * and hands the rows to the service, whose title list the adapter shows. onStart binds the
 * service, restarts a one-second timer that copies the play position into the seek bar, and a
 * second later passes the surface holder to the service; onPause detaches the surface and stops
 * that timer. Buttons either call the service directly or send it start intents with a "type"
 * extra. Full-screen mode hides the list, enlarges the video area and sizes the surface to the
 * video's aspect ratio.
 */
package com.calretix.FolderVideoPro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Static handle to the app database, recreated on each onCreate; handler0 reads the saved
	 * media ids through it.
	 */
	static MyDBHelper mDBHelper;
	static Main mThis;
	
	LinearLayout LinearLayoutSurfaceView;
	SurfaceView surfaceView1;
	SurfaceHolder mHolder;
	LinearLayout LinearLayoutDown;
	LinearLayout LinearLayoutAll;
	LinearLayout LinearLayoutTop;
	VideoService mService;
	MainAdapter adapter;
	ImageView imageView;
	ImageView imageViewPlay;
	ImageView imageViewEnd;
	ImageView imageViewRe;
	SeekBar seekBar1;
	CheckBox checkBoxAll;
	/**
	 * The title and time views are static and are reassigned on each onCreate to the views of the
	 * newest instance.
	 */
	static TextView textViewTitle;
	static TextView textViewTime1;
	static TextView textViewTime2;
	ImageView imageViewP;//list screen
	ImageView imageViewM;//remove checked items
	ImageView imageViewMM;
	ImageView imageViewAsis;
	ImageView imageViewTobe;
	ImageView imageViewFull;//full screen toggle
	/**
	 * Positions of checked list rows, keyed and valued by the position as a decimal string such as
	 * "3". Each list load brings a fresh empty map, and null marks a list that onStart must load
	 * again.
	 */
	static HashMap<String,String> alCheck;
	ListView list;
	Uri sArtworkUri;
	String sdcardDir = "";
	int procType = 0;
	/**
	 * Container size saved by goFullScreen just before the container grows to the screen, so
	 * returnToBack can restore it; it stays zero until then, and returnToBack leaves the size
	 * alone while it is zero.
	 */
	int tempHeight = 0;
	int tempWidth = 0;
	/**
	 * True while the video fills the screen with the list and top bar hidden; taps toggle the
	 * bottom controls only in this state.
	 */
	boolean fullYn = false;
	private boolean mBound = false;
	/**
	 * Polling timer and task that copy the service position into the seek bar each second; onStart
	 * cancels both before making new ones, and onPause cancels them.
	 */
	Timer mTimerA;
	TimerTask taskA;
	/**
	 * mService stays null until the binding started in onStart completes, so code that can run
	 * earlier checks it first.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display stays on while this window is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		setContentView(R.layout.main);
		mThis = this;
		mDBHelper = new MyDBHelper(mThis,MyDBHelper.dbNm,null,MyDBHelper.dbVer);
		// When external storage is not mounted, sdcardDir holds the word "unmounted" instead of a
		// path.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			sdcardDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();		
		}else{
			sdcardDir = "unmounted";
		}
		imageViewEnd = (ImageView)findViewById(R.id.imageViewEnd);
		imageViewEnd.setOnClickListener(this);
		checkBoxAll = (CheckBox)findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);
		imageViewP = (ImageView)findViewById(R.id.imageViewP);
		imageViewP.setOnClickListener(this);
		imageViewM = (ImageView)findViewById(R.id.imageViewM);
		imageViewM.setOnClickListener(this);
		ViewTemp = findViewById(R.id.ViewTemp);
		surfaceView1 = (SurfaceView)findViewById(R.id.surfaceView1);
		surfaceView1.setOnClickListener(this);
		mHolder = surfaceView1.getHolder();
		LinearLayoutTop = (LinearLayout)findViewById(R.id.LinearLayoutTop);
		LinearLayoutSurfaceView = (LinearLayout)findViewById(R.id.LinearLayoutSurfaceView);
		DisplayMetrics dis = getApplicationContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();		
		// The video area starts at a quarter of the screen height, for example 480 px on a screen
		// 1920 px tall.
		int sh = dis.heightPixels/4;			
		params1.height = sh;
		LinearLayoutSurfaceView.setLayoutParams(params1);
		LinearLayoutAll = (LinearLayout)findViewById(R.id.LinearLayoutAll);
		LinearLayoutAll.setOnClickListener(this);
		// The control bar is added as a second content view pinned to the bottom edge, so it lies
		// over the main layout instead of taking a place in it.
		View layout_ar = getLayoutInflater().inflate(R.layout.meun1, null);
		this.addContentView(layout_ar, new FrameLayout.LayoutParams(
		   ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		LinearLayoutDown = (LinearLayout)layout_ar.findViewById(R.id.LinearLayoutDown);
		LinearLayoutDown.getBackground().setAlpha(300); 
		// These views belong to the overlay, not the main layout, so they are looked up in it.
		textViewTitle = (TextView)layout_ar.findViewById(R.id.textViewTitle);
		textViewTime1 = (TextView)layout_ar.findViewById(R.id.textViewTime1);
		textViewTime2 = (TextView)layout_ar.findViewById(R.id.textViewTime2);
		imageViewPlay = (ImageView)layout_ar.findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(this);
		imageViewTobe = (ImageView)layout_ar.findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(this);
		imageViewAsis = (ImageView)layout_ar.findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(this);
		imageViewRe = (ImageView)layout_ar.findViewById(R.id.imageViewRe);
		imageViewRe.setOnClickListener(this);
		imageViewFull = (ImageView)layout_ar.findViewById(R.id.imageViewFull);
		imageViewFull.setOnClickListener(this);
		seekBar1 = (SeekBar) layout_ar.findViewById(R.id.seekBar1);
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener(){
			  // Fires both for user drags and for the polling timer's setProgress, so the elapsed
			  // label follows playback. Progress is read as milliseconds and shown as hh:mm:ss,
			  // each part padded to two digits: 65000 gives 65 s, so 0 h, 1 min, 5 s and
			  // "00:01:05".
			  public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
			    int totals1 = progress/1000;
			    int h1 = totals1/3600;
			    int m1 = (totals1%3600)/60;
			    int s1 = (totals1%3600)%60;    
			  	String hh1 = h1+"";
			  	if(h1<10){
			  		hh1 = "0"+h1;
			  	}
			    String mm1 = m1+"";
			    if(m1<10){
			  		mm1 = "0"+m1;
			  	}    
			    String ss1 = s1+"";
			    if(s1<10){
			  		ss1 = "0"+s1;
			  	}
			    String time1 = hh1+":"+mm1+":"+ss1;
			    textViewTime1.setText(time1);
			  }
			  public void onStartTrackingTouch(SeekBar seekBar) {
			    }
			  // Seeking happens only on release, so the player gets a single seekTo with the final
			  // position; an IllegalStateException from a player in the wrong state is ignored.
			  public void onStopTrackingTouch(SeekBar seekBar) {			    
			   try {
			     int pos = seekBar.getProgress();
			     mService.seekTo(pos);
			   } catch (IllegalStateException e) {}
			   }
			  });
		// handler0 attaches the adapter to this list, so it must be found before the first load.
		listView1 = (ListView) findViewById(R.id.launcherList);
		getVideoMedia();
	}
	/**
	 * Shows the loading dialog, empties the checked set and, after one second on a timer thread,
	 * posts to handler0, which does the load on the main thread. Each call makes its own Timer;
	 * handler0 calls it again to retry while the service is unbound.
	 */
	public void getVideoMedia(){
		CDialog.showLoading(this);
		alCheck = new HashMap<String, String>();
		final TimerTask task = new TimerTask() {
			public void run() {
				try {
					handler0.sendMessage(handler0.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		final Timer mTimer = new Timer();
		mTimer.schedule(task, 1000);	
	}
	@Override
	protected void onStart() {      
	    super.onStart();
	    // BIND_AUTO_CREATE creates the service if needed; the connection callback fills mService
	    // later, not during this call.
	    Intent intent = new Intent(this, VideoService.class);
	    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	    // alCheck is null only after the list-screen button stopped the service, so the list is
	    // loaded again here.
	    if(alCheck==null){	    	
	    	getVideoMedia();
	    }
	    // Cancelling first leaves a single polling loop running.
	    if(mTimerA!=null){
	    	mTimerA.cancel();
		}
		if(taskA!=null){
			taskA.cancel();
		}
	    taskA = new TimerTask(){ 
	    	public void run(){	       
				try{
					// Runs on the timer thread from time zero; while mService is still null the
					// exception is caught and printed, and the next tick tries again.
					int pos = mService.getPos();
					seekBar1.setProgress(pos);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	    };
	    mTimerA = new Timer();	
	    mTimerA.schedule(taskA, 0, 1000);
	    // One second after start the current surface holder goes to the service; if the service is
	    // still unbound then, no holder is passed and no retry follows.
	    TimerTask taskB = new TimerTask(){ 
	    	public void run(){	       
				try{
					mHolder = surfaceView1.getHolder();
					if(mService!=null){
						mService.setVideoDisplay(mHolder);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	    };
	    Timer mTimerB = new Timer();	
	    mTimerB.schedule(taskB, 1000);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	}
	@Override
	protected void onPause() {
		// Passing a null holder detaches the surface from the service before the timers stop. The
		// main thread then sleeps one second before the player is released, and the release
		// happens only when nothing is playing and the screen is closing: a screen that only goes
		// to the back leaves the paused entry to play on when it returns.
		mHolder = null;
		if(mService!=null){
			mService.setVideoDisplay(mHolder);
		}
		if(mTimerA!=null){
			mTimerA.cancel();
		}
		if(taskA!=null){
			taskA.cancel();
		}
		try {
			Thread.sleep(1000);
			if(mService!=null && mService.getIsPlay()!=true && isFinishing()){
				if(mService.nowVideo!=null){
					mService.nowVideo.release();
				}
			}
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
		super.onPause();		
	}	
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may touch views; timer threads reach the UI by sending to it.
	 */
	final Handler handler0 = new Handler() {
	@Override
    public void handleMessage(Message msg) {
		// The load runs once the service is bound; until then gcnt counts the attempts and another
		// try is scheduled, and after ten one-second retries the loading dialog is closed.
		if(mService!=null){		
			gcnt = 0;			
			mService.initArray();
			ContentResolver cr = getContentResolver();
			// Opened writable but only read here.
			SQLiteDatabase dbR = mDBHelper.getWritableDatabase(); 
		    String videoClmns = "_data , title , duration , _id";
		    Cursor c0, c1;
		    // Ordering by _id keeps the list in the order rows were stored in FolderVideoProList.
		    String sqlSel0 = "SELECT mediaId FROM FolderVideoProList  order by _id ";			 
			BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options() ;
			// Thumbnails passed to the service are decoded at one sixteenth of the width and
			// height, so 1280x720 becomes 80x45.
			bmFactoryOptions.inSampleSize = 16 ;
			c0 = dbR.rawQuery(sqlSel0, null);
			while (c0.moveToNext()) {		
				 String mediaId = c0.getString(c0.getColumnIndex("mediaId"));
				 // The projection has one entry that holds all four column names separated by
				 // commas.
				 String[] videoColumns = { videoClmns };
				 // Each stored id is matched against the MediaStore _ID; an id with no match is
				 // skipped, so videos gone from the device drop out of the list while their stored
				 // rows stay.
				 String videoSelection = MediaStore.MediaColumns._ID + "  =  '"+mediaId+"'  ";
				 c1 = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,videoSelection, null, null);
				if (c1 != null) {
					if(c1.getCount()!=0){
						// Only the first matching row is used; the service receives the cursor
						// positioned on it for both the data and the thumbnail.
						c1.moveToNext();
						mService.addArrayList(c1);
						mService.addArrayListBm(c1,cr,bmFactoryOptions);
						c1.close();
					}else{
						c1.close();
					}
				}
			}
			c0.close();
			// Positions in this adapter match the keys of alCheck and the indexes of the adapter's
			// checked and color arrays.
			List<String> arrt = mService.getArrListTitle();
		    adapter = new MainAdapter(mThis, R.layout.listitem, arrt);
		    listView1.setAdapter(adapter);
			CDialog.hideLoading();
			// Cleared to match the empty checked set made by getVideoMedia.
			checkBoxAll.setChecked(false);
			mService.initSetVideo();
		}else if(gcnt>=10){
			gcnt = 0;
			CDialog.hideLoading();
		}else{
			gcnt++;
			getVideoMedia();
		}
	}
	};
	/**
	 * Retries handler0 has made while the service was unbound.
	 */
	int gcnt = 0;
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	}
	ListView listView1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewEnd:
			// Ending clears every notification of this app, stops playback, unbinds and stops the
			// service, then closes the screen.
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    nm.cancelAll();             
			mService.setIsPlay(false);
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		    unbindService(mConnection);
			getBaseContext().stopService(new Intent(getBaseContext(),VideoService.class));
			finish();
			break;
		case R.id.LinearLayoutAll:
			// Outside full screen a tap on the background does nothing.
			if(fullYn){
				if(LinearLayoutDown.getVisibility()==View.GONE){
					LinearLayoutDown.setVisibility(View.VISIBLE);
				}else{
					LinearLayoutDown.setVisibility(View.GONE);
				}				
			}
			break;
		// Stops the service before switching to ListA, so playback does not continue there. The
		// list goes with the service, so onStart loads it again if ListA is left without a save.
		case R.id.imageViewP:
			alCheck = null;
			mService.setIsPlay(false);
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));		    
		    unbindService(mConnection);
			getBaseContext().stopService(new Intent(getBaseContext(),VideoService.class));			
			Intent intent = new Intent(this,ListA.class);
			intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		// Selecting all puts keys "0" through count-1 into alCheck and sets each checked flag;
		// clearing removes the same keys, so with three rows alCheck goes from {0,1,2} to empty.
		case R.id.checkBoxAll:
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			if(!checkBoxAll.isChecked()){
				for(int i=0;i<adapter.getCount();i++){
					adapter.checked[i] = false;
					alCheck.remove(i+"");
				}					
			}else if(checkBoxAll.isChecked()){		
				for(int i=0;i<adapter.getCount();i++){
					adapter.checked[i] = true;
					alCheck.put(i+"", i+"");
				}	
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			listView1.requestFocus();
			break;
		case R.id.imageViewRe:
			// The repeat mode cycles "1", "2", "3" and back to "1", drawn by setReImg as re_no,
			// re_all and re_1; any other value is stored back unchanged.
			String reType = mService.getReType();
			if(reType.equals("1")){
				reType = "2";
			}else if(reType.equals("2")){
				reType = "3";
			}else if(reType.equals("3")){
				reType = "1";
			}
			setReImg(reType);
			mService.setReType(reType);
			break;
		case R.id.imageViewFull:
			setFullImg();
			break;
		// With an empty list a toast is shown; otherwise the pressed icon appears, the service
		// gets a start intent with type 3, and the normal icon returns 100 ms later.
		case R.id.imageViewTobe:
			if(listView1.getCount()==0){
				Toast.makeText(mThis,getResources().getString(R.string.s2),5000).show();
			}else{
		    imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe2));
		    Intent IntentS = new Intent(getBaseContext(),VideoService.class);
		    IntentS.putExtra("type",3);
			getBaseContext().startService(IntentS);
			final TimerTask task1 = new TimerTask() {
				public void run() {
					// Views change only on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
							    imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			final Timer mTimer1 = new Timer();
			mTimer1.schedule(task1, 100);
			}
			break;
		// Same steps as imageViewTobe, but with type 2 and the asis icons.
		case R.id.imageViewAsis:
			if(listView1.getCount()==0){
				Toast.makeText(mThis,getResources().getString(R.string.s2),5000).show();
			}else{
		    imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis2));
		    Intent IntentS = new Intent(getBaseContext(),VideoService.class);
		    IntentS.putExtra("type",2);
			getBaseContext().startService(IntentS);			
			final TimerTask task2 = new TimerTask() {
				public void run() {
					// Views change only on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
							    imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			final Timer mTimer2 = new Timer();
			mTimer2.schedule(task2, 100);
			}
			break;
		case R.id.imageViewM:
			// Removing needs at least one checked row; after the service drops them the list loads
			// again, which also empties alCheck.
			if(alCheck.size()==0){
				Toast.makeText(mThis,getResources().getString(R.string.s1),5000).show();
			}else{
				mService.removeList(alCheck);
				getVideoMedia();
			}
			break;
		case R.id.imageViewPlay:
			// Until the service is bound there is nothing to play or pause.
			if(mService==null) break;
			// An empty list shows a toast unless something is playing, so playback can still be
			// paused.
			if(listView1.getCount()==0 && mService.getIsPlay()==false){
				Toast.makeText(mThis,getResources().getString(R.string.s2),5000).show();
			}else{
				try{
				// Starting sets the flag before sending type 1 to the service; pausing clears it,
				// shows the play icon and pauses the player directly.
				if(mService.getIsPlay()==false){
					mService.setIsPlay(true);
					Intent IntentS = new Intent(getBaseContext(),VideoService.class);
					IntentS.putExtra("type",1);
					getBaseContext().startService(IntentS);
				}else{
					mService.setIsPlay(false);
					imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
					mService.pause();
				}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
			}
			break;
		case R.id.surfaceView1:
			// fullYn is read before goFullScreen can change it, so the first tap only enters full
			// screen and later taps toggle the controls.
			boolean wasFull = fullYn;
			goFullScreen();
			if(wasFull){
				if(LinearLayoutDown.getVisibility()==View.GONE){
					LinearLayoutDown.setVisibility(View.VISIBLE);
				}else{
					LinearLayoutDown.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}		
	}
	/**
	 * Does nothing when already in full screen or when the service reports a video height of zero.
	 * Otherwise it hides the top bar and list, saves the container size, stretches the container
	 * to the screen, resizes the surface through handlerF2 and lets the sensor pick the
	 * orientation.
	 */
	public void goFullScreen(){
		// Metrics are read before the orientation is unlocked, so they match the current
		// orientation; onConfigurationChanged resizes again after any turn.
		DisplayMetrics dis = getApplicationContext().getResources().getDisplayMetrics();		
		if(fullYn==true){
		}else{
			int h = mService.getVideoH();
			if(h!=0){
				imageViewFull.setImageDrawable(getResources().getDrawable(R.drawable.list));
				fullYn = true;
				LinearLayoutTop.setVisibility(View.GONE);
				listView1.setVisibility(View.GONE);
				ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();
				tempHeight = LinearLayoutSurfaceView.getHeight();
				tempWidth = LinearLayoutSurfaceView.getWidth();
				params1.height = dis.heightPixels;
				params1.width = dis.widthPixels;
				LinearLayoutSurfaceView.setLayoutParams(params1);
				handlerF2.sendMessage(handlerF2.obtainMessage());
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if(mService.getIsPlay()){
					// hide the controls after a short delay while playing
					final TimerTask taskF = new TimerTask() {
					public void run() {
						try {
							handlerF.sendMessage(handlerF.obtainMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					};
					final Timer mTimerF = new Timer();
					mTimerF.schedule(taskF, 3000);
				}else{
					// While paused the controls stay visible.
					LinearLayoutDown.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * In full screen a hidden bar is shown and a visible one is hidden only while playing; outside
	 * full screen the bar is always shown.
	 */
	final Handler handlerF = new Handler() {
	@Override
    public void handleMessage(Message msg) {
		if(fullYn){
			if(LinearLayoutDown.getVisibility()==View.GONE){
				LinearLayoutDown.setVisibility(View.VISIBLE);
			}else if(mService.getIsPlay()){
				LinearLayoutDown.setVisibility(View.GONE);
			}
		}else{
			LinearLayoutDown.setVisibility(View.VISIBLE);
		}
	}
	};
	
	View ViewTemp;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the release of Back is handled here; the press and all other keys go to the default
		// handling.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
			if(event.getAction()==KeyEvent.ACTION_UP){
				// In full screen Back returns to the list view, and the default Back handling is
				// skipped.
				if(fullYn){
					returnToBack();
					return false;
				} else {
					// While playing, the task goes to the background without stopping the service,
					// so playback continues.
					if(mService.getIsPlay()){
						moveTaskToBack(true);
						return false;
					} else {
						// When idle the service is unbound and stopped, then the default handling
						// runs and closes the screen.
						unbindService(mConnection);
						getBaseContext().stopService(new Intent(getBaseContext(),VideoService.class));
		            } 
		        }
		     }
	    return super.dispatchKeyEvent(event);
	}
	/**
	 * Forces portrait, restores the saved container size when one was captured, shows the top bar,
	 * list and controls, and has handlerF2 resize the surface 1.5 s later.
	 */
	private void returnToBack() {
		fullYn =false;
		imageViewFull.setImageDrawable(getResources().getDrawable(R.drawable.full));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();
		if(tempHeight>0){
			params1.height = tempHeight;
			params1.width = tempWidth;
			LinearLayoutSurfaceView.setLayoutParams(params1);
		}
		LinearLayoutTop.setVisibility(View.VISIBLE);
		LinearLayoutDown.setVisibility(View.VISIBLE);
		listView1.setVisibility(View.VISIBLE);
		TimerTask taskF = new TimerTask() {
		public void run() {
		try {
			handlerF2.sendMessage(handlerF2.obtainMessage());
			} catch (Exception e) {
		e.printStackTrace();
			}
		}
		};
		Timer mTimerF = new Timer();
		mTimerF.schedule(taskF, 1500);
	}
	/**
	 * Lets timer threads run setSurSize on the main thread.
	 */
	final Handler handlerF2 = new Handler() {
	@Override
    public void handleMessage(Message msg) {			
			setSurSize();
	}
	};
	/**
	 * Skips resizing while either video dimension is zero, which also avoids dividing by zero. The
	 * surface fills the container along the video's longer side and scales the other side by
	 * integer division: in a 1920x1080 container a 1280x720 video gets width 1920 and height
	 * 1920*720/1280 = 1080.
	 */
	public void setSurSize(){
		int h = mService.getVideoH();
		int w = mService.getVideoW();
		if(h==0 || w==0){
		}else{
			DisplayMetrics dis = getApplicationContext().getResources().getDisplayMetrics();
			ViewGroup.LayoutParams params1 = LinearLayoutSurfaceView.getLayoutParams();
			if(fullYn){
				params1.height = dis.heightPixels;
				params1.width = dis.widthPixels;
				LinearLayoutSurfaceView.setLayoutParams(params1);
			}
			// keep the video's aspect ratio inside the container
			ViewGroup.LayoutParams params = surfaceView1.getLayoutParams();		
			// A video taller than wide, such as 720x1280 in a container 1920 high, gets height
			// 1920 and width 1920*720/1280 = 1080.
			if(h>w){
				int sw = LinearLayoutSurfaceView.getHeight()*w/h;
				params.height = LinearLayoutSurfaceView.getHeight();
				params.width = sw;
			}else{
				int sh = LinearLayoutSurfaceView.getWidth()*h/w;
				params.width = LinearLayoutSurfaceView.getWidth();
				params.height = sh;
			}				
			surfaceView1.setLayoutParams(params);
		}		
	}
	/**
	 * Highlights one row by clearing every color flag and setting the one at listSeq; listSeq must
	 * be below the adapter count.
	 */
	public void setSelectColor(int listSeq){
		for(int i=0;i<adapter.getCount();i++){
			adapter.color[i] = false;				
		}	
		adapter.color[listSeq] = true;
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}	
	public void setReImg(String reType){
		if(reType.equals("1")){
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_no));
		}else if(reType.equals("2")){
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_all));
		}else if(reType.equals("3")){
			imageViewRe.setImageDrawable(getResources().getDrawable(R.drawable.re_1));
		}		
	}
	/**
	 * Only false changes the icon, to play; true leaves it as it is.
	 */
	public void setPlayImg(boolean b){
		if(b==false){
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		}
		
	}
	/**
	 * Toggles between full screen and the list view.
	 */
	public void setFullImg(){
		if(fullYn){
			returnToBack();
		}
		else
		{
			goFullScreen();
		}		
	}
	
	@Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setSurSize();
	    TimerTask taskF = new TimerTask() {
			public void run() {
			try {
				handlerF2.sendMessage(handlerF2.obtainMessage());
				} catch (Exception e) {
			e.printStackTrace();
				}
			}
			};
			Timer mTimerF = new Timer();
			mTimerF.schedule(taskF, 1500);	    
	  }
}
