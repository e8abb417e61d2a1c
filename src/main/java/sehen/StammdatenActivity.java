/*
 * Collects the customer's personal data in a form, stores it in the private "BrandingInfo"
 * preferences and returns to the calling activity. When started with a requestCode extra of 1 or
 * more, the form is prefilled from the stored values and shows a correction header. The OK button
 * requires every field except mobile to be non-empty, otherwise it shows an alert. On success it
 * commits all values, sets a "stammdaten_available" flag and finishes, using the incoming
 * requestCode as the result code, which ShopActivity uses to choose the delivery option.
 */
package sehen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.ositservice.sehenapp.R;

public class StammdatenActivity extends Activity {

	private Button okButton;
	/**
	 * Must match ShopActivity's preference name, since that class reads these values to build the
	 * order mail.
	 */
	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	// dialog click listener
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		// Performs no action; pressing the alert's button dismisses the dialog.
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stammdaten);

		// Defaults to 0 when the extra is missing, which skips prefilling.
		int requestCode = this.getIntent().getIntExtra("requestCode", 0);

		SharedPreferences brandingInfo = getSharedPreferences(
				BRANDING_PREFS_NAME, MODE_PRIVATE);

		// The fields are final so that the OK button's anonymous listener can read them.
		final EditText field_vorname = (EditText) findViewById(R.id.stammdaten_form_vorname);
		final EditText field_nachname = (EditText) findViewById(R.id.stammdaten_form_nachname);
		final EditText field_strasse = (EditText) findViewById(R.id.stammdaten_form_strasse);
		final EditText field_plzort = (EditText) findViewById(R.id.stammdaten_form_plzort);
		final EditText field_email = (EditText) findViewById(R.id.stammdaten_form_email);
		final EditText field_telefon = (EditText) findViewById(R.id.stammdaten_form_telefon);
		final EditText field_mobil = (EditText) findViewById(R.id.stammdaten_form_mobil);
		final TextView header_text = (TextView) findViewById(R.id.stammdaten_header_text);

		if (requestCode >= 1) {
			field_vorname.setText(brandingInfo.getString(
					"stammdaten_vorname", ""));
			field_nachname.setText(brandingInfo.getString(
					"stammdaten_nachname", ""));
			field_strasse.setText(brandingInfo.getString(
					"stammdaten_strasse", ""));
			field_plzort
					.setText(brandingInfo.getString("stammdaten_plzort", ""));
			field_email
					.setText(brandingInfo.getString("stammdaten_email", ""));
			field_telefon.setText(brandingInfo.getString("stammdaten_telefon",
					""));
			field_mobil
					.setText(brandingInfo.getString("stammdaten_mobil", ""));
			// The header is only replaced when the form was prefilled for a correction.
			header_text.setText(R.string.stammdaten_header_text_correct);
		}

		okButton = (Button) findViewById(R.id.stammdaten_select_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// String.valueOf turns the field's Editable into its current text.
				String str_vorname = String.valueOf(field_vorname
						.getText());
				String str_nachname = String.valueOf(field_nachname
						.getText());
				String str_strasse = String
						.valueOf(field_strasse.getText());
				String str_plzort = String.valueOf(field_plzort.getText());
				String str_email = String.valueOf(field_email.getText());
				String str_telefon = String.valueOf(field_telefon.getText());
				String str_mobil = String.valueOf(field_mobil.getText());

				// the mobile number is optional
				if (str_vorname.equals("") || str_nachname.equals("")
						|| str_strasse.equals("") || str_plzort.equals("")
						|| str_email.equals("") || str_telefon.equals("")) {

					// alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(
							StammdatenActivity.this);
					// With any required field empty, nothing is saved and the user stays on the
					// form.
					builder.setMessage("Bitte f\u00fcllen Sie alle Felder aus.")
							.setPositiveButton("OK", dialogClickListener)
							.show();

				} else {

					SharedPreferences brandingInfo = getSharedPreferences(
							BRANDING_PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor brandingInfoEditor = brandingInfo
							.edit();

					brandingInfoEditor.putString("stammdaten_vorname",
							str_vorname);
					brandingInfoEditor.putString("stammdaten_nachname",
							str_nachname);
					brandingInfoEditor.putString("stammdaten_strasse",
							str_strasse);
					brandingInfoEditor
							.putString("stammdaten_plzort", str_plzort);
					brandingInfoEditor
							.putString("stammdaten_email", str_email);
					brandingInfoEditor.putString("stammdaten_telefon",
							str_telefon);
					brandingInfoEditor
							.putString("stammdaten_mobil", str_mobil);
					// Records that personal data has been entered at least once.
					brandingInfoEditor.putInt("stammdaten_available", 1);

					// commit writes synchronously, so the values are stored before finish()
					// returns control to ShopActivity, which reads them for the mail.
					brandingInfoEditor.commit();

					// Read again from the intent rather than captured from onCreate. Both give the
					// same value.
					int requestCode = StammdatenActivity.this.getIntent()
							.getIntExtra("requestCode", 0);

					Intent in = new Intent();
					// The result code is the request code, 1 or 2 from ShopActivity. The empty
					// Intent carries no data.
					setResult(requestCode, in);

					finish();
				}
			}

		});

	}

}
