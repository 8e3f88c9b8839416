/*
 * Full-screen playback screen that drives a bound VideoService. onStart binds to the service,
 * polls its position once a second into the seek bar, and one second later hands it the surface
 * holder to draw on. The buttons either send the service start intents carrying a "type" extra (1
 * when play starts, 2 and 3 for the two step buttons) or call its pause and seek methods directly;
 * the end button stops the service. onStop detaches the surface, cancels polling and unbinds, and
 * onDestroy brings Main back to the front. Static fields expose this instance and its text views,
 * and button handling checks Main.mThis's list to tell whether any video is listed.
 */
package com.calretix.FolderVideoPro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Full extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so they point at the views of the most recently created instance and are reassigned
	 * in each onCreate.
	 */
	static TextView textViewTime1;
	static TextView textViewTime2;
	static TextView textViewTitle;
	
	static Full mThis;
	static MyDBHelper mDBHelper;
	
	ImageView imageViewAsis;
	ImageView imageViewPlay;
	ImageView imageViewTobe;
	SurfaceHolder mHolder;
	SurfaceView surfaceView1;
	SeekBar seekBar1;
	Timer mTimerA;
	TimerTask taskA;

    /**
     * Null until onServiceConnected runs, so every use before binding completes must allow for
     * null.
     */
    VideoService mService;
    int procType = 0;
    private boolean mBound = false;

    /**
     * Receives the local binder from VideoService and keeps the service instance for direct calls.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, 
                IBinder service) {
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
        // Both the timer and its task are cancelled so polling stops touching mService and the
        // seek bar after the screen is gone.
        if(mTimerA != null){
    		mTimerA.cancel();
        }
        if(taskA != null){
        	taskA.cancel();
        }

    	// CLEAR_TOP with SINGLE_TOP reuses an existing Main and drops anything above it, rather
    	// than stacking a new copy.
    	Intent intentf = new Intent(this,Main.class);
		intentf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_SINGLE_TOP
		        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentf);
		super.onDestroy();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full);

		mThis = this;
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewTime1 = (TextView)findViewById(R.id.textViewTime1);
		textViewTime2 = (TextView)findViewById(R.id.textViewTime2);

		imageViewPlay = (ImageView)findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(this);

		imageViewTobe = (ImageView)findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(this);

		imageViewAsis = (ImageView)findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(this);
		
		surfaceView1 = (SurfaceView)findViewById(R.id.surfaceView1);
		surfaceView1.setOnClickListener(this);
		mHolder = surfaceView1.getHolder();
		
		seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
		// This is only a starting maximum; the polling task replaces it with the current video's
		// duration, so progress is always in milliseconds.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					int pos = seekBar.getProgress();
					// The released progress is passed straight to the service as a millisecond
					// position; an IllegalStateException thrown by the service is ignored.
					mService.seekTo(pos);
				}catch(IllegalStateException e){
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    // Example: progress 3725000 ms gives 3725 s, so h1=1, m1=125/60=2 and s1=125%60=5,
			    // shown as "01:02:05". Hours of 100 or more print three digits.
			    int totals1 = progress / 1000;
			    int h1 = totals1 / 3600;
			    int m1 = (totals1 % 3600) / 60;
			    int s1 = (totals1 % 3600) % 60;
			    String hh1 = h1 + "";
			    if(h1 < 10){
			    	hh1 = "0" + h1;
			    }
			    String mm1 = m1 + "";
			    if(m1 < 10){
			    	mm1 = "0" + m1;
			    }
			    String ss1 = s1 + "";
			    if(s1 < 10){
			    	ss1 = "0" + s1;
			    }
			    String time1 = hh1 + ":" + mm1 + ":" + ss1; 
			    textViewTime1.setText(time1);
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unbindService in onStop, so each visible period holds exactly one binding.
		Intent intent = new Intent(this, VideoService.class);
	    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	        

	    // Any earlier timer is cancelled first so that only one polling task ever runs.
	    if(mTimerA != null){
    		mTimerA.cancel();
        }
	    if(taskA != null){
        	taskA.cancel();
	    }
        // Runs on the Timer thread. While mService is still null, getPos throws, and the catch
        // below just prints the error, so polling keeps going until binding completes.
        taskA = new TimerTask(){
			@Override
		    public void run() {
		    	try {
		    		int pos = mService.getPos();
		    		// The bar spans the current video, so progress is its position in ms.
		    		if(mService.nowVideo != null) seekBar1.setMax(mService.nowVideo.getDuration());
		    		seekBar1.setProgress(pos);

			    }catch(Exception e){
			    	e.printStackTrace();
			    }    
		    }
		};

		mTimerA = new Timer();
        // First run is immediate, then it repeats every 1000 ms.
        mTimerA.schedule(taskA, 0, 1000);
        
        // One-shot task that hands the surface to the service 1000 ms after start, giving the
        // binding time to complete. If the service is still unbound at that point, no display is
        // set during this start.
        TimerTask taskB = new TimerTask(){
			@Override
		    public void run() {
		    	try {
		    		mHolder = surfaceView1.getHolder();
		    		if(mService != null){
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
		// A null holder detaches the service from the surface before the screen stops.
		mHolder = null;
		
		if(mService != null){
			mService.setVideoDisplay(mHolder);
		}


	    if(mTimerA != null){
    		mTimerA.cancel();
        }
	    if(taskA != null){
        	taskA.cancel();
	    }
	    // Releases the binding made in onStart.
	    unbindService(mConnection);
	    
	    super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageViewAsis:
			// Same guard as for the other step button: the Main list must exist and be non-empty.
			if(Main.mThis == null || Main.mThis.listView1.getCount() == 0){
				// Stepping back needs at least one listed video; with no Main there is no list.
				Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
			}else{
	    		// The pressed image is shown at once and the normal one is restored 100 ms later.
	    		imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis2));
				
				// Type 2 is handled by the service's start command; this screen does not wait for
				// a result.
				Intent IntentS = new Intent(getBaseContext(), VideoService.class);
				IntentS.putExtra("type" ,2);
				getBaseContext().startService(IntentS);

				TimerTask task2 = new TimerTask(){
					@Override
				    public void run() {
				    	// Views change only on the UI thread.
				    	runOnUiThread(new Runnable() {
				    		public void run() {
				    			try {
				    				imageViewAsis.setImageDrawable(getResources().getDrawable(R.drawable.asis));

				    			}catch(Exception e){
				    				e.printStackTrace();
				    			}
				    		}
				    	});
				    }
				};

				Timer mTimer2 = new Timer();
				mTimer2.schedule(task2, 100);
			}
			break;
		case R.id.imageViewPlay:
			// Until the service is bound there is nothing to play or pause.
			if(mService == null) break;
			// With no listed videos, the button still works while something is playing, so it can
			// only pause in that case.
			if((Main.mThis == null || Main.mThis.listView1.getCount() == 0) && !mService.getIsPlay()){
				Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
			}else{
				try {
					// Starting play sets the flag and sends type 1. The play image is not changed
					// here; setPlayImg only ever switches it back to the play image.
					if(!mService.getIsPlay()){
						mService.setIsPlay(true);

						Intent IntentS = new Intent(getBaseContext(), VideoService.class);
						IntentS.putExtra("type" ,1);
						getBaseContext().startService(IntentS);

					}else{
						// Pausing is a direct call on the bound service, not an intent.
						mService.setIsPlay(false);
						imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
						mService.pause();
					}	
				}catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.imageViewTobe:
			if(Main.mThis == null || Main.mThis.listView1.getCount() == 0){
				Toast.makeText(mThis, getResources().getString(R.string.s2), 5000).show();
			}else{
				
	    		// Mirrors the other step button: pressed image, a start intent with type 3, then
	    		// the normal image again after 100 ms.
	    		imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe2));
	    		
				Intent IntentS = new Intent(getBaseContext(), VideoService.class);
				IntentS.putExtra("type" ,3);
				getBaseContext().startService(IntentS);

				TimerTask task1 = new TimerTask(){
					@Override
				    public void run() {
				    	// Views change only on the UI thread.
				    	runOnUiThread(new Runnable() {
				    		public void run() {
				    			try {
				    				imageViewTobe.setImageDrawable(getResources().getDrawable(R.drawable.tobe));

				    			}catch(Exception e){
				    				e.printStackTrace();
				    			}
				    		}
				    	});
				    }
				};

				Timer mTimer1 = new Timer();
				mTimer1.schedule(task1, 100);
			}
			break;
		case R.id.imageViewEnd:
			// Stopping the service and finishing also runs onDestroy, which brings Main back to
			// the front.
			getBaseContext().stopService(new Intent(getBaseContext(), VideoService.class));
			finish();
			break;
		}
		
	}
	
	/**
	 * Only false changes the image, to the play icon. True leaves it as it is.
	 */
	public void setPlayImg(boolean b){
		if(!b){
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
