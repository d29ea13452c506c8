/*
 * Nothing is asserted; the run only prints output. One activity is driven through a whole session
 * in order: the loading cover, ads, the full screen, billing, the bonus, a toast, a share, device
 * facts, then pause. print() drains the main looper before it writes, so each Unity message
 * appears under the call that caused it.
 */
package com.jaldera.carball;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android launches MainActivity, then this plays the Unity scripts' part. Each call's
 * return value is printed, and so is each message that Unity receives.
 * Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Number of "Unity" log entries already printed. It grows across print calls, so no message is
	 * printed twice.
	 */
	private int seen;

	private void print(String call, Object ret) {
		// Idling first lets handler messages and runnables posted by the call log their output
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(call + " -> " + ret);
		while (seen < ShadowLog.getLogsForTag("Unity").size()) {
			System.out.println("   Unity got " + ShadowLog.getLogsForTag("Unity").get(seen++).msg);
		}
	}

	@Test
	public void play() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = game.get();
		print("internalGetTimeLeft()", a.internalGetTimeLeft());
		a.internalHideFakeLoading();
		print("internalHideFakeLoading()", null);
		print("internalGetServerTime()", a.internalGetServerTime());
		a.internalShowFeatureView();
		print("internalShowFeatureView()", null);
		print("internalIsFulScreenSmallReady()", a.internalIsFulScreenSmallReady());
		a.internalShowFullScreenSmall();
		print("internalShowFullScreenSmall()", null);
		print("internalIsFullScreenSmallShowing()", a.internalIsFullScreenSmallShowing());
		a.internalHideFullScreenSmall();
		print("internalHideFullScreenSmall()", null);
		a.internalMoreGames();
		print("internalMoreGames()", null);
		// The '#'-separated coin SKUs must be registered before internalBilling.
		a.internalCreateBilling("coins_100#coins_500");
		print("internalCreateBilling(\"coins_100#coins_500\")", null);
		// With no store, this prints a PurchaseFailedFromAndroid message for coins_500.
		a.internalBilling("coins_500");
		print("internalBilling(\"coins_500\")", null);
		a.setAdsFree(true);
		print("setAdsFree(true); internalIsAdsFree()", a.internalIsAdsFree());
		print("internalGetBonusCount()", a.internalGetBonusCount());
		a.internalSetBonusCount();
		print("internalSetBonusCount(); internalGetBonusAlreadyGet()", a.internalGetBonusAlreadyGet());
		a.showToastShort("Goal!");
		print("showToastShort(\"Goal!\")", null);
		print("toast shown", ShadowToast.getTextOfLatestToast());
		a.shareImage("", "Hi ", 7);
		// The printed intent is the chooser that shareImage started.
		print("shareImage(\"\", \"Hi \", 7)", shadowOf(a).getNextStartedActivity());
		print("getModel(), getAPILevel()", a.getModel() + ", " + a.getAPILevel());
		game.pause();
		// Prints 7 before 19:00 local time and 6 from 19:00 on, as MyReceiverTest checks.
		print("pause: alarms set", shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}
}
