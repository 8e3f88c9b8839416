/*
 * Lists every folder that holds videos in MediaStore, each with a check box, and stores the chosen
 * folders' videos in the database. getVideoMedia queries one row per distinct folder path and
 * fills three parallel static lists that share the same index; the adapter shows the trimmed
 * names. Checked rows are kept in the static map alCheck, keyed and valued by the index as a
 * string. Save shows a loading dialog and triggers handler1, which queries the videos under each
 * checked folder, stores their ids, resets two keys, refreshes Main and closes ListB and this
 * screen. Tapping a row's icon or name opens ListB for that folder through startListB.
 */
package com.calretix.FolderVideoPro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListA extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	static ListA mThis;
	static MyDBHelper mDBHelper;
	ListView list;
	String sdcardDir = "";

	CheckBox checkBoxAll;
	ImageButton imageButtonSave;
	ImageButton imageButtonCancel;
	/**
	 * Same index in all three lists: RealPath holds the full folder path; Path and Nm hold the
	 * same path with the storage root removed.
	 */
	static List<String> arrListNm;
	static List<String> arrListPath;
	static List<String> arrListRealPath;
	ListAAdapter adapter;

	int procType = 0;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SQLiteDatabase mdb = mDBHelper.getWritableDatabase();

			Iterator<Map.Entry<String, String>> iter = alCheck.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
			    String value = entry.getValue();
			    // The map value is the row index into arrListRealPath.
			    int index = Integer.parseInt(value);

				String realPath = arrListRealPath.get(index);

				final ContentResolver resolver = ListA.this.getContentResolver();
				// A single projection entry lists all three columns, so the cursor still has three
				// columns and index 2 is _ID.
				String folderColumn[] = new String[] { MediaStore.Video.Media.DATA+" , "+MediaStore.Video.Media.DISPLAY_NAME+" , "+ MediaStore.Video.Media._ID};				
				String selection = MediaStore.Video.Media.DATA
						+ " like  ";

				// Doubled single quotes keep the path valid inside the SQL literal, and the
				// trailing % makes the match a prefix. Files in subfolders therefore match too,
				// e.g. 'it''s/%' for the path "it's/".
				selection += "'" + realPath.replaceAll("'", "''") + "%'";

				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
						folderColumn, selection,
						null, MediaStore.Video.Media.DISPLAY_NAME);

				// A null cursor ends the handler at once, before the keys are reset and before any
				// screen is finished.
				if (cursor == null) {
					return;
				}

				String mId;
				while (cursor.moveToNext()) {
					mId = cursor.getString(2);
					
					// Every video id found under the folder is stored. Rows from overlapping
					// folders reach this call once per folder.
					mDBHelper.putMediaIdData(mdb, mId+"");
				}
				cursor.close();
			}
			
			// Both keys are cleared only after all selected folders have been processed.
			mDBHelper.putKeyData(mdb, "listSeq", "");
			mDBHelper.putKeyData(mdb, "CurrentPosition", "");
			
			mdb.close();
		
			// The list in Main is reloaded only if Main is alive.
			if (Main.mThis != null) {
				Main.mThis.getVideoMedia();
			}

    		CDialog.hideLoading();
			if (ListB.mThis != null) {
				ListB.mThis.finish();
			}

			ListA.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		mThis = this;
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null,
				MyDBHelper.dbVer);

		// With no mounted storage, sdcardDir becomes "unmounted", so the later prefix removal
		// normally strips nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			sdcardDir = "unmounted";
		}

		// Reset on each create. It is static so that the adapter's check listeners can write to
		// it.
		alCheck = new HashMap<String, String>();

		imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(this);
		imageButtonCancel = (ImageButton) findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);

		checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);

		getVideoMedia();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void getVideoMedia() {
    	arrListNm = new ArrayList<String>();
    	arrListPath = new ArrayList<String>();
    	arrListRealPath = new ArrayList<String>();
    	
		ContentResolver resolver = getContentResolver();
		String[] folderColumn = new String[] { 
				"distinct replace(_data , _display_name, '')" 
		};
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				folderColumn, null, null, MediaStore.Video.Media.DISPLAY_NAME);
		String filePath = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				filePath = cursor.getString(0);
				
				if( filePath != null ){
					if(sdcardDir != null){
						arrListRealPath.add(filePath);
						
						// replaceAll treats sdcardDir as a regular expression. With "/s",
						// "/s/Movies/" becomes "/Movies/".
						filePath = filePath.replaceAll(sdcardDir, "");

						arrListPath.add(filePath);
						
						arrListNm.add(filePath);
					}
				}
			}
			cursor.close();
			
	    	// The adapter is built only when the query returned a cursor; it sizes its check array
	    	// from this list.
	    	adapter = new ListAAdapter(this, R.layout.listitem, arrListNm);
	    	ListView lv = (ListView) findViewById(R.id.launcherList);
	    	lv.setAdapter(adapter);
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	static HashMap<String, String> alCheck;
	static Cursor cursor;
	static TextView textView5;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	    	case R.id.checkBoxAll:
	    		// All rows are cleared first and then set again only if the box is checked, so the
	    		// map ends up either empty or holding every index.
	    		int i = 0;
	    		for(i = 0;i < adapter.getCount();i++){
	    			adapter.checked[i] = false;
	    			alCheck.remove(i + "");
	    		}
	    		if(checkBoxAll.isChecked()){
	    			for(i = 0;i < adapter.getCount();i++){
	    				adapter.checked[i] = true;
	    				alCheck.put(i + "", i + "");
		    		}
	    		}
	    		adapter.setNotifyOnChange(true);
	    		adapter.notifyDataSetChanged();
	    		break;
	        case R.id.imageButtonCancel:
	        	finish();
	        	break;
	    	case R.id.imageButtonSave:
	    		if(alCheck.size() == 0){
	    			Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
	    		}else{
		    		CDialog.showLoading(this);
		    		
		    		// The work is posted to handler1 from a timer thread 10 ms later, so it runs
		    		// on the UI thread after this click returns and the loading dialog can appear
		    		// first.
		    		TimerTask task = new TimerTask(){
		    			@Override
		    		    public void run() {
		    		    	try {
		    		        	Message msg = handler1.obtainMessage();
		    		    		handler1.sendMessage(msg);
		    		    	}catch(Exception e){
		    				    e.printStackTrace();
		    		    	}
		    		    }
		    		};
		    		Timer mTimer = new Timer();
		    		mTimer.schedule(task, 10);
	    		}
	    		break;
        }
    }
	
    /**
     * Uses the static mThis, so it needs a live ListA. An open ListB is finished before a new one
     * starts with the folder path as "realPath".
     */
    public static void startListB(String path){
		CDialog.showLoading(mThis);

		if (ListB.mThis != null) {
			ListB.mThis.finish();
		}
		
    	Intent intent = new Intent(mThis, ListB.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	intent.putExtra("realPath", path);
    	mThis.startActivity(intent);
    }
}
