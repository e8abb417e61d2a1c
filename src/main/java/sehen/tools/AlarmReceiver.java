/*
 * Turns a broadcast into a status-bar notification. The title, text and notification id come from
 * the intent extras "alarm_title", "alarm_text" and "notify_id", and posting again with an id
 * already in use replaces that notification. Tapping it opens AppActivity, and FLAG_AUTO_CANCEL
 * removes it after the tap.
 */
package sehen.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.ositservice.sehenapp.R;

import sehen.AppActivity;

public class AlarmReceiver extends BroadcastReceiver{
	
	NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Bundle bundle = intent.getExtras();
		
		CharSequence title = bundle.getString("alarm_title");
		CharSequence message = bundle.getString("alarm_text");
		
		// getInt returns 0 when the extra is missing, so such alarms all share id 0.
		int notify_id = bundle.getInt("notify_id");
		Log.i("NOTIFY_ID_SET",String.valueOf(notify_id));
		
		
		Intent notifyIntent = new Intent(context,AppActivity.class);
		// SINGLE_TOP reuses an AppActivity that is already on top instead of stacking another one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
		
		Notification notif = new Notification(R.drawable.ic_menu_glases,"Sehen.App Information",System.currentTimeMillis());
		notif.contentIntent = contentIntent;
		notif.setLatestEventInfo(context, title, message, contentIntent);
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(notify_id, notif);

	}

}
