/*
 * Checks that AppActivity builds a tab for each of its five screens, and that a branding flag of
 * zero in BrandingInfo removes that screen's tab while the following tabs still open.
 */
package sehen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void opensOneTabPerScreenAndLeavesOutTheDisabledOnes() throws Exception {
		// No BrandingInfo is stored yet, so all three flags default to on and each tag resolves to
		// its activity.
		AppActivity app = AppHost.start();
		assertEquals(TimerActivity.class, AppHost.open(app, "timer").getClass());
		assertEquals(ShopActivity.class, AppHost.open(app, "shop").getClass());
		assertEquals(ControlActivity.class, AppHost.open(app, "control").getClass());
		assertEquals(TipsAndTricksActivity.class, AppHost.open(app, "tips").getClass());
		assertEquals(ContactActivity.class, AppHost.open(app, "contact").getClass());

		// A new AppActivity is started after the flag is written, because tabs are added only in
		// onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("BrandingInfo", Context.MODE_PRIVATE).edit()
				.putInt("orderTabEnabled", 0).commit();
		app = AppHost.start();
		assertNull(shadowOf(app.getTabHost()).getSpecByTag("shop"));
		assertEquals(ControlActivity.class, AppHost.open(app, "control").getClass());
	}
}
