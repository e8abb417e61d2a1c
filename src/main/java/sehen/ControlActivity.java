/*
 * Builds a list of appointment slots covering about the next three months and lets the user
 * request one by e-mail. The time segments for each weekday come from the BrandingInfo
 * preferences. onCreate walks one Calendar forward a week at a time, and addWeek adds a dated
 * section for each weekday that has segments. generateList turns each stored segment string into
 * "start - end" rows. Tapping a row opens a notice dialog, and its OK button makes sendEmail find
 * the row's day title and compose a mail with the slot and the stored personal data.
 */
package sehen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.ositservice.sehenapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Weeks;

import sehen.tools.SeparatedListAdapter;

public class ControlActivity extends Activity {
	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final SharedPreferences brandingInfo = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);

		// Key suffixes equal Calendar's DAY_OF_WEEK minus one: 1 is Monday through 6 Saturday, and
		// 0 is Sunday.
		String list_mon = brandingInfo.getString("appointmentTimeSegments_1", "");
		String list_die = brandingInfo.getString("appointmentTimeSegments_2", "");
		String list_mit = brandingInfo.getString("appointmentTimeSegments_3", "");
		String list_don = brandingInfo.getString("appointmentTimeSegments_4", "");
		String list_fre = brandingInfo.getString("appointmentTimeSegments_5", "");
		String list_sam = brandingInfo.getString("appointmentTimeSegments_6", "");
		String list_son = brandingInfo.getString("appointmentTimeSegments_0", "");

		final SeparatedListAdapter adapter = new SeparatedListAdapter(this);

		
		// c is the moving cursor that addWeek advances day by day; cz only marks the end of the
		// three-month window.
		Calendar c = Calendar.getInstance();
		Calendar cz = Calendar.getInstance();
		cz.add(Calendar.MONTH, 3);
		
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		
		// A three-month span holds 89 to 92 days, so this gives 12 or 13 whole weeks, and each
		// loop iteration emits one calendar week.
		int diffInWeeks = Weeks.weeksBetween(new DateTime(c.getTime()), new DateTime(cz.getTime())).getWeeks();
		Log.i("WEEKS", String.valueOf(diffInWeeks));
		
		boolean ueberspringe_tag = true;
		for (int i = 1; i <= diffInWeeks; i++) {
			// The first week offers only the days after today. On a Wednesday, Monday to Wednesday
			// are passed as empty, so Thursday is the first section. On a Sunday that week adds
			// nothing.
			if (ueberspringe_tag)
			{
				// Each call moves c and leaves it on a Sunday, so the later checks in this chain
				// see the moved date. Only the Sunday branch can match again, and it adds no
				// section.
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
					addWeek("", list_die, list_mit, list_don, list_fre, list_sam, list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
					addWeek("", "", list_mit, list_don, list_fre, list_sam, list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
					addWeek("", "", "", list_don, list_fre, list_sam, list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
					addWeek("", "", "", "", list_fre, list_sam, list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
					addWeek("", "", "", "", "", list_sam, list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
					addWeek("", "", "", "", "", "", list_son, adapter, c, df);
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
					addWeek("", "", "", "", "", "", "", adapter, c, df);
				ueberspringe_tag = false;
			} else
			{
				addWeek(list_mon, list_die, list_mit, list_don, list_fre, list_sam, list_son, adapter, c, df);
			}
		}

		ListView list = new ListView(this);
		list.setAdapter(adapter);

		setContentView(list);
		
		// position is the tapped row's adapter position, passed unchanged to sendEmail.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						// The dialog has only an OK button; any other dismissal sends nothing.
						case DialogInterface.BUTTON_POSITIVE:
							sendEmail(position, adapter, brandingInfo);
							break;
						default:
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ControlActivity.this);
				builder.setMessage("Der Termin ist erst fix, sobald dieser von uns bestätigt ist.")
				.setPositiveButton("OK", dialogClickListener).show();
				

			}
		});


	}

	private void sendEmail(int position, SeparatedListAdapter adapter, SharedPreferences brandingInfo)
	{
		String selected_time = (String) adapter.getItem(position);
		String selected_day = ""; 
		// Walks back from the tapped row to the nearest section title. Stripping the 13 trailing
		// characters " - dd.MM.yyyy" from a title such as "Dienstag - dd.MM.yyyy" leaves
		// "Dienstag", which matches the weekday list.
		for (int i = position; i > -1; i--)
		{
			String tmp_tag = (String) adapter.getItem(i);
			tmp_tag = tmp_tag.substring(0, tmp_tag.length() - 13);

			if ((tmp_tag.equals("Montag")) || (tmp_tag.equals("Dienstag")) || (tmp_tag.equals("Mittwoch")) || (tmp_tag.equals("Donnerstag")) || (tmp_tag.equals("Freitag")) || (tmp_tag.equals("Samstag")) || (tmp_tag.equals("Sonntag")) )
			{
				selected_day = (String) adapter.getItem(i);
			}
			
			// Setting i to 0 lets the loop's decrement take it to -1, so the search ends at the
			// closest title.
			if (selected_day != "")
				i = 0;
		}
				
		// Only the recipient goes into the URI; the subject and body are passed to ACTION_SENDTO
		// as extras.
		String uriText = "mailto:"
			+ brandingInfo.getString("appointmentEmailAddress", "");
		Uri uri = Uri.parse(uriText);
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(Intent.EXTRA_SUBJECT,
				brandingInfo.getString("appointmentEmailSubjectText", ""));
		// Fills the header text, the day title, the slot and the footer, then seven personal
		// fields. Any missing key becomes an empty string in the mail.
		i
		.putExtra(
				Intent.EXTRA_TEXT,
				String
				.format(
						"%s %s zwischen %s Uhr. %s\r\n\r\nPersönliche Daten\r\nVorname: %s\r\nNachname: %s\r\nStrasse: %s\r\nStadt: %s\r\nE-Mail: %s\r\nTelefon: %s\r\nMobiltelefon: %s",
						brandingInfo.getString(
								"appointmentEmailHeaderText", ""),
								selected_day,
								selected_time,
								brandingInfo.getString(
										"appointmentEmailFooterText", ""),
										brandingInfo.getString("stammdaten_vorname", ""),
										brandingInfo.getString("stammdaten_nachname", ""),
										brandingInfo.getString("stammdaten_strasse", ""),
										brandingInfo.getString("stammdaten_plzort", ""),
										brandingInfo.getString("stammdaten_email", ""),
										brandingInfo.getString("stammdaten_telefon", ""),
										brandingInfo.getString("stammdaten_mobil", "")));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			// Shown when no activity can handle ACTION_SENDTO.
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The days are visited Monday to Sunday, so c only moves forward. Each day first moves c to
	 * its date, and the last step leaves c on this week's Sunday, so the next call begins with the
	 * following Monday.
	 */
	private void addWeek(String list_mon, String list_die, String list_mit,  String list_don, String list_fre,  String list_sam,  String list_son, SeparatedListAdapter adapter, Calendar c, SimpleDateFormat df) {
		// A segment string of 10 characters or fewer, for example an empty string, adds no section
		// for that day.
		if (list_mon.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			{
				// Days forward to the next Monday are (7 - dow + MONDAY) % 7. From Thursday (5)
				// this gives (7 - 5 + 2) % 7 = 4.
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Montag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_mon)));
		}
		
		if (list_die.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY)
			{
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.TUESDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Dienstag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_die)));
		}

		if (list_mit.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY)
			{
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.WEDNESDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Mittwoch"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_mit)));
		}

		if (list_don.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY)
			{
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.THURSDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Donnerstag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_don)));
		}

		if (list_fre.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
			{
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.FRIDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Freitag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_fre)));
		}
		
		if (list_sam.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
			{
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.SATURDAY) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Samstag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_sam)));
		}
		
		if (list_son.length()>10)
		{
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			{
				// SUNDAY is 1, the lowest weekday value. From Saturday (7) this gives (7 - 7 + 1 +
				// 7) % 7 = 1, moving c one day forward.
				int days = (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY + 7) % 7;
				c.add(Calendar.DAY_OF_YEAR, days);
			}
			String formattedDate = df.format(c.getTime());
			adapter.addSection(
					"Sonntag"
					+ " - " + formattedDate,
					new ArrayAdapter<String>(this, R.layout.control_list_item,
							generateList(list_son)));
		}

		// the next week's days come after this week's Sunday
		c.add(Calendar.DAY_OF_YEAR, (7 - c.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY + 7) % 7);
	}

	/**
	 * Strips brackets and quotes, then splits on commas, so ["08:00","09:00","10:00","11:00"]
	 * becomes the rows "08:00 - 09:00" and "10:00 - 11:00".
	 */
	private String[] generateList(String list) {
		String[] items_list = list.replaceAll("\\[", "").replaceAll("\\]", "")
		.replaceAll("\"", "").split(",");
		// Entries are taken in pairs of start and end time, so the input must hold an even number
		// of them.
		String[] results_items = new String[items_list.length / 2];
		int x = 0;
		int i = 0;
		while (i < items_list.length) {
			results_items[x] = String.format("%s - %s", items_list[i],
					items_list[i + 1]);
			x++;
			i += 2;
		}
		return results_items;
	}
}
