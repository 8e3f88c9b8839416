/*
 * Holds shared name-suffix strings and a helper that turns a boolean into "Y" or "N".
 */
package com.calretix.FolderVideoPro;

import android.database.Cursor;

public class Common {
	public static String patternStr = ".hidden";
	public static String patternImgStr = ".img.hidden";
	public static String patternVideoStr = ".video.hidden";
		
	
	/**
	 * Returns "Y" for true and "N" for false.
	 */
	public static String toStringYN(boolean t){
		String r = "N";
		if(t){
			r = "Y";
		}
		return r;
	}
	
	public static String CursorToJson(Cursor cursor){
		String r = "";
		while (cursor.moveToNext()) {
			for(int i = 0 ;i < cursor.getCount();i++){
				cursor.getString(0);
			}
		}
		
		return r;
	}	
}
