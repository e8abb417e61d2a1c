/*
 * Checks the reminder screen through its list and dialog. Saving a date stores it in TimerInfo,
 * shows the days left in the row and schedules one alarm per reminder, with the row number as
 * notify_id. Deleting a reminder removes only its stored date and its own alarm. Firing an alarm
 * posts a notification whose tap opens AppActivity. The helpers drive each row by performing item
 * clicks and then reading the latest dialog.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ositservice.sehenapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

	@Test
	public void settingAReminderStoresItsDateShowsTheDaysLeftAndSetsAnAlarmThatDeletingRemoves() throws Exception {
		// Pinning the default zone keeps the calendar day count and the stored date in one zone.
		// The finally block restores it, so other tests keep the machine's zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			TimerActivity timer = AppHost.open(AppHost.start(), "timer");
			Calendar day = Calendar.getInstance();
			// A date 200 days ahead, with spinner index 0, is expected to show "200 Tage" and to
			// schedule one alarm.
			day.add(Calendar.DAY_OF_YEAR, 200);
			save(timer, 3, day, 0);

			// "%tF" formats the date as year-month-day, the form expected under naechster_sehtest.
			assertEquals(String.format("%tF", day), timer.getSharedPreferences("TimerInfo", 0).getString("naechster_sehtest", ""));
			assertEquals("200 Tage", timeLeft(timer, 3));
			List<ScheduledAlarm> alarms = alarms(timer);
			assertEquals(1, alarms.size());
			// The alarm's PendingIntent keeps the intent that will be broadcast, and its extras
			// carry the notification's title, text and id.
			Bundle extras = shadowOf(alarms.get(0).operation).getSavedIntent().getExtras();
			assertEquals("Sehtest", extras.getString("alarm_title"));
			assertEquals("Ihr nächster Sehtest ist heute.", extras.getString("alarm_text"));
			assertEquals(3, extras.getInt("notify_id"));

			Dialog dialog = tap(timer, 3);
			// For a stored reminder the dialog hides the cancel button and offers delete.
			assertEquals(android.view.View.GONE, dialog.findViewById(R.id.timer_cancel_button).getVisibility());
			dialog.findViewById(R.id.timer_delete_button).performClick();
			assertFalse(timer.getSharedPreferences("TimerInfo", 0).contains("3_date_day"));
			// A row without a stored date shows ">" instead of a count.
			assertEquals(">", timeLeft(timer, 3));
			assertEquals(0, alarms(timer).size());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void twoRemindersKeepTheirOwnAlarms() throws Exception {
		TimerActivity timer = AppHost.open(AppHost.start(), "timer");
		// Row 1 is saved with today's date and spinner index 1; the test expects "14 Tage", so
		// that interval is counted from the chosen day.
		save(timer, 1, Calendar.getInstance(), 1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 5);
		save(timer, 4, day, 0);
		assertEquals("14 Tage", timeLeft(timer, 1));
		assertEquals("5 Tage", timeLeft(timer, 4));
		// Each saved row keeps its own alarm, listed in the order they were scheduled.
		assertEquals("[Brilleninspektion, Kontaktlinsen]", titles(alarms(timer)).toString());

		Dialog dialog = tap(timer, 1);
		dialog.findViewById(R.id.timer_delete_button).performClick();
		// Deleting row 1 removes its alarm and leaves row 4's.
		assertEquals("[Brilleninspektion]", titles(alarms(timer)).toString());
	}

	@Test
	public void theAlarmPostsANotificationThatOpensTheApp() throws Exception {
		TimerActivity timer = AppHost.open(AppHost.start(), "timer");
		save(timer, 2, Calendar.getInstance(), 0);
		// Sending the PendingIntent delivers the broadcast; await idles the main looper so the
		// receiver runs before the notification is read.
		alarms(timer).get(0).operation.send();
		AppHost.await(() -> true);

		NotificationManager manager = (NotificationManager) timer.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 2, the row it was saved from.
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals("Kontaktlinsenkontrolle", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bitte kommen Sie bei uns zur Kontrolle vorbei.", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AppActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static Dialog tap(TimerActivity timer, int row) {
		ListView list = timer.findViewById(R.id.listView_timer);
		// Rows are clicked through a fresh view from the adapter, since the list has no laid-out
		// children here.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return ShadowDialog.getLatestDialog();
	}

	private static void save(TimerActivity timer, int row, Calendar day, int interval) {
		Dialog dialog = tap(timer, row);
		((DatePicker) dialog.findViewById(R.id.timer_select_datePicker)).updateDate(
				day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((Spinner) dialog.findViewById(R.id.timer_select_spinner)).setSelection(interval);
		dialog.findViewById(R.id.timer_select_button).performClick();
	}

	private static String timeLeft(TimerActivity timer, int row) {
		ListView list = timer.findViewById(R.id.listView_timer);
		// A fresh row view from the adapter reflects the current stored state, as the activity has
		// refreshed its list.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txt_TimerListItem_TimeLeft)).getText().toString();
	}

	private static List<ScheduledAlarm> alarms(TimerActivity timer) {
		// Robolectric records every alarm set through AlarmManager and drops the ones that are
		// cancelled.
		return shadowOf((AlarmManager) timer.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static List<String> titles(List<ScheduledAlarm> alarms) {
		List<String> titles = new ArrayList<String>();
		for (ScheduledAlarm alarm : alarms)
			titles.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_title"));
		return titles;
	}
}
