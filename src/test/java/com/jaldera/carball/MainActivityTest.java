/*
 * Robolectric tests that drive MainActivity as Unity would and check the results through
 * Robolectric shadows and through log lines: the Platform stub's handler logs each request as
 * "message <what> <obj>" under "Platform", UnityPlayer logs messages to Unity under "Unity", and
 * FlurryAgent logs under "FlurryAgent". Most calls post work to the main looper, so each test
 * calls idle() after a call and before it reads views or logs. Otherwise the handler messages and
 * posted runnables would not have run yet.
 */
package com.jaldera.carball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() takes the activity through create, start and resume. Each call builds a new
	 * instance, so calling it twice shows what a restarted game reads back.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs everything queued on the main looper, such as Platform handler messages and the
	 * server-time runnable the stub posts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the message text of each entry logged under tag, in logging order, or an empty list if
	 * there are none.
	 */
	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void launchKeepsScreenOnAndShowsLoadingCover() {
		MainActivity activity = launch();
		// FLAG_KEEP_SCREEN_ON is one bit of the window flags, so it is masked out and tested for
		// non-zero.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
		// The stub's getActivity returns whatever was passed to Platform.onCreate, so this shows
		// the activity registered itself.
		assertEquals(activity, Platform.getActivity());
		assertFalse(activity.internalIsAdsFree());
		assertTrue(activity.isNotificationOn());
	}

	@Test
	public void loadingCoverCountsDownAndHides() {
		MainActivity activity = launch();
		long left = activity.internalGetTimeLeft();
		// A value just under 5000 right after launch means the cover counts down from 5000 and
		// less than 1000 has passed.
		assertTrue(left > 4000 && left <= 5000);
		activity.internalHideFakeLoading();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void featureViewShowsAndHidesUnlessAdsFree() {
		MainActivity activity = launch();
		activity.internalShowFeatureView();
		activity.internalHideFeatureView();
		idle();
		// Showing sends what 5 with the position code 8, and hiding sends what 6 with no object.
		// After the log is cleared, an ads-free show sends nothing to the handler at all.
		assertTrue(logs("Platform").contains("message 5 " + Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
		assertTrue(logs("Platform").contains("message 6 null"));
		ShadowLog.clear();
		activity.setAdsFree(true);
		activity.internalShowFeatureView();
		idle();
		assertTrue(logs("Platform").isEmpty());
	}

	@Test
	public void fullScreenSmallShowsHidesAndTellsUnity() {
		MainActivity activity = launch();
		// The stub reports ready while an activity is set and nothing is showing.
		assertTrue(activity.internalIsFulScreenSmallReady());
		activity.internalShowFullScreenExitSmall();
		idle();
		// What 17 sets the stub's showing flag, so the activity's showing check is now true.
		assertTrue(logs("Platform").contains("message 17 true"));
		assertTrue(activity.internalIsFullScreenSmallShowing());
		activity.internalHideFullScreenSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(1, logs("Unity").size());
		// The empty argument gives "()". The single entry means the hide is reported to Unity
		// once.
		assertEquals("Platform.HideFullScreenSmallFromAndroid()", logs("Unity").get(0));
	}

	@Test
	public void backKeyHidesOnlyAShowingFullScreen() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With nothing showing, Back reaches neither Unity nor the Platform handler (no what 16).
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertTrue(logs("Unity").isEmpty());
		assertFalse(logs("Platform").contains("message 16 null"));
		activity.internalShowFullScreenSmall();
		idle();
		// Once a full screen is showing, the activity consumes Back (returns true) and the full
		// screen closes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertTrue(logs("Unity").contains("Platform.HideFullScreenSmallFromAndroid()"));
	}

	@Test
	public void adsFreeTurnsOffFullScreenAndIsKeptAcrossRestart() {
		MainActivity activity = launch();
		activity.setAdsFree(true);
		// The stub would still report ready here, so the false comes from the activity's own
		// ads-free check.
		assertFalse(activity.internalIsFulScreenSmallReady());
		activity.internalShowFullScreenSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// A fresh instance reads ads-free as true, so the flag is stored outside the activity
		// instance.
		assertTrue(launch().internalIsAdsFree());
	}

	@Test
	public void moreGamesReachesPlatform() {
		launch().internalMoreGames();
		idle();
		assertTrue(logs("Platform").contains("message 2 null"));
	}

	@Test
	public void ratingOpensMarketOrToastsWithoutIt() {
		MainActivity activity = launch();
		activity.internalRating();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.jaldera.carball", intent.getDataString());
		// After checkActivities(true), Robolectric throws ActivityNotFoundException when no
		// activity resolves an intent. The second rating therefore takes the toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toastsShowTextAndNullShowsNothing() {
		MainActivity activity = launch();
		activity.showToastLong("goal");
		idle();
		assertEquals("goal", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		activity.showToastShort(null);
		idle();
		// The count stays at 1, so a null text shows no toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void serverTimeIsSetAfterLaunchWithZoneOffset() {
		MainActivity activity = launch();
		idle();
		// The stub reports UTC epoch seconds, and the activity adds the zone offset. In UTC+2, for
		// example, 7200 is added. The 5-second margin covers the time between the two clock reads.
		long expected = System.currentTimeMillis() / 1000
				+ TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		assertTrue(Math.abs(activity.internalGetServerTime() - expected) < 5);
	}

	@Test
	public void dailyBonusCountsARunOfDays() {
		MainActivity activity = launch();
		// Day 20000, plus 100 s. In the stub's preferences, no day is stored yet (-2) and the
		// count is 0, so 20000 is not -2+1 and the run starts at 1. After the set, day 20001 is
		// last+1, which gives 2. Asking again on the same day keeps 2. Day 20003 breaks the run,
		// which gives 1.
		DGlobalPrefences.serverTime = 20000 * 86400L + 100;
		assertEquals(1, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(1, activity.internalGetBonusAlreadyGet());
		DGlobalPrefences.serverTime += 86400;
		assertEquals(0, activity.internalGetBonusAlreadyGet());
		assertEquals(2, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(2, activity.internalGetBonusCount());
		DGlobalPrefences.serverTime += 2 * 86400;
		assertEquals(1, activity.internalGetBonusCount());
	}

	@Test
	public void shareSendsTextWithoutFileAndImageWithIt() throws Exception {
		MainActivity activity = launch();
		activity.shareImage("/no/such.png", "Hi ", 42);
		// The started activity is a chooser, and the actual send intent is carried in its
		// EXTRA_INTENT.
		Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi \"Car Ball\""));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("best score is 42"));
		File png = File.createTempFile("shot", ".png");
		// An existing file switches the share to a PNG stream of the file's Uri with no text.
		activity.shareImage(png.getPath(), "Hi ", 42);
		sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", sent.getType());
		assertEquals(Uri.fromFile(png), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNull(sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceFactsComeFromTheDevice() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 300 << 20 is 314572800 bytes. Reading back 300 shows getPhoneMemory reports whole
		// megabytes.
		info.availMem = 300L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		MainActivity activity = launch();
		assertEquals(300, activity.getPhoneMemory());
		assertEquals(Build.MODEL, activity.getModel());
		// 35 is the API level this test expects the Robolectric device to report.
		assertEquals(35, activity.getAPILevel());
		assertTrue(activity.CheckNetworkAccess());
		// With no active network, the check reports no access.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.CheckNetworkAccess());
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() {
		// Indexes 0 to 2 hold because start logs the session start, stop logs its end, and the
		// event is logged last. The stub prints the key/value pair as a map.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().stop().get();
		activity.flurryLogEventMap("goal", "level", "3");
		assertEquals("start session", logs("FlurryAgent").get(0));
		assertEquals("end session", logs("FlurryAgent").get(1));
		assertEquals("goal {level=3}", logs("FlurryAgent").get(2));
	}

	@Test
	public void purchaseWithoutStoreFailsToUnity() {
		MainActivity activity = launch();
		// Coin SKUs are passed as one '#'-separated string.
		activity.internalCreateBilling("coins_100#coins_500");
		idle();
		activity.internalBilling("coins_100");
		idle();
		// This is the message callBilling sends when purchase returns false, which happens here
		// with no store.
		assertEquals("Platform.PurchaseFailedFromAndroid(coins_100)", logs("Unity").get(0));
	}

	@Test
	public void paidCoinPurchaseTellsUnityAndResultsWaitForBilling() {
		PurchaseHelper helper = new PurchaseHelper(launch());
		// With billing still null, the && short-circuits to false without calling the library.
		assertFalse(helper.handleActivityResult(32459, 0, new Intent()));
		// coinSkus must be set before onProductPurchased, which passes it to Arrays.asList. A null
		// array would throw there.
		helper.coinSkus = new String[] {"coins_100"};
		helper.createBilling();
		helper.onProductPurchased("coins_100", null);
		assertEquals("Platform.PurchaseSuccessFromAndroid(coins_100)", logs("Unity").get(0));
	}
}
