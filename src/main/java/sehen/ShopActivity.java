/*
 * Shows an order screen with a branding logo and two order buttons. Either button first opens
 * StammdatenActivity to collect or confirm personal data, and the result code it returns chooses
 * which delivery text goes into an order email. Branding texts, the logo file name and the saved
 * personal data are all read from the private "BrandingInfo" preferences, which StammdatenActivity
 * writes. The email is handed to an app that handles mailto: send-to intents, with subject and
 * body prefilled. The logo is reloaded and rescaled each time the screen resumes.
 */
package sehen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.ositservice.sehenapp.R;

import java.io.FileInputStream;
import java.io.IOException;

public class ShopActivity extends Activity {

	private ImageView imageViewHeadline;
	/**
	 * Must match the preference file name used in StammdatenActivity, because the personal data
	 * saved there is read back here for the mail body.
	 */
	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	private Button sendHomeButton;
	private Button prepareForPickupButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		imageViewHeadline = (ImageView) findViewById(R.id.imageViewShop);
		sendHomeButton = (Button) findViewById(R.id.button_send_home);
		prepareForPickupButton = (Button) findViewById(R.id.button_prepare_for_pickup);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences brandingInfo = getSharedPreferences(
				BRANDING_PREFS_NAME, MODE_PRIVATE);

