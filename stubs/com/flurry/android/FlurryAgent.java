// Stand-in for Flurry analytics: sessions and events are only logged with tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "start session");
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "end session");
	}

	public static void logEvent(String event) {
		Log.i("FlurryAgent", event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i("FlurryAgent", event + " " + params);
	}
}
