/*
 * Lets the user pick videos from the media store whose file path starts with the folder passed in
 * the "realPath" extra, and records the picked ones in the app database. onCreate wires the
 * buttons and calls getVideoMedia, which resets the static parallel lists and, through a timer,
 * posts to handler0. handler0 queries the media store, fills the lists row by row and hands the
 * titles to ListBAdapter. Rows checked through the adapter or the select-all box land in alCheck
 * as index strings, and Save posts to handler1, which turns each index into a media id and writes
 * it through MyDBHelper.
 */
package com.calretix.FolderVideoPro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListB extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	String realPath;
	String sdcardDir = "";
	ListView list;
	ListView listView1;
	View ViewTemp;
	int procType = 0;

	ImageButton imageButtonSave;
	ImageButton imageButtonCancel;

	ListBAdapter adapter;
	/**
	 * Parallel lists: index i in each describes the same video row, and ListBAdapter reads them by
	 * its row position, so they must grow together.
	 */
	static List<String> arrListNm;
	static List<String> arrListFullPath;
	static List<Long> arrListMId;
	static List<Uri> arrListUri;
	static List<Bitmap> arrListBm;
	static List<String> arrListDur;

	/**
	 * Checked rows, with the row index as a decimal string for both key and value, so checking a
	 * row twice stores it once.
	 */
	static HashMap<String, String> alCheck;
	CheckBox checkBoxAll;

	static TextView textView5;
	static Cursor cursor;
	static ListB mThis;
	static MyDBHelper mDBHelper;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);

		mThis = this;
		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		realPath = getIntent().getStringExtra("realPath");

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sdcardDir = "unmounted";

		}

		imageButtonSave = (ImageButton)findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(this);

		imageButtonCancel = (ImageButton)findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);

		listView1 = (ListView)findViewById(R.id.launcherList);
		checkBoxAll = (CheckBox)findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);

		ViewTemp = findViewById(R.id.ViewTemp);
		getVideoMedia();
	}

	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Empties the previous results, then defers the query by 100 ms; the Timer thread only posts a
	 * message, so the query runs in handler0 on the thread that created the handler, after the
	 * loading dialog is shown.
	 */
	public void getVideoMedia(){
		CDialog.showLoading(this);
		alCheck = new HashMap<String, String>();
		arrListNm = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListUri = new ArrayList<Uri>();
		arrListBm = new ArrayList<Bitmap>();
		arrListDur = new ArrayList<String>();
		arrListMId = new ArrayList<Long>();

		// 최상위 핸들러 보내기
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					Message message = handler0.obtainMessage();
					handler0.sendMessage(message);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 100);
	}

	// 폴더 내 동영상 목록과 썸네일을 읽어 리스트에 표시한다
	final Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {
			ContentResolver cr = getContentResolver();
			// A single projection entry holding all four names joined by commas, so cursor columns
			// 0 to 3 are path, title, duration and id in that order.
			String[] proj = {MediaStore.Video.Media.DATA + " , " + MediaStore.Video.Media.TITLE + " , " + MediaStore.Video.Media.DURATION + " , " + MediaStore.Video.Media._ID};
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks for thumbnails decoded at 1/16 of each side.
			options.inSampleSize = 16;


			// Prefix match on the file path, so files in deeper folders under realPath match too;
			// doubling each single quote keeps the folder name a valid SQL literal.
			String where = MediaStore.Video.Media.DATA + " like  '" + realPath.replaceAll("'", "''")  + "%'" ;
			Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, where, null, MediaStore.Video.Media.DISPLAY_NAME);

			if(cursor != null){
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String fullPath = cursor.getString(0);
					String title = cursor.getString(1);
					String dur = cursor.getString(2);
					long mId = cursor.getLong(3);

					//초 값을 추출
					// A duration the media scanner has not filled in yet gives 00:00:00.
					long totals = (dur == null ? 0 : Long.parseLong(dur)) / 1000;
					// Example: a duration of 3725000 ms gives totals 3725, so h is 1, m is 2, s is
					// 5, and the text is 01:02:05; 100 hours or more print with three hour digits.
					int h = (int) (totals / 3600);						//시
					int m = (int) (totals % 3600 / 60);					//분
					int s = (int) ((totals % 3600) % 60);				//초

					String hh = h + "";
					if (h < 10) {
						hh = "0" + h;
					}
					String mm = m + "";
					if (m < 10) {
						mm = "0" + m;
					}
					String ss = s + "";
					if (s < 10) {
						ss = "0" + s;
					}
					String time = hh + ":" + mm + ":" + ss;

					arrListFullPath.add(fullPath);
					arrListNm.add(title);
					arrListDur.add(time);
					arrListMId.add(mId);

					// A null thumbnail is still added so bitmap positions stay aligned with the
					// other lists; the adapter shows its placeholder for null.
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr , mId , MediaStore.Video.Thumbnails.MICRO_KIND , options);
					arrListBm.add(bitmap);

					cursor.moveToNext();
				}
				cursor.close();

				// The adapter is built only after the loop, so its checked array is sized to the
				// final row count.
				adapter = new ListBAdapter(mThis, R.layout.listitem, arrListNm);
				listView1.setAdapter(adapter);

				CDialog.hideLoading();
			}
		}
	};


	/**
	 * Builds album-art URIs from the same folder query, decodes each at 1/8 scale into arrListUri
	 * and arrListBm, then refreshes the adapter, which must already be set.
	 */
	public void getImgMedia2(){
		ContentResolver cr = getContentResolver();
		String[] proj = {MediaStore.Video.Media.DATA + " , " + MediaStore.Video.Media.TITLE + " , " + MediaStore.Video.Media.ARTIST + " , " + MediaStore.Video.Media._ID};

		String where = MediaStore.Video.Media.DATA + " like  '" + realPath.replaceAll("'", "''") + "%'" ;
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, where, null, MediaStore.Video.Media.DISPLAY_NAME);

		Uri sArtworkUri = Uri.parse("content://media/external/Video/albumart");

		if(cursor != null){
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String fullPath = cursor.getString(0);
				String imgName = cursor.getString(1);
				long albumId = cursor.getLong(2);
				String id = cursor.getString(3);
				long duration = cursor.getLong(4);

				Uri art_uri = ContentUris.withAppendedId(sArtworkUri, albumId);
				arrListUri.add(art_uri);

				Bitmap bList = null;

				try {
					bList = decodeUri(art_uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				arrListBm.add(bList);

				cursor.moveToNext();
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decodes at 1/8 of each side; a FileNotFoundException from opening the stream goes to the
	 * caller, which then stores null.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		int scale = 8;

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

	}



	/*
	 * Called when the user click button
	 * */
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.checkBoxAll :
			// Clears every row first and then marks every row only if the box is now checked, so
			// unchecking empties all row indices from alCheck.
			for(int i=0; i<adapter.getCount(); i++){
				adapter.checked[i] = false;
				alCheck.remove(i + "");
			}
			if(checkBoxAll.isChecked()){
				for(int i=0; i<adapter.getCount(); i++){
					adapter.checked[i] = true;
					alCheck.put(i + "" , i + "");
				}
			}

			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			break;


		case R.id.imageButtonSave :
			if(alCheck.size() == 0){
				Toast.makeText(mThis, getResources().getString(R.string.s3), Toast.LENGTH_LONG).show();
				return;
			}
			CDialog.showLoading(this);

			TimerTask task = new TimerTask() {
				public void run() {
					try {
						Message message = handler1.obtainMessage();
						handler1.sendMessage(message);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			Timer timer = new Timer();
			// The 10 ms delay lets the loading dialog appear before handler1 does the database
			// work.
			timer.schedule(task, 10);
			break;

		case R.id.imageButtonCancel :
			finish();
			return;
		}
	}

	final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {

			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			Iterator<Map.Entry<String, String>> it = alCheck.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String value = entry.getValue();

				// Each value is a row index; arrListMId at that index gives the media store id
				// that is stored.
				int index = Integer.parseInt(value);
				long mId = arrListMId.get(index);
				mDBHelper.putMediaIdData(db, mId + "");
			}

			// 리스트가 갱신 되었다 DB에 기록한다
			mDBHelper.putKeyData(db, "listSeq", "");
			mDBHelper.putKeyData(db, "CurrentPosition", "");
			db.close();

			CDialog.hideLoading();

			// Main reloads its list from the updated database and ListA is closed, each only if
			// its instance is still set, before this screen finishes.
			if(Main.mThis != null) Main.mThis.getVideoMedia();
			if(ListA.mThis != null) ListA.mThis.finish();
			finish();
			return;
		}
	};

}
