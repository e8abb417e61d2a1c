/*
 * Checks the contact screen. Before any branding is stored, it shows the bundled About page with a
 * one-frame gallery while the download asks to reopen AppActivity. After that reopen, it shows the
 * branding's contact text with a two-frame gallery and asks for personal data. Links in the page
 * open mail or browser intents, a missing mail app gives a toast, and the back key steps back in
 * the page's history.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import de.ositservice.sehenapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Test
	public void showsTheBrandingPageAndGalleryAndAsksForPersonalDataFirst() throws Exception {
		AppHost.startStandIn();
		// Running AsyncTasks inline lets the branding download finish within the first open, so
		// its reopen intent is waiting when the test reads it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppActivity app = AppHost.start();
		ContactActivity contact = AppHost.open(app, "contact");
		// The first open has no stored branding, so the WebView loads the bundled asset and the
		// gallery has a single frame.
		assertEquals("file:///android_asset/About.html", shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(1, frames(contact));
		Intent reopen = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), reopen.getComponent().getClassName());

		// A fresh AppActivity stands for the reopen; the branding is now stored, so the page is
		// loaded as data containing its contact text and the gallery has two frames.
		app = AppHost.start();
		contact = AppHost.open(app, "contact");
		assertTrue(shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadData().data.contains("Marktplatz 3"));
		assertEquals(2, frames(contact));
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(StammdatenActivity.class.getName(), form.getComponent().getClassName());
		// The personal data form is started with request code 0 from the contact screen;
		// ShopActivityTest expects 1 and 2 for its two delivery buttons.
		assertEquals(0, form.getIntExtra("requestCode", -1));
	}

	/**
	 * The cast needs the image view to hold an AnimationDrawable; each gallery image is one of its
	 * frames.
	 */
	private static int frames(ContactActivity contact) {
		return ((AnimationDrawable) ((ImageView) contact.findViewById(R.id.imageView)).getDrawable()).getNumberOfFrames();
	}

	@Test
	public void linksOpenMailOrBrowserAndBackStepsBackInThePage() throws Exception {
		AppActivity app = AppHost.start();
		ContactActivity contact = AppHost.open(app, "contact");
		// Takes the intent the screen started on opening off the queue, so the following reads see
		// only intents from link taps.
		shadowOf(app).getNextStartedActivity();
		WebView page = contact.findViewById(R.id.webView);
		ShadowWebView shadowPage = shadowOf(page);

		// For a mailto link with a query, the test expects the data to keep only the address and
		// the subject and body to move into extras.
		shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@optik.example?subject=Frage&body=Hallo");
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@optik.example", mail.getDataString());
		assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hallo", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A web link is expected to open as ACTION_VIEW.
		shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "http://optik.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// With activity checking on, startActivity throws when nothing can handle the intent, and
		// that path gives the toast instead of opening mail.
		shadowOf(app.getApplication()).checkActivities(true);
		shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@optik.example");
		assertEquals("Kein E-Mailclient konfiguriert!", ShadowToast.getTextOfLatestToast());

		// The page has history, so the back key is expected to go back in the WebView once rather
		// than close the screen.
		shadowPage.setCanGoBack(true);
		contact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowPage.getGoBackInvocations());
	}
}
