/*
 * Checks the branding check that starts with the timer screen. A version different from the stored
 * one is saved into BrandingInfo, its images are written to app storage, AppActivity is started
 * again and the timer screen finishes. An equal stored version changes nothing. Both tests need
 * the local branding server that AppHost runs on port 80.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BrandingTest {

	@Before
	public void runTheCheckAtOnce() throws Exception {
		AppHost.startStandIn();
		// AsyncTasks then run on the calling thread, so the download finishes while the screen is
		// being opened rather than on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void newBrandingIsStoredWithItsFilesAndReopensTheApp() throws Exception {
		AppActivity app = AppHost.start();
		TimerActivity timer = AppHost.open(app, "timer");
		// await idles the main looper once before the condition returns true, which delivers the
		// results the task posted back to the main thread.
		AppHost.await(() -> true);

		SharedPreferences info = app.getSharedPreferences("BrandingInfo", 0);
		// Each of these values has to come from the server's response, since nothing was stored
		// before the screen opened.
		assertEquals("2026-12-01", info.getString("brandingVersion", ""));
		assertEquals("bestellung@optik-beispiel.example", info.getString("orderEmailAddress", ""));
		assertEquals(1, info.getInt("appointmentTabEnabled", 0));
		assertEquals("[\"10:00\",\"11:00\"]", info.getString("appointmentTimeSegments_6", ""));
		assertEquals("galleryImages1.png", info.getString("galleryImages1", ""));
		assertTrue(info.getString("brandingContactText", "").contains("Marktplatz 3"));
		// Files the branding names are downloaded into the app's files directory, so a non-empty
		// file shows the image was saved.
		assertTrue(new File(app.getFilesDir(), "galleryImages0.png").length() > 0);
		assertTrue(new File(app.getFilesDir(), "logo.png").length() > 0);
		assertEquals(AppActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(timer.isFinishing());
	}

	@Test
	public void theStoredVersionIsNoUpdate() throws Exception {
		AppActivity app = AppHost.start();
		SharedPreferences info = app.getSharedPreferences("BrandingInfo", 0);
		// With the served version stored already, the check finds no update: no further field is
		// written and nothing is started.
		info.edit().putString("brandingVersion", "2026-12-01").commit();
		TimerActivity timer = AppHost.open(app, "timer");
		AppHost.await(() -> true);

		assertEquals("", info.getString("orderEmailAddress", ""));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(timer.isFinishing());
	}
}
