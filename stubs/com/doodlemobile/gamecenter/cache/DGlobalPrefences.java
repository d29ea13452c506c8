// Replacement for the Doodle platform's daily-bonus store: the days the bonus was taken are kept
// in the activity's SharedPreferences. Times are local epoch seconds; a day is time / 86400.
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

public class DGlobalPrefences {
	public static long serverTime;

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	private static SharedPreferences prefs() {
		return Platform.getActivity().getSharedPreferences("DGlobalPrefences", Context.MODE_PRIVATE);
	}

	// The run of consecutive days ending on time's day, counting that day.
	public static int GetBonusDayCount(long time) {
		long day = time / 86400;
		long last = prefs().getLong("bonusDay", -2);
		int count = prefs().getInt("bonusCount", 0);
		if (day == last) {
			return count;
		}
		return day == last + 1 ? count + 1 : 1;
	}

	public static void SetBonusDay(long time) {
		prefs().edit().putInt("bonusCount", GetBonusDayCount(time))
				.putLong("bonusDay", time / 86400).commit();
	}

	public static int GetBonusAlreadyGet() {
		return prefs().getLong("bonusDay", -2) == serverTime / 86400 ? 1 : 0;
	}
}
