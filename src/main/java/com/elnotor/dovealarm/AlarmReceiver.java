/*
 * Answers an alarm broadcast by starting AlarmScreen with a cancel option and a tone index. A
 * broadcast that carries a "snooze" extra takes both values from its extras; any other is matched
 * to a stored alarm through its "timestamp" extra, vibrates the device for two seconds, and uses
 * that row's unlock mode and tone. Cancel option 1 stands for the "smile" unlock and 2 for every
 * other value. A helper can also post a status notification that opens OutPut.
 */
package com.elnotor.dovealarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;

import com.elnotor.dovealarm.data.AlarmData;

public class AlarmReceiver extends BroadcastReceiver {
	private final String SOMEACTION = "com.elnotor.dove_app.ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.LOG("------- alarm notification rcvd ----- ");
		
		String intentAction = intent.getAction();
		boolean isSomeActionReceived = SOMEACTION.equals(intentAction);
		
		
		if (intent.getExtras().containsKey("snooze")) 
		{
			int canelOption;
			// "smile" gives option 1 and any other snooze value gives 2; the tone falls back to 1
			// when the broadcast has no "ringtone" extra.
			if(intent.getStringExtra("snooze").equals("smile"))
			{
				canelOption = 1;
			}else
			{
				canelOption = 2;
			}
			AppUtils.LOG("--- canceloption in receiver ---  "+canelOption);
			Intent intents = new Intent(context, AlarmScreen.class);
			intents.putExtra("cancelOption", canelOption);
			intents.putExtra("ringtone", intent.getIntExtra("ringtone", 1));
			// The receiver's Context is not an Activity, so the new task flag is needed for
			// startActivity to be allowed here.
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intents);
		}else
		{
			
			// A missing extra gives 0; the number goes straight into the where clause, e.g. 1700
			// becomes "alarm_timestamp = 1700".
			int timestamp = intent.getIntExtra("timestamp", 0);
			System.out.println("timestamp"+timestamp);
			String where = "alarm_timestamp" +" = "+timestamp;
			Cursor cursor = context.getContentResolver().query(AlarmData.CONTENT_URI,null,where,null,null);
			// With no matching row nothing vibrates and no screen opens; the cursor is still
			// closed below.
			if(cursor.getCount()>0){
			cursor.moveToFirst();	
			AlarmData data = new AlarmData();
			data.populateData(cursor);
			// The tone is stored as text and parsed into the index passed on to AlarmScreen; text
			// that is not a number makes parseInt throw.
			int tonePosition = Integer.parseInt(data.alarm_tone);
			
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(2000);
			
			int canelOption;
			if(data.alarm_unlock.equals("smile"))
			{
				canelOption = 1;
			}else
			{
				canelOption = 2;
			}
			AppUtils.LOG("--- canceloption in receiver ---  "+canelOption);
			Intent intents = new Intent(context, AlarmScreen.class);	           
            intents.putExtra("cancelOption", canelOption);
            intents.putExtra("ringtone",tonePosition);            
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
			}
			cursor.close();
		}
		
		         
    }
	
	/**
	 * Uses the fixed notification id 0, so each call replaces the previous notification; tapping
	 * it opens OutPut with the message under "content", and it clears itself once tapped.
	 */
	private void generateNotification(Context context, String message) {
		
		int icon = R.drawable.ic_launcher;
	    long when = System.currentTimeMillis();
	    NotificationManager notificationManager = (NotificationManager)
	    		context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(icon, message, when);
	   
	    String title = context.getString(R.string.app_name);
	    String subTitle = context.getString(R.string.app_name);
	    
	    Intent notificationIntent = new Intent(context, OutPut.class);
	    notificationIntent.putExtra("content", message);
	    PendingIntent intent =
	
	          PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	    							 Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    notification.setLatestEventInfo(context, title, subTitle, intent);
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;//Must have VIBRATE permission
	    
	    notificationManager.notify(0, notification);        

	  }

}
