/*
 * Exercises the periodic price check. An alarm after a $10 move alerts by toast and vibration,
 * updates the widget and schedules the next alarm. A tap on the widget fetches again, and a $3
 * move stores the new price without an alert.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class PriceAlertTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void alarmAfterALargeMoveAlertsUpdatesTheWidgetAndArmsTheNext() throws Exception {
		exchange.trade(400, 1, 60);
		// Creating the widget runs its first update, which already fetches 400.
		int widget = widgets.createWidget(PriceWidget.class, R.layout.price_widget);
		assertEquals("400", widgetText(widget));
		prefs.edit().putBoolean("notifications_alert_vibrate", true).commit();
		// Starting the main screen schedules the check alarm that is fired below.
		startMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		exchange.trade(410, 1, 0);

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		// The new price with two decimals, then the stored whole-dollar price in brackets.
		assertEquals("New BTC price is $410.00($400)", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("410", widgetText(widget));
		// The next alarm is set more than 3 minutes ahead.
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > new GregorianCalendar().getTimeInMillis() + 3 * 60 * 1000);

		// A tap on the widget fetches the latest price.
		exchange.trade(415, 1, 0);
		widgets.getViewFor(widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("415", widgetText(widget));
	}

	@Test
	public void aMoveNotOverTheAmountGivesNoAlert() {
		prefs.edit().putInt("last", 400).commit();
		exchange.trade(403, 1, 0);

		// Runs the check directly, without an alarm; the 3 from 400 to 403 is not over the alert
		// amount, left unset here.
		new PriceChecker().onReceive(app, new Intent(app, PriceChecker.class));

		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(403, prefs.getInt("last", 0));
	}

	private String widgetText(int widget) {
		return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_price)).getText().toString();
	}
}
