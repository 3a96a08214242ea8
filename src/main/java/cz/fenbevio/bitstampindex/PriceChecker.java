/*
 * Alarm-driven receiver that, while price alerts are enabled, fetches the ticker and stores its
 * last price under the shared "last" preference. It alerts when the change from the previously
 * stored price exceeds the configured threshold. An alert is a long toast, an optional one-second
 * vibration, a ringtone chosen by the direction of the move, and a widget refresh. It then
 * schedules its own next run, so checks continue as a chain started by MainActivity.scheduleAlarm.
 */
package cz.fenbevio.bitstampindex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceChecker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// With alerts turned off, no new alarm is set either, so the chain stops until
		// MainActivity schedules it again.
		if(sp.getBoolean("notifications_alert", true)) {
			
			try {
				String bitstampTick = BTSUtil.getBitstampTick();      
				
				JSONObject jo = new JSONObject(bitstampTick);	
				// A stored value of 0 means there is no earlier price; the check below then skips
				// alerting, and the fetched price becomes the next baseline.
				int prev_last = sp.getInt("last", 0);
				int last = jo.getInt("last");
				
				SharedPreferences.Editor editor = sp.edit();
				// The price is saved before the comparison, so each run compares against whichever
				// wrote last: the previous run or MainActivity's last display.
				editor.putInt("last", last);
				editor.commit();
				// Example: with a threshold of 3, a stored 600 and a fetched 604 differ by 4,
				// which alerts. A fetched 603 would not alert, because the test is strictly
				// greater than.
				if(prev_last != 0 && Math.abs(prev_last -  last) > Integer.parseInt(sp.getString("sync_amount", "3"))){
				
					String newPrice = "New BTC price is $" 
						+jo.getString("last") 
						+ "($" + prev_last + ")";
					
					Toast toast = Toast.makeText(context, newPrice, Toast.LENGTH_LONG);
					toast.show();
					
					if(sp.getBoolean("notifications_alert_vibrate", false)) {
						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrate for one second
						v.vibrate(1000);
					}
		
					Uri notification;
					// A rise uses the notifications_new_message_ringtone setting and a fall uses
					// notifications_price_down. The sound plays only when getRingtone returns a
					// ringtone.
					if(prev_last < last) 
						notification = Uri.parse(sp.getString("notifications_new_message_ringtone", ""));
					else
						notification = Uri.parse(sp.getString("notifications_price_down", ""));
				
					Ringtone r = RingtoneManager.getRingtone(context, notification);
					if(r != null)
						r.play();
					
					if(Math.abs(prev_last -  last) > 0) {				
						//Updating widget
						AppWidgetManager widgetM = AppWidgetManager.getInstance(context);
						
					    ComponentName thisWidget = new ComponentName(context, PriceWidget.class);
					    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.price_widget);
						remoteViews.setTextViewText(R.id.widget_price, String.valueOf(last));
						
						//Widget update click 
						final Intent clickIntent = new Intent(context, PriceWidget.class);
						// Tapping the widget price sends ACTION_APPWIDGET_UPDATE to PriceWidget.
						clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setOnClickPendingIntent(R.id.widget_price, pendingIntent);
						
						widgetM.updateAppWidget(thisWidget, remoteViews);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			//Fire New Alarm
	        int frequency = Integer.parseInt(sp.getString("sync_frequency", "4"));
	        // The setting is in minutes. For example, the default 4 gives 4*60*1000 = 240000 ms
	        // after now.
	        Long time = new GregorianCalendar().getTimeInMillis()+frequency*60*1000;  // next check after the configured number of minutes
	        Intent serverIntent = new Intent(context, PriceChecker.class);
	    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
	        PendingIntent operation;
	        // Request code 1 and this intent match MainActivity.scheduleAlarm, so both refer to
	        // one PendingIntent, and each set replaces the pending alarm.
	        operation = PendingIntent.getBroadcast(context, 1, serverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
     }
  }
}
