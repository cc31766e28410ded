/*
 * Runs toasts and the one shared progress dialog on the main thread for callers on any thread, and
 * reports whether a network is connected. Work posted through h runs on the main thread in the
 * order it was posted. mDialog is read and written only inside those main-thread runnables, so the
 * show and dismiss calls never race on it.
 */
package com.tellevan.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;

/**
 * Toasts, the shared progress dialog and the network check. Callable from any thread: UI work is
 * posted to the main thread (h).
 */
public class Utils {
	public static Handler h = new Handler(Looper.getMainLooper());
	private static ProgressDialog mDialog;

	private static void runOnUi(Runnable r) {
		// A caller already on the main thread gets the work done before the call returns. Other
		// callers only queue it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			h.post(r);
		}
	}

	public static void showToast(String text) {
		showToastView(ShareApplication.share, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId) {
		showToast(ShareApplication.share.getString(resId));
	}

	public static void showToastView(final Context context, final String text, final int duration) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/** Shows the one modal progress dialog, replacing any shown before. */
	public static void showProcessDialog(final Context context, final String message) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Dismissing the old dialog first keeps a second show from leaving an earlier
				// dialog on screen with no reference left to close it.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The last argument, false, makes the dialog not cancelable, so Back does not
				// close it and only dismissProcessDialog removes it.
				mDialog = ProgressDialog.show(context, null, message, true, false);
			}
		});
	}

	public static void dismissProcessDialog() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
					// Clearing the field makes a second dismiss do nothing.
					mDialog = null;
				}
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which reads as unavailable.
		return info != null && info.isConnected();
	}
}
