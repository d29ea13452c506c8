/*
 * Hosts the Unity player activity and connects it to Android, the Platform ad library, Flurry
 * analytics and PurchaseHelper billing. Its public methods either return state directly or post a
 * code to MyHandler, which runs the view, ad and billing work on the main thread and forwards ad
 * requests to the Platform handler. The adsFree flag is loaded from preferences in onCreate and
 * changed by setAdsFree, and it gates each request to show the feature view or the small full
 * screen. onCreate must run before the other methods, since it creates prefs, fakeLoading and
 * purchaseHelper. Reminder alarms are set in onPause and cleared in onCreate and onResume.
 */
package com.jaldera.carball;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
	public static final int MSG_CALL_BILLING = 100001;
	private boolean adsFree;
	private long endLoadingTime;
	private PurchaseHelper purchaseHelper;
	private RelativeLayout fakeLoading;
	private SharedPreferences prefs;
	/**
	 * Codes handled only by MyHandler; they run from 0 to 10, far below MSG_CALL_BILLING, so the
	 * two sets cannot collide in the same switch.
	 */
	private final int HANDLER_RATING=0
			, HANDLER_FEATURE_VIEW_SHOW=1
			, HANDLER_FEATURE_VIEW_HIDE=2
			, HANDLER_FAKE_LOADING_HIDE=3
			, HANDLER_MOREGAMES=4
			, HANDLER_FULL_SCREEN_SMALL_SHOW=5
			, HANDLER_FULL_SCREEN_SMALLEXIT_SHOW=6
			, HANDLER_FULL_SCREEN_SMALL_HIDE=7
			, HANDLER_BILLING_CREATE=8 
			,HANDLER_SHOW_TOAST_LONG=9 
			,HANDLER_SHOW_TOAST_SHORT=10;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so every message posted here runs on the UI thread whichever thread posts
	 * it.
	 */
	private MyHandler myHandler = new MyHandler();

	// Message codes sent to the platform handler are the platform's own values
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Any exception in a case, such as a null field reached before onCreate finished, is
			// printed and swallowed so it never reaches the Looper.
			try {
				switch (msg.what) {
				case HANDLER_FEATURE_VIEW_HIDE:
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
					}
					break;
				case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
					LogUtils.out("show full screen small exit!");
					if (Platform.getActivity()!=null) {
						Message xmsg=Platform.getHandler(MainActivity.this).obtainMessage(17, true);
						Platform.getHandler(MainActivity.this).sendMessage(xmsg);
					}
					break;
				case HANDLER_FULL_SCREEN_SMALL_HIDE:
					LogUtils.out("hide full screen small");
					if (Platform.getActivity()!=null) {				
						Platform.getHandler(MainActivity.this).sendEmptyMessage(16);
					}
					break;
				case HANDLER_FULL_SCREEN_SMALL_SHOW:
					if (Platform.getActivity()!=null) {
						Platform.getHandler(MainActivity.this).sendEmptyMessage(9);
					}
					break;
				// fakeLoading is only set in onCreate; a hide request arriving earlier throws and
				// is caught by the outer catch.
				case HANDLER_FAKE_LOADING_HIDE:
					fakeLoading.setVisibility(View.GONE);
					break;

				case HANDLER_RATING:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String str = "market://details?id=" + getPackageName();
					intent.setData(Uri.parse(str));
					// With no store app installed, startActivity throws ActivityNotFoundException,
					// so the user gets a toast instead of a crash.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "Market Not Work",
								Toast.LENGTH_LONG).show();
					}
					break;
				case HANDLER_SHOW_TOAST_LONG:
					// msg.obj is cast to String; a null text is skipped rather than shown as an
					// empty toast.
					if (msg.obj!=null) {
						Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				case HANDLER_SHOW_TOAST_SHORT:
					if (msg.obj!=null) {
						Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case HANDLER_FEATURE_VIEW_SHOW:
					LogUtils.out("show feature view!");
					if (Platform.getActivity()!=null) {				
						Platform.getHandler(MainActivity.this).sendMessage(
								Message.obtain(Platform.getHandler(MainActivity.this),
										5, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
					}
					break;

				case HANDLER_MOREGAMES:
					if (Platform.getActivity()!=null) {
						Platform.getHandler(MainActivity.this).sendEmptyMessage(2);
					}
					break;
				// internalCreateBilling fills coinSkus before posting this code, so createBilling
				// always sees the requested SKU list.
				case HANDLER_BILLING_CREATE:
					LogUtils.out("handler billing create");
					purchaseHelper.createBilling();
					break;
				case MSG_CALL_BILLING:
					purchaseHelper.callBilling((String)msg.obj);
					break;
				} 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			 // Read before super.onCreate so the memory and API values are ready as soon as the
			 // player starts; a failure leaves phoneMemory at 0.
			 phoneMemory = _GetPhoneMemory(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// If this throws, API_LEVEL keeps its field default of 8.
			API_LEVEL = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		super.onCreate(savedInstanceState);
		
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Var.CheckIds(this);
		// The notification switch shares the "adsFree" preferences file, stored under its own
		// "notification" key.
		prefs = this.getSharedPreferences("adsFree",Context.MODE_PRIVATE);
		adsFree = prefs.getBoolean("adsFree", false);
		isNotificationOn = prefs.getBoolean("notification", true);
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULL_SCREEN_ID");
		Platform.onCreate(this, true, true);
		// With server time on, serverTime is filled in later by the callback; otherwise it is set
		// at once from the device clock.
		if (Var.isUsingServerTime) {
			Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

				@Override
				public void onServerTimeRecived(long servertime) {
					//获取到的服务器时间加上本地时区的秒数，得到符合本地的时间
					DGlobalPrefences.serverTime = servertime+DGlobalPrefences.GetTimeZoneOffsetSecond();
					// Logs the day number and the seconds into that day, for example 3 days and
					// 3600 seconds gives "3  3600".
					LogUtils.out("--servertime: "+DGlobalPrefences.serverTime/86400+"  "+(DGlobalPrefences.serverTime%86400));
				}
			});
		}
		else {
			// Epoch seconds from the device clock; unlike the server path, no time-zone offset is
			// added here.
			DGlobalPrefences.serverTime=System.currentTimeMillis()/1000;
		}

		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				LogUtils.out("doodle platform full screen closed!");
				// Tells the Unity "Platform" object that the ad is gone so the game-side state
				// matches.
				UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");		
			}
		});
		View mainLayout = getLayoutInflater().inflate(R.layout.main, null);
		addContentView(mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		fakeLoading = (RelativeLayout)findViewById(R.id.fake_loading);
		// Loading deadline five seconds from now; internalGetTimeLeft measures against it.
		endLoadingTime = System.currentTimeMillis()+5000;
		
		purchaseHelper = new PurchaseHelper(this);
		
		// Clears reminders left from an earlier pause, since the app is now open.
		MyReceiver.cancelAll(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

		// PurchaseHelper gets the first look at each result; only results it does not claim go to
		// the superclass.
		if(!purchaseHelper.handleActivityResult(requestCode, responseCode, intent))
			super.onActivityResult(requestCode, responseCode, intent);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Platform.onStart();
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
		// Reminders are scheduled whenever the activity leaves the foreground.
		setNotificationAlarm();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
		
		// Back in the foreground, pending reminders and shown notifications are removed.
		MyReceiver.cancelAll(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();

		purchaseHelper.onDestroy();
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;

		// Back closes the small full-screen ad first and consumes the event by returning true;
		// otherwise the player handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK&&internalIsFullScreenSmallShowing()) {
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
		}
		else {
			ret=super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	//internal function
	public void internalCreateBilling(String skuArray) {
		// SKUs arrive joined by "#", so "coin_a#coin_b" becomes two entries; an empty string gives
		// one empty entry.
		purchaseHelper.coinSkus = skuArray.split("#");//请求的产品数组
		
		Log.w("tag", "internalCreateBillingCalled, parameter="+skuArray);
		for (int i = 0; i < purchaseHelper.coinSkus.length; i++) {
			Log.w("tag", "coin sku item:"+purchaseHelper.coinSkus[i]);
		}

		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}

	public void internalBilling(String sku){

		// The SKU travels as msg.obj and is read back as a String by the MSG_CALL_BILLING case.
		myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, sku));
	}



	public void internalShowFeatureView()
	{
		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree) {
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		}
	}

	public void internalHideFeatureView()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}

	public boolean internalIsFulScreenSmallReady()
	{
		Log.i("tag", " adsFree="+adsFree);
		// When ads are off, the platform's readiness is not checked and the answer is always
		// false.
		if (adsFree) {
			return false;
		}
		else {
			return Platform.isFullScreenSmallIsReady();
		}
	}

	public boolean internalIsFullScreenSmallShowing()
	{
		return Platform.isFullScreenSmallShowing();
	}

	public void internalShowFullScreenExitSmall()
	{
		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}

	public void internalShowFullScreenSmall()
	{
		Log.i("tag", " adsFree="+adsFree);
		if (!adsFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}

	public void internalHideFullScreenSmall()
	{
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public boolean internalIsAdsFree()
	{
		return adsFree;
	}

	public long internalGetTimeLeft()
	{
		// Milliseconds left before the five-second deadline set in onCreate; becomes negative once
		// it has passed.
		return endLoadingTime-System.currentTimeMillis();
	}

	public void internalHideFakeLoading()
	{
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	public long internalGetServerTime()
	{
		Log.i("tag", " get server time:"+DGlobalPrefences.serverTime);
		return DGlobalPrefences.serverTime;
	}
	
	public void internalMoreGames()
	{
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}


	public void internalRating()
	{
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	public void flurryLogEvent(String eventName){
		FlurryAgent.logEvent(eventName);
	}

	public void flurryLogEventMap(String eventName,String key,String value) {
		Map<String, String> map = new HashMap<String, String>();
		// This is a single-entry map.
		map.put(key, value);
		FlurryAgent.logEvent(eventName, map);
	}


	public int internalGetBonusCount() {
		// Uses the same serverTime as internalGetServerTime, so bonus days follow whichever clock
		// onCreate chose.
		return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	}
	
	public int internalGetBonusAlreadyGet() {
		return DGlobalPrefences.GetBonusAlreadyGet();
	}
	
	public void internalSetBonusCount() {
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}
	
	public String getModel() {
        return android.os.Build.MODEL; 
	}

	public void shareImage(final String imagePath, final String msg, final int best) {
		// Runs on the UI thread because it builds and starts an activity intent.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				boolean isSend_text=false;
				// Falls back to a text share when the path is empty or does not name an existing
				// regular file.
				if(imagePath==null || imagePath.equals(""))
					isSend_text=true;
				else {
					File f=new File(imagePath);
					if(f==null || !f.exists() || !f.isFile())
						isSend_text=true;
				}
				if(isSend_text){
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,msg+"\""+getString(R.string.app_name)+"\" This game is so AWESOME！My best score is "+best+",come and beat me now！Download from Google Play! "
							+ "https://play.google.com/store/apps/details?id="
							+ getPackageName()
							+ "&referrer=utm_source%3Dshare");
				}
				else {
					intent.setType("image/png");
					Uri u = Uri.fromFile(new File(imagePath));
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}

				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// Added so the chooser can start even when the context lacks a task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(Intent.createChooser(intent, "Share image using"));
			}
		});
	
	}
	public void showToastLong(String toastString)
	{
		try {
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG,toastString));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void showToastShort(String toastString)
	{
		try {
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT,toastString));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Kept at 8 when reading SDK_INT in onCreate fails.
	 */
	private int API_LEVEL=8;
	public int getAPILevel()
{
		return API_LEVEL;
}
	private long phoneMemory=0;
	public long getPhoneMemory()
{
		return phoneMemory;
}
	private boolean isNotificationOn = true;
	public boolean isNotificationOn() {
		return isNotificationOn;
	}
	/**
	 * Saves the switch but does not reschedule; the new value takes effect at the next onPause
	 * through setNotificationAlarm.
	 */
	public void setNotificationStatus(boolean isOn) {
		isNotificationOn = isOn;
		try {
			prefs.edit().putBoolean("notification", isOn).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setNotificationAlarm(){
		// Cancelling first means turning notifications off also removes already scheduled alarms.
		MyReceiver.cancelAll(this);
		if(isNotificationOn){
			MyReceiver.add(this);
		}
	}

	public long _GetPhoneMemory( Context context)
	{
		long mem = 0;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(outInfo);
			// available memory in MB
			mem = outInfo.availMem>>20;
			return mem;
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public boolean CheckNetworkAccess() {
		boolean connected=false;
		try {
			// 已连接的WIFI和GPRS
			ConnectivityManager mConnectivity =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			// No active network yields null, which counts as not connected, as does any exception.
			if(info!=null)
				connected=info.isConnected();
			}
		catch(Exception e){
			e.printStackTrace();
		}
		return connected;
	 }

	
	public void setAdsFree(boolean af)
	{
		// Preferences are written only on a real change; adsFree is updated in memory even if the
		// commit throws.
		if (adsFree!=af) {			
		adsFree=af;
		   try {
		       prefs.edit().putBoolean("adsFree", af).commit();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}   
	}

}
