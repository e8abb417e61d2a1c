/*
 * Checks the order screen. The stored logo is shown scaled for the screen density. Each delivery
 * button opens the personal data form with its own request code. A filled form returned to the
 * shop starts a mail listing only the checked options, the chosen delivery and the personal data.
 * A cancelled form starts nothing.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import de.ositservice.sehenapp.R;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * hdpi means a density factor of 1.5, so the 100 pixel wide logo is expected 150 wide, as 100 ×
 * 1.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ShopActivityTest {

	@Test
	public void ordersTheCheckedOptionsWithTheChosenDeliveryAndThePersonalData() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// The logo is written under the same file name that brandingLogoImage stores, in app
		// storage.
		OutputStream logo = context.openFileOutput("logo.png", 0);
		Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
		logo.close();
		context.getSharedPreferences("BrandingInfo", 0).edit().putString("brandingLogoImage", "logo.png")
				.putString("orderEmailAddress", "shop@optik.example").putString("orderEmailSubjectText", "Bestellung")
				.putString("orderEmailHeaderText", "Bitte liefern:").putString("orderEmailLensesOptionText", "Linsen")
				.putString("orderEmailLenscareOptionText", "Pflege").putString("orderEmailDeliverHomeOptionText", "nach Hause")
				.putString("orderEmailDeliverShopOptionText", "ins Geschäft").putString("orderEmailFooterText", "Danke").commit();

		AppActivity app = AppHost.start();
		ShopActivity shop = AppHost.open(app, "shop");
		assertEquals(150, ((ImageView) shop.findViewById(R.id.imageViewShop)).getLayoutParams().width);

		((CheckBox) shop.findViewById(R.id.checkBoxLenscare)).setChecked(true);
		// The home delivery button is expected to open the form with request code 1, and the
		// pickup button with 2.
		shop.findViewById(R.id.button_send_home).performClick();
		Intent formIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(1, formIntent.getIntExtra("requestCode", 0));
		// The started form is only recorded by Robolectric, so it is built from that intent here.
		StammdatenActivity form = Robolectric.buildActivity(StammdatenActivity.class, formIntent).setup().get();
		int[] fields = { R.id.stammdaten_form_vorname, R.id.stammdaten_form_nachname, R.id.stammdaten_form_strasse,
				R.id.stammdaten_form_plzort, R.id.stammdaten_form_email, R.id.stammdaten_form_telefon };
		// Every field gets text unique to its id, so a missing field can't be covered by another
		// field's value.
		for (int field : fields)
			((EditText) form.findViewById(field)).setText("x" + field);
		form.findViewById(R.id.stammdaten_select_button).performClick();
		assertEquals(1, shadowOf(form).getResultCode());

		// The form's result is handed back by hand, because Robolectric does not return it to the
		// shop.
		shadowOf(shop).callOnActivityResult(1, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:shop@optik.example", mail.getDataString());
		assertEquals("Bestellung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Only the lens care box was checked, so the lenses option text is absent; the header is
		// followed by a space and CRLF.
		assertTrue(body, body.startsWith("Bitte liefern: \r\nPflege\r\nnach Hause\r\nDanke\r\n"));
		assertTrue(body, body.contains("Vorname: x" + R.id.stammdaten_form_vorname + "\r\n"));

		shop.findViewById(R.id.button_prepare_for_pickup).performClick();
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("requestCode", 0));
		// A cancelled form must not start a mail.
		shadowOf(shop).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
