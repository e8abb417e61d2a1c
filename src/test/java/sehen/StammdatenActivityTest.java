/*
 * Checks that the personal data form fills its fields from BrandingInfo, shows its header text for
 * request code 2, and on submit with an empty required field shows an alert, stays open and leaves
 * stammdaten_available unset.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import de.ositservice.sehenapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StammdatenActivityTest {

	@Test
	public void anEmptyRequiredFieldGivesTheAlertAndSavesNothing() {
		SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", 0);
		// Only first name and phone are stored, so the other required fields open empty.
		info.edit().putString("stammdaten_vorname", "Erika").putString("stammdaten_telefon", "0123").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StammdatenActivity.class).putExtra("requestCode", 2);
		StammdatenActivity form = Robolectric.buildActivity(StammdatenActivity.class, intent).setup().get();
		// When opened with request code 2 and partial data, the form is expected to show the
		// header that asks to correct the data.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stammdaten_header_text_correct),
				((TextView) form.findViewById(R.id.stammdaten_header_text)).getText().toString());
		assertEquals("Erika", ((EditText) form.findViewById(R.id.stammdaten_form_vorname)).getText().toString());

		// The submit is expected to fail on the empty fields: the alert appears, the form stays
		// open and the availability flag stays 0.
		form.findViewById(R.id.stammdaten_select_button).performClick();
		assertEquals("Bitte f\u00fcllen Sie alle Felder aus.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		// The default of 0 is what getInt returns when the flag was never written.
		assertEquals(0, info.getInt("stammdaten_available", 0));
	}
}
