/*
 * Shows a contact screen: a looping slideshow of stored branding images above a WebView with
 * contact text, both read from the BrandingInfo preferences, with bundled fallbacks when nothing
 * is stored. If the stammdaten_available flag is 0, onCreate first opens StammdatenActivity. Links
 * tapped in the WebView leave the app through intents: mailto links go to an e-mail client and all
 * others to an external viewer. Each resume asks a remote service for newer branding in a
 * background task. If that task downloads it successfully, the screen starts AppActivity and
 * finishes itself.
 */
package sehen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import de.ositservice.sehenapp.R;

import java.io.FileNotFoundException;
import java.net.URLEncoder;

import sehen.tools.Branding;

public class ContactActivity extends Activity {

	/**
	 * Preferences file holding the branding and personal entries read here; ControlActivity reads
	 * the same name.
	 */
	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	ImageView mImageView;
	/**
	 * Built in onCreate with one frame per stored image, 3000 ms each, and set to loop.
	 */
	AnimationDrawable mAnimation;

	/**
	 * Also read by onKeyDown for back navigation inside the page history.
	 */
	WebView webview;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The StammdatenActivity result is passed up without being inspected.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences brandingInfo = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);
		// A missing flag also reads as 0, so a first run opens StammdatenActivity too; the setup
		// below still runs, so this screen is built underneath it.
		if (brandingInfo.getInt("stammdaten_available", 0) == 0) {
			int requestCode = 0;
			Intent stammdaten = new Intent(ContactActivity.this,
					StammdatenActivity.class);
			stammdaten.putExtra("requestCode", requestCode);
			startActivityForResult(stammdaten, requestCode);
		}
		
		setContentView(R.layout.about);

		mImageView = (ImageView) findViewById(R.id.imageView);
		webview = (WebView) findViewById(R.id.webView);
		
		mImageView.setAdjustViewBounds(true);
		
		// With this client set, every link tap goes through shouldOverrideUrlLoading below instead
		// of navigating inside the view.
		webview.setWebViewClient(new myWebViewClient());
		webview.getSettings().setJavaScriptEnabled(false);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setPluginsEnabled(false);
		webview.getSettings().setBuiltInZoomControls(false);

		mAnimation = new AnimationDrawable();
		// Only galleryImages0 chooses between stored images and the bundled drawable; slots 1 to 5
		// are optional, and each empty one is skipped.
		if (brandingInfo.getString("galleryImages0", "").length() > 0) {
			try {
				if (brandingInfo.getString("galleryImages0", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages0", ""))), 3000);
				if (brandingInfo.getString("galleryImages1", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages1", ""))), 3000);
				if (brandingInfo.getString("galleryImages2", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages2", ""))), 3000);
				if (brandingInfo.getString("galleryImages3", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages3", ""))), 3000);
				if (brandingInfo.getString("galleryImages4", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages4", ""))), 3000);
				if (brandingInfo.getString("galleryImages5", "").length() > 0)
					mAnimation.addFrame(
							new BitmapDrawable(openFileInput(brandingInfo
									.getString("galleryImages5", ""))), 3000);
			} catch (FileNotFoundException e) {
				// A missing file stops the remaining slots from being added; frames added before
				// it stay, and if none were added the animation has no frames.
				e.printStackTrace();
			}
		} else
			mAnimation.addFrame(getResources().getDrawable(R.drawable.about),
					3000);

		// The condition tests brandingInfoTextFile, but the text shown comes from
		// brandingContactText.
		if (brandingInfo.getString("brandingInfoTextFile", "").length() > 0) {
			String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">";
			String pageSource = header + brandingInfo.getString("brandingContactText", "");
			// loadData treats non-base64 data as URL-encoded, so a literal percent sign has to
			// become an HTML entity to reach the page intact.
			pageSource = pageSource.replace("%", "&#37;"); 
			pageSource = pageSource.replace("\u00e2", "\""); 
			webview.loadData(pageSource, "text/html; charset=UTF-8", null);
		} else {
			webview.loadUrl("file:///android_asset/About.html");
		}

		mAnimation.setOneShot(false);
		mImageView.setImageDrawable(mAnimation);
		super.onResume();

	    // Called on the UI thread, so the runnable runs at once instead of being queued.
	    this.runOnUiThread(new Runnable() {
	        public void run() {
	            mAnimation.start();
	        }
	    });

	}

	private class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
				// Only the recipient goes into the rebuilt mailto URI; subject and body are passed
				// to the ACTION_SENDTO intent as extras.
				Uri uri = Uri.parse("mailto:" + mt.getTo());
				Intent emailIntent = new Intent(
						Intent.ACTION_SENDTO, uri);
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						mt.getBody());
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						mt.getSubject());
				try {
					startActivity(emailIntent);
				} catch (Exception e) {
					CharSequence message = "Kein E-Mailclient konfiguriert!";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getParent(), message, duration);
					toast.show();
				}
				// The page reloads after the e-mail attempt whether or not a client was found.
				view.reload();
			} else {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
			}
			// Returning true for every URL means the WebView never follows a link itself; each tap
			// leaves through an intent.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backTaken = false;

		// Back first walks the WebView history; only when there is no earlier page does the key go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			backTaken = true;
			webview.goBack();
		} else {
			backTaken = super.onKeyDown(keyCode, event);
		}
		return backTaken;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the branding check
		// repeats each time the screen returns.
		this.checkBrandingData();
	}

	public boolean checkBrandingData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		SharedPreferences brandingInfo = getSharedPreferences(
				BRANDING_PREFS_NAME, MODE_PRIVATE);
		String str_username = brandingInfo.getString("branding_user", "");
		String str_password = brandingInfo.getString("branding_pass", "");

		String url = "https://api.service.example/sehenapp/svc.php?cmd=branding_version";
		// Each value is URL-encoded before it is appended, so spaces or ampersands in the
		// credentials, the device id or the model name cannot split the query.
		url += "&user=" + URLEncoder.encode(str_username);
		url += "&p=" + URLEncoder.encode(str_password);
		url += "&fmtver=1.0";
		url += "&dev_os=android";
		url += "&deviceName=android";
		// The telephony device id is preferred; when it is null, the secure ANDROID_ID is sent in
		// its place.
		if (tm.getDeviceId() != null)
			url += "&dev_cuid=" + URLEncoder.encode(tm.getDeviceId());
		else
			url += "&dev_cuid="
					+ URLEncoder.encode(Settings.Secure.getString(
							this.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID));
		url += "&dev_model=" + URLEncoder.encode(Build.MODEL);
		url += "&dev_os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE);

		// the password is masked in the log output
		Log.v("URL", url.replace("&p=" + URLEncoder.encode(str_password), "&p=***"));
		// The request runs in the background; this method returns true at once, whatever the
		// outcome.
		new ATBranding().execute(url);

		return true;
	}

	public class ATBranding extends AsyncTask<String, Void, Boolean> {
		protected void onPreExecute() {

		}

		protected void onPostExecute(Boolean success) {
			// Succeeded
			if (success) {
				// Only a successful re-branding restarts at AppActivity and finishes this screen;
				// on false the screen stays as it is.
				Intent refresh = new Intent(ContactActivity.this, AppActivity.class);
				startActivity(refresh);
				ContactActivity.this.finish();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Branding branding = new Branding();
			// params holds the single URL built above. DoBranding runs only when CheckBranding
			// reports newer branding, and its result becomes the success flag.
			boolean availNewBranding = branding.CheckBranding(params,
					getParent());
			if (availNewBranding) {
				return branding.DoBranding(params, getParent());
			} else {
				return false;
			}

		}

	}
}
