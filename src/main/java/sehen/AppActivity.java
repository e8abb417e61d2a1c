package sehen;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Start of the app: one tab per screen. The reminder, order and appointment tabs follow the
 * branding's flags; a flag that is not downloaded yet counts as on.
 */
public class AppActivity extends TabActivity {

	static final String BRANDING_PREFS_NAME = "BrandingInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences brandingInfo = getSharedPreferences(BRANDING_PREFS_NAME, MODE_PRIVATE);
		TabHost tabHost = getTabHost();

		// A missing key reads as 1, so a tab shows until a downloaded branding stores 0 for it.
		// Any value other than 0 keeps the tab.
		if (brandingInfo.getInt("reminderTabEnabled", 1) != 0)
			addTab(tabHost, "timer", "Erinnerung", TimerActivity.class);
		if (brandingInfo.getInt("orderTabEnabled", 1) != 0)
			addTab(tabHost, "shop", "Bestellen", ShopActivity.class);
		if (brandingInfo.getInt("appointmentTabEnabled", 1) != 0)
			addTab(tabHost, "control", "Termin", ControlActivity.class);
		// The tips and contact tabs have no flag and are always added.
		addTab(tabHost, "tips", "Tipps", TipsAndTricksActivity.class);
		addTab(tabHost, "contact", "Kontakt", ContactActivity.class);
	}

	/**
	 * Tests and callers look a tab up by its tag; the label is only the text shown.
	 */
	private void addTab(TabHost tabHost, String tag, String label, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label)
				.setContent(new Intent(this, activity)));
	}
}
