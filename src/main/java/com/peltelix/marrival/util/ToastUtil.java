/*
 * Shows toasts through one reused Toast built on the application context from AppUtils. showShort
 * and showLong post to the main looper first, while the Now and Res variants run on the caller's
 * thread. Each show updates the shared Toast's text and duration. cancelToast drops the Toast, so
 * the next show creates a new one.
 */
package com.peltelix.marrival.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast统一管理类
 */
public class ToastUtil {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static boolean cancelPrevious = false;
	private static Toast toast;

	// ---------------------------------延期显示------------------

	/**
	 * 短时间显示Toast
	 * 
	 * @param message
	 */
	public static void showShort(final CharSequence message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showWithDuration(message, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param message
	 */
	public static void showLong(final CharSequence message) {

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showWithDuration(message, Toast.LENGTH_LONG);
			}
		});
	}

	// -----------------------------立刻显示------------------------
	public static void showShortNow(CharSequence message) {
		showWithDuration(message, Toast.LENGTH_SHORT);
	}

	public static void showShortRes(@StringRes int resId) {
		showResWithDuration(resId, Toast.LENGTH_SHORT);
	}

	public static void showLongNow(CharSequence message) {
		showWithDuration(message, Toast.LENGTH_LONG);
	}

	public static void showLongRes(@StringRes int resId) {
		showResWithDuration(resId, Toast.LENGTH_LONG);
	}

	// --------------------------------基础方法------------------------

	private static void showResWithDuration(@StringRes int resId, int duration) {
		CharSequence text = AppUtils.getAppContext().getResources().getText(resId);
		// Resolves the resource through the application context; toString drops any styling.
		showWithDuration(text.toString(), duration);
	}

	private static void showWithDuration(CharSequence message, int duration) {

		if (cancelPrevious) {
			cancelToast();
		}

		// Reusing one Toast means a new message replaces the text of the one already showing
		// instead of queueing another.
		if (toast == null) {
			toast = Toast.makeText(AppUtils.getAppContext(), message, duration);
		} else {
			toast.setText(message);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			// Clearing the field makes the next show build a fresh Toast instead of reusing the
			// cancelled one.
			toast = null;
		}
	}

}
