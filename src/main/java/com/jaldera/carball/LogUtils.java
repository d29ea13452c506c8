/*
 * Writes each message to the Android log with tag "tag".
 */
package com.jaldera.carball;

import android.util.Log;

public class LogUtils {
	public static void out(String msg) {
		Log.i("tag", msg);
	}
}