		// An empty or missing logo file name skips the logo and leaves the layout's own image in
		// place.
		if (brandingInfo.getString("brandingLogoImage", "").length() > 0) {
			// The name refers to a file in the app's private storage. Try-with-resources closes
			// the stream once BitmapDrawable has decoded it, and an IOException is only logged.
			try (FileInputStream logo = openFileInput(brandingInfo.getString("brandingLogoImage", ""))) {
				imageViewHeadline = (ImageView) findViewById(R.id.imageViewShop);
				imageViewHeadline
						.setImageDrawable(new BitmapDrawable(logo));
				// scaleImage relies on the drawable just set being a BitmapDrawable.
				scaleImage(imageViewHeadline);
			} catch (IOException e) {
				Log.e("ShopActivity", "Could not set 'brandingLogoImage'.");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// StammdatenActivity returns the request code it was started with as its result code, so 1
		// means deliver home and 2 means prepare for pickup. Backing out yields RESULT_CANCELED
		// (0), so no mail is sent.
		if (resultCode == 1) {
			this.sendOrderMail("home");
		} else if (resultCode == 2) {
			this.sendOrderMail("shop");
		}
	}

	public void buttonSendHomeClicked(View view) {
		int requestCode = 1; // Home
		Intent stammdaten = new Intent(this, StammdatenActivity.class);
		// Passed as an extra as well, because StammdatenActivity reads it to prefill its fields
		// and hands it back through setResult.
		stammdaten.putExtra("requestCode", requestCode);
		startActivityForResult(stammdaten, requestCode);
	}

	public void buttonPrepareForPickupClicked(View view) {
		int requestCode = 2; // Shop
		Intent stammdaten = new Intent(this, StammdatenActivity.class);
		stammdaten.putExtra("requestCode", requestCode);
		startActivityForResult(stammdaten, requestCode);
	}

	// prepare & send order mail
	private void sendOrderMail(String buttontype) {

		String send_to = "";

		SharedPreferences brandingInfo = getSharedPreferences(
				BRANDING_PREFS_NAME, MODE_PRIVATE);

		// Any other button type leaves send_to empty, and the delivery line of the body stays
		// blank.
		if (buttontype.equals("home")) {
			send_to = brandingInfo.getString("orderEmailDeliverHomeOptionText",
					"");
		}

		if (buttontype.equals("shop")) {
			send_to = brandingInfo.getString("orderEmailDeliverShopOptionText",
					"");
		}

		CheckBox checkboxLenses = (CheckBox) findViewById(R.id.checkBoxLenses);
		CheckBox checkboxLenscare = (CheckBox) findViewById(R.id.checkBoxLenscare);

		boolean withLenses = checkboxLenses.isChecked();
		boolean withLenscare = checkboxLenscare.isChecked();

		String sendLenses = "";
		String sendLenscare = "";

		// An unchecked box leaves its text empty, but its place in the body format still produces
		// a line break.
		if (withLenses) {
			sendLenses = brandingInfo.getString("orderEmailLensesOptionText",
					"");
		}

		if (withLenscare) {
			sendLenscare = brandingInfo.getString(
					"orderEmailLenscareOptionText", "");
		}

		// The recipient comes from the preferences; an empty value gives a bare "mailto:" URI.
		Uri uri = Uri.parse("mailto:"
				+ brandingInfo.getString("orderEmailAddress", ""));

		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(Intent.EXTRA_SUBJECT,
				brandingInfo.getString("orderEmailSubjectText", ""));
		// Body layout: header and lens text on the first line separated by a space, then lens-care
		// text, delivery text and footer, a blank line, then the personal-data block, all with
		// CRLF line endings.
		i.putExtra(
				Intent.EXTRA_TEXT,
				String.format("%s %s\r\n%s\r\n%s\r\n%s\r\n\r\n"
						+ "Pers\u00f6nliche Daten\r\nVorname: %s\r\nNachname: %s\r\nStrasse: %s\r\nStadt: %s\r\nE-Mail: %s\r\nTelefon: %s\r\nMobiltelefon: %s",
						brandingInfo.getString("orderEmailHeaderText", ""),
						sendLenses, sendLenscare, send_to,
						brandingInfo.getString("orderEmailFooterText", ""),
						brandingInfo.getString("stammdaten_vorname", ""),
						brandingInfo.getString("stammdaten_nachname", ""),
						brandingInfo.getString("stammdaten_strasse", ""),
						brandingInfo.getString("stammdaten_plzort", ""),
						brandingInfo.getString("stammdaten_email", ""),
						brandingInfo.getString("stammdaten_telefon", ""),
						brandingInfo.getString("stammdaten_mobil", "")));
		try {
			// start email activity
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			// Thrown when no installed app resolves ACTION_SENDTO; a toast is shown instead.
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Resizes the view's bitmap so its longer side equals the bitmap's own width converted from dp
	 * to pixels, then sizes the view to match.
	 */
	private void scaleImage(ImageView view) {
		int bounding;

		// Get the ImageView's bitmap
		Drawable drawing = view.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions AND the desired bounding box
		DisplayMetrics dm = getParent().getResources()
				.getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		Log.i("Test", "density = " + Integer.toString(densityDpi));
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The bitmap width is treated as a dp value, so bounding is width times the display
		// density.
		bounding = dpToPx(width);
		Log.i("Test", "original width = " + Integer.toString(width));
		Log.i("Test", "original height = " + Integer.toString(height));
		Log.i("Test", "bounding = " + Integer.toString(bounding));

		// Use the smaller of both scale factors so the image stays inside the
		// bounding box
		float xScale = ((float) bounding) / width;
		float yScale = ((float) bounding) / height;
		// Scale works out to bounding / max(width, height). For example, 200x100 at density 2.0
		// gives bounding 400, xScale 2.0, yScale 4.0 and scale 2.0, so the result is 400x200. At
		// the same density, 100x200 gives bounding 200 and scale 1.0, so the size is unchanged.
		float scale = (xScale <= yScale) ? xScale : yScale;
		Log.i("Test", "xScale = " + Float.toString(xScale));
		Log.i("Test", "yScale = " + Float.toString(yScale));
		Log.i("Test", "scale = " + Float.toString(scale));

		// Create a matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Create a new bitmap and convert it to a format understood by the
		// ImageView
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// Read back from the new bitmap because createBitmap rounds the scaled size.
		width = scaledBitmap.getWidth(); // re-use
		height = scaledBitmap.getHeight(); // re-use
		BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		Log.i("Test", "scaled width = " + Integer.toString(width));
		Log.i("Test", "scaled height = " + Integer.toString(height));

		// Apply the scaled bitmap
		view.setImageDrawable(result);

		// Now change ImageView's dimensions to match the scaled image
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// The cast requires the ImageView's parent to be a LinearLayout. The view is sized exactly
		// to the scaled bitmap.
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);

		Log.i("Test", "done");

	}

	/**
	 * Converts dp to pixels using the display density, rounded. For example, 150 at density 1.5
	 * gives 225.
	 */
	private int dpToPx(int dp) {
		float density = this.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

}
