/*
 * Builds and shows reminder notifications from alarms. add schedules one wake-up alarm per entry
 * in days, each firing a broadcast back to this receiver with an "id" extra; onReceive uses that
 * id to pick a line from text and as the notification id. cancelAll removes shown notifications
 * and rebuilds matching PendingIntents with request codes 0 to 6 to cancel those alarms.
 * MainActivity calls add on pause and cancelAll on create and resume.
 */
package com.jaldera.carball;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
	public static String[] text={
							"Tap here to save the people in the last days!",
							"Come back to crash your opponent in the match!",
							"A new Daily challenge is waiting for you!",
							"Knock knock! The Daily Bonus is ready for you!",
							"Come back and help the slaves fight for the freedom!",
							"It’s been a long time! Let’s play the lucky wheel first!"};
	/**
	 * Day offsets from today's midnight; offset 0 is today and is skipped by add when it is
	 * already 19:00 or later.
	 */
	static int[] days={0,1,2,3,4,7,14};

	/**
	 * Returns local midnight of the current day in epoch milliseconds.
	 */
	static long todayZero(){
		Calendar day = Calendar.getInstance();
		Date date = new Date();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE,0);
		day.set(Calendar.SECOND,0);
		day.set(Calendar.MILLISECOND,0);
		return day.getTime().getTime();
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent notificationIntent = new Intent(context,MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A missing extra gives 0, and the range check keeps an out-of-range id from indexing past
		// text, leaving an empty message.
		int id=intent.getIntExtra("id", 0);

		String title = context.getResources().getString(R.string.app_name);
		String msg="";
		if(id>=0&&id<text.length)
			msg=text[id];

		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent)
				.setContentTitle(title)
				.setContentText(msg);
		
		//设置messageid为id,如果新消息的id存在于原先列表中的消息，会更新消息，否则新建消息
		notificationManager.notify(id, builder.build());

		Log.i("Notification","onReceive"+msg);
	
	}
	public static void add(Context context){
		try {
			Random mRandom = new Random();
			long time_zero=todayZero();
			Date date=new Date();
			// At 19:00 or later today's slot could already be past, so index 0 is skipped.
			boolean isAfter19h=(date.getHours()>=19);
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			for(int i=0;i<days.length;++i){
				if(i==0&&isAfter19h)
					continue;
				// days[i] days later, between 19:00 and 19:54 (units of 6 minutes)
				Calendar day=Calendar.getInstance();
				day.setTimeInMillis(time_zero);
				day.add(Calendar.DAY_OF_MONTH, days[i]);
				day.set(Calendar.HOUR_OF_DAY, 19);
				day.set(Calendar.MINUTE, 6*mRandom.nextInt(10));
				long time_ms=day.getTimeInMillis();
				Intent intent=new Intent(context, MyReceiver.class)
								.setAction(MainActivity.class.getName());
				int id;
				// The first four alarms (today to three days out) pick a text from 0 to 2; the
				// later ones at 4, 7 and 14 days pick from 3 to 5.
				if(i<4)
					id = mRandom.nextInt(3);
				else
					id = 3+mRandom.nextInt(3);
				intent.putExtra("id", id);
				// Request code i keeps the seven alarms distinct; FLAG_UPDATE_CURRENT replaces the
				// extras of an existing one with the same code instead of adding another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,i,intent,PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP,time_ms,pendingIntent);
				Log.i("Notification","send notify id="+i
						+"  Notification Time : "+
						new Date(time_ms)
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public static void cancelAll(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			for(int i=0;i<days.length;i++){
				// PendingIntent matching compares request code, action and target class but not
				// extras, so this matches the alarm add made for index i.
				alarmManager.cancel(makePendingIntent(context,i,PendingIntent.FLAG_CANCEL_CURRENT));
				Log.i("Notification","cancel notify id="+i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static PendingIntent makePendingIntent(Context context,int id,int flag){
		return PendingIntent.getBroadcast(context,id,new Intent(context, MyReceiver.class).setAction(MainActivity.class.getName()).putExtra("id", id),flag);
	}
}
