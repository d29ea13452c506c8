// Stand-in for the Doodle ad platform: no ads are fetched or drawn. Its handler logs each
// request with tag "Platform" and keeps the small full screen's showing state; the server time
// is this machine's clock, in UTC epoch seconds.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * onCreate must run first, as it sets the activity and the main-thread handler that
 * setGetServerTimeListener posts to; messages 9 or 17 mark the small full screen shown, and 16
 * clears that and calls the close listener.
 */
public class Platform {
	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenSmallShowing;
	private static Resources.FullScreenCloseListener closeListener;

	public static void setFull_Admob_ID(String id) {
	}

	public static void onCreate(Activity a, boolean b1, boolean b2) {
		activity = a;
		fullScreenSmallShowing = false;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("Platform", "message " + msg.what + " " + msg.obj);
				if (msg.what == 9 || msg.what == 17) {
					fullScreenSmallShowing = true;
				} else if (msg.what == 16 && fullScreenSmallShowing) {
					fullScreenSmallShowing = false;
					if (closeListener != null) {
						closeListener.onFullSCreenClosed();
					}
				}
			}
		};
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Context context) {
		return handler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return activity != null && !fullScreenSmallShowing;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmallShowing;
	}

	public static void setGetServerTimeListener(final Resources.GetServerTimeListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onServerTimeRecived(System.currentTimeMillis() / 1000);
			}
		});
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		closeListener = listener;
	}

	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}
}
