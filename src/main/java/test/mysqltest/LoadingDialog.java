package test.mysqltest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A modal "loading" dialog shown while a screen waits for the server. */
public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	// Worker threads call this too: the dialog is dismissed on the main thread.
	public static void closeDialog(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dialog.dismiss();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}
}
