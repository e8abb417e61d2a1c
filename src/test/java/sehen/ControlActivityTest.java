/*
 * Checks the appointment screen. The stored slot lists become one disabled day header row per open
 * date, followed by one row per slot. Tapping a slot and confirming the dialog starts a mail built
 * from the stored address, subject, header and footer texts.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

	@Test
	public void listsEachOpenDayWithItsSlotsAndMailsTheTappedOne() throws Exception {
		// Key 0 holds an empty list and key 2 holds the only slots, stored as start and end pairs:
		// 09:00-10:00 and 10:00-11:00. The test expects every listed day to be a Tuesday, starting
		// from tomorrow.
		RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", 0).edit()
				.putString("appointmentTimeSegments_0", "[]")
				.putString("appointmentTimeSegments_2", "[\"09:00\",\"10:00\",\"10:00\",\"11:00\"]")
				.putString("appointmentEmailAddress", "termin@optik.example")
				.putString("appointmentEmailSubjectText", "Terminwunsch")
				.putString("appointmentEmailHeaderText", "Termin am").putString("appointmentEmailFooterText", "Danke").commit();
		AppActivity app = AppHost.start();
		ControlActivity control = AppHost.open(app, "control");
		ListView list = (ListView) shadowOf(control).getContentView();
		ListAdapter adapter = list.getAdapter();

		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		// Each open day takes three rows, a header and two slots, so the position steps by 3 and
		// the date moves forward to the next Tuesday.
		for (int position = 0; position < adapter.getCount(); position += 3) {
			do
				day.add(Calendar.DAY_OF_YEAR, 1);
			while (day.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
			assertEquals("Dienstag - " + format.format(day.getTime()), adapter.getItem(position));
			assertFalse(adapter.isEnabled(position));
			assertEquals("09:00 - 10:00", adapter.getItem(position + 1));
			assertEquals("10:00 - 11:00", adapter.getItem(position + 2));
		}
		// More than 30 rows means more than ten Tuesdays are listed.
		assertTrue(adapter.getCount() > 30);

		// Position 5 is the second slot of the second day: the header is at 3 and the slots are at
		// 4 and 5. That is why the mail names the item at 3 and 10:00 - 11:00.
		int slot = 5;
		list.performItemClick(adapter.getView(slot, null, list), slot, slot);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work started by the confirm button run before the mail
		// intent is read.
		AppHost.await(() -> true);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals("mailto:termin@optik.example", mail.getDataString());
		assertEquals("Terminwunsch", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is expected to join the header text, the day header, "zwischen", the slot,
		// "Uhr." and the footer, ending with CRLF.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				"Termin am " + adapter.getItem(3) + " zwischen 10:00 - 11:00 Uhr. Danke\r\n"));
	}
}
