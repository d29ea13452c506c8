package com.jaldera.carball;

import android.content.Context;
import android.util.Log;

public class Var {
	// The platform reports the game server's time; when false the device clock is used.
	public static boolean isUsingServerTime = true;
	// Position code for the feature view (banner), sent with platform message 5.
	public static final int FEATURE_VIEW_RECT_BOTTOM_CENTER = 8;

	/**
	 * Each resource this code reaches through R, as type and name. A missing one is logged.
	 */
	private static final String[][] IDS = {
			{"layout", "main"}, {"id", "fake_loading"},
			{"string", "app_name"}, {"drawable", "ic_launcher"}};

	public static void CheckIds(Context context) {
		for (int i = 0; i < IDS.length; i++) {
			if (context.getResources().getIdentifier(IDS[i][1], IDS[i][0], context.getPackageName()) == 0) {
				Log.e("tag", "missing resource " + IDS[i][0] + "/" + IDS[i][1]);
			}
		}
	}
}
