/*
 * Builds one preference screen by stacking three preference XML resources in order; the
 * preferences store their values themselves, so nothing else happens here.
 */
package cz.fenbevio.bitstampindex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * API credentials, ads, price check frequency and alert amount, and the alert's sound and
 * vibration, all kept in the default SharedPreferences that the rest of the app reads.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource on a PreferenceActivity is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_general);
		addPreferencesFromResource(R.xml.pref_data_sync);
		addPreferencesFromResource(R.xml.pref_notification);
	}
}
