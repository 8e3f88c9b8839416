/*
 * Keeps settings as key/data text pairs in one table and album, media id and path records in
 * another, using SQL built from strings. Each single quote in a text value is doubled before the
 * value is quoted, so a key it's becomes 'it''s'. The put methods run a SELECT first and write
 * only according to whether a row matched. No method here opens or closes the database, so callers
 * pass in an open SQLiteDatabase.
 */
package com.calretix.FolderVideoPro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper{


	static public int dbVer = 1;
	static public String dbNm = "eonFolderVideoPro.db"; // 디비명
	
	static public String PageNm = "FolderVideoPro"; // 문서명앞에 붙히는것 (문서의 분류)
	static public String tbNm1 = PageNm+"List"; 	// 1번째 문서명
	static public String tbNm2 = PageNm+"Config"; 	// 2번째 문서명
	static public String tbNm3 = ""; 	// 3번째 문서명
	
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade run this again: missing tables are created, while existing
		// ones keep their rows and columns.
		db.execSQL("CREATE TABLE "   +" IF NOT EXISTS "+ tbNm2 +  "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +  " key TEXT, data TEXT " +"  );");
		db.execSQL("CREATE TABLE "   +" IF NOT EXISTS "+ tbNm1 + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +  " path varchar(3000), albumID varchar(500), mediaId varchar(500), f1 varchar(300), f2 varchar(300), f3 varchar(300), f4 varchar(300), f5 varchar(300), f6 varchar(300), f7 varchar(300), f8 varchar(300), f9 varchar(300), delYn char(1),regDt date,upDt date, cont text" +"  );");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Inserts without a lookup, so one key can end up in several rows; putKeyData updates instead
	 * when the key exists.
	 */
	public void insertData(SQLiteDatabase db, String key, String data) {
		db.execSQL("insert into "+ tbNm2 + " (key ,data) values "+
				 " ( '" + key.replaceAll("'", "''") + "' , "+
                 " '" + data.replaceAll("'", "''") + "' "+
				 " );" );
		
	}
	
	public void putKeyData(SQLiteDatabase db, String key, String data){
		Cursor cursor = db.rawQuery("SELECT data FROM " + tbNm2+ " WHERE key=" + "'"+key.replaceAll("'", "''")+"'", null);

        if (cursor.getCount() == 0) {
        	db.execSQL("insert into "+ tbNm2 + " (key ,data) values "+
   				 " ( '" + key.replaceAll("'", "''") + "' , "+
                    " '" + data.replaceAll("'", "''") + "' "+
   				 " );" );
        } else {
        	// Every row holding this key gets the new data, not just the first.
        	db.execSQL("update "+ tbNm2 + " set data = '"+  data.replaceAll("'", "''") +"'  where key ='"+  key.replaceAll("'", "''")+ "'  " );
        }
        cursor.close();
	}
	
	public void putAlbumData(SQLiteDatabase db, String albumID){
		Cursor cursor = db.rawQuery("SELECT albumID FROM " + tbNm1+ " WHERE albumID=" + "'"+albumID.replaceAll("'", "''")+"'", null);

        // Only albumID is filled; the other columns of the new row stay NULL, as in putMediaIdData
        // and putPathData.
        if (cursor.getCount() == 0) {
        	db.execSQL("insert into "+ tbNm1 + " (albumID) values "+
   				 " ( '" + albumID.replaceAll("'", "''") + "'  "+
   				 " );" );
        }
        cursor.close();
	}
	public void putMediaIdData(SQLiteDatabase db, String mId){
		Cursor cursor = db.rawQuery("SELECT mediaId FROM " + tbNm1+ " WHERE mediaId=" + "'"+mId.replaceAll("'", "''")+"'", null);

        if (cursor.getCount() == 0) {
        	db.execSQL("insert into "+ tbNm1 + " (mediaId) values "+
   				 " ( '" + mId.replaceAll("'", "''") + "'  "+
   				 " );" );
        }
        cursor.close();
	}
	public void putPathData(SQLiteDatabase db, String path){
		Cursor cursor = db.rawQuery("SELECT path FROM " + tbNm1+ " WHERE path=" + "'"+path.replaceAll("'", "''")+"'", null);

        if (cursor.getCount() == 0) {
        	db.execSQL("insert into "+ tbNm1 + " (path) values "+
   				 " ( '" + path.replaceAll("'", "''") + "'  "+
   				 " );" );
        }
        cursor.close();
	}

	public String getKeyData(SQLiteDatabase db, String key) {
		String returnData = null;
		Cursor cursor = db.rawQuery("SELECT data FROM " + tbNm2+ " WHERE key=" + "'"+key.replaceAll("'", "''")+"'", null);
		
		// With no matching row the method returns null.
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			 
				// moveToNext steps onto the first match; if several rows share the key, only that
				// row's data is returned.
				cursor.moveToNext(); 

				returnData =  cursor.getString(0); // idx:0 부터 1씩증가

			 cursor.close();
		}
		return returnData;
		
	}
	/**
	 * The id is written as a quoted literal, so 42 becomes '42', matching the text putMediaIdData
	 * stores; every row with that mediaId is deleted.
	 */
	public void removeMediaData(SQLiteDatabase mdb, long mId) {
		mdb.execSQL(" delete from " + tbNm1 + " where  mediaId =       '" + mId
				+ "'  ;");
	}
}
