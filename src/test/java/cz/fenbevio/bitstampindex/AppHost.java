/*
 * Base for the app's tests. Before each test it starts a fresh Exchange, stores its URL in the
 * bitstamp.api system property and takes the default SharedPreferences; after each test it stops
 * the exchange. The helpers wait on the main looper, start activities from the intents the app
 * sends and read TextViews. A shadow makes updates sent to the whole provider reach each widget.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import exchange.Exchange;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Each test runs the app under Robolectric against its own replacement exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowWidgets.class)
public abstract class AppHost {
	protected Exchange exchange;
	protected SharedPreferences prefs;

	@Before
	public void startExchange() throws IOException {
		exchange = new Exchange();
		// Set before any activity is built, since each test's exchange has its own URL.
		System.setProperty("bitstamp.api", exchange.url());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopExchange() {
		exchange.stop();
	}

	/**
	 * Runs the main looper, as Android's UI thread would, until done holds or 20 s have passed.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s cap. On timeout it returns quietly, and the caller's
		// assertions report the failure. idle() runs what worker threads posted with
		// runOnUiThread, which Robolectric's paused main looper would otherwise hold.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** MainActivity as the launcher starts it, once its fetch is shown. */
	protected ActivityController<MainActivity> startMain() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// lastSync gets text only once the fetch is shown.
		waitFor(() -> text(main.get(), R.id.lastSync).length() > 0);
		return main;
	}

	/** Starts the activity that from asked for last, which must be of the given class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the started-activity queue, so a second call sees the one after it;
		// building with that intent passes its extras on.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's widget host drops an update sent to a whole provider, as the app sends them:
	 * here it reaches each of the provider's widgets, as on a device.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds returns every widget bound to the provider, so each one gets the
			// views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
