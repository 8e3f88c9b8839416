package com.calretix.FolderVideoPro;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a list loads. One dialog at a time: showing it again while it
 * shows keeps the one there, and hiding it when none shows does nothing.
 */
public class CDialog {
	static Dialog mDialog;

	public static void showLoading(Context context) {
		if (mDialog != null && mDialog.isShowing()) return;
		mDialog = new Dialog(context, R.style.TransDialog);
		mDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public static void hideLoading() {
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		mDialog = null;
	}
}
