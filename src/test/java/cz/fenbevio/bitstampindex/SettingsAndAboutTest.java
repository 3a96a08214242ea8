/*
 * Opens Settings and About from the main menu. Every preference key the app reads must be on the
 * settings screen, and the stored defaults must match what the code expects. Credentials typed
 * into the preferences must be the ones the balance call uses.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAndAboutTest extends AppHost {

	@Test
	@SuppressWarnings("deprecation")
	public void settingsFromTheMenuHoldEveryKeyWithTheCodesDefaultsAndSetValuesAreRead() throws Exception {
		exchange.account("key1", "7", "secret1", 100, 1, 0.5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = next(main, SettingsActivity.class);

		for (String key : new String[] { "app_key", "client_id", "app_secret", "show_ads", "sync_frequency", "sync_amount",
				"notifications_alert", "notifications_new_message_ringtone", "notifications_price_down", "notifications_alert_vibrate" })
			assertNotNull(key, settings.findPreference(key));
		// The defaults are already stored, although nothing has been edited.
		assertEquals("4", prefs.getString("sync_frequency", null));
		assertEquals("3", prefs.getString("sync_amount", null));
		assertTrue(prefs.getBoolean("notifications_alert", false));
		assertTrue(prefs.getBoolean("show_ads", false));
		assertFalse(prefs.getBoolean("notifications_alert_vibrate", true));

		((EditTextPreference) settings.findPreference("app_key")).setText("key1");
		((EditTextPreference) settings.findPreference("client_id")).setText("7");
		((EditTextPreference) settings.findPreference("app_secret")).setText("secret1");
		assertEquals("100.00", BTSUtil.getBitstampBalance(prefs).getString("usd_balance"));
	}

	@Test
	public void aboutFromTheMenuShowsItsText() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		AboutActivity about = next(main, AboutActivity.class);

		// The About layout has the text as the first child of the content view.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_txt), text.getText().toString());
	}
}
