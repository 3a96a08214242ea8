/*
 * Checks the main screen against a seeded market. It covers the ticker texts and the whole-dollar
 * last price stored in prefs and shown on a widget. It also checks the graphs of the last hour's
 * trades and of the order book depth, reload and rotation, and flings between pages.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class MainActivityTest extends AppHost {

	@Test
	public void showsTheTickerStoresLastUpdatesTheWidgetAndGraphsTradesAndDepth() throws Exception {
		// Going by the assertions, the third argument is how many seconds ago: the trade from 7200
		// s back counts for the 24h high, low and volume but not for the hour graph.
		exchange.trade(90.00, 5, 7200);
		exchange.trade(100.50, 0.5, 1800);
		exchange.trade(101.25, 0.25, 1200);
		exchange.bid(101.00, 0.5);
		exchange.bid(100.50, 0.5);
		exchange.bid(60.00, 1);
		exchange.ask(101.50, 0.5);
		exchange.ask(102.00, 0.25);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// The widget exists before the last trade, so the "99" below shows the main screen's
		// update.
		int widget = widgets.createWidget(PriceWidget.class, R.layout.price_widget);
		exchange.trade(99.75, 0.75, 600);

		MainActivity main = startMain().get();

		assertEquals("Last: $99.75", text(main, R.id.last));
		assertEquals("High: $101.25", text(main, R.id.high));
		assertEquals("Low: $90.00", text(main, R.id.low));
		assertEquals("Bid: $101.00", text(main, R.id.bid));
		assertEquals("Ask: $101.50", text(main, R.id.ask));
		// 5 + 0.5 + 0.25 + 0.75 = 6.5 BTC, shown in whole BTC as 6.
		assertEquals("Volume 24h: 6 BTC", text(main, R.id.volume));
		// The last price, 99.75, is stored as whole dollars: 99.
		assertEquals(99, prefs.getInt("last", 0));
		assertEquals("99", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_price)).getText().toString());

		// The last hour's trades, newest first; their fractional amounts add up.
		XYSeries trades = series(main, R.id.plotTransaction, "volume");
		// 0.75 + 0.25 + 0.5 = 1.5 BTC over the 3 trades within the hour.
		assertEquals("volume 1.5 BTC/3trn", trades.getTitle());
		assertEquals("99.75 101.25 100.5", ys(trades));
		assertTrue(trades.getX(0).longValue() > trades.getX(1).longValue());
		// Cumulative depth near the best prices; the bid 40 below the best is left out.
		XYSeries bids = series(main, R.id.plotOrderBook, "bids");
		assertEquals("101.0 100.5", xs(bids));
		assertEquals("0.5 1.0", ys(bids));
		XYSeries asks = series(main, R.id.plotOrderBook, "asks");
		assertEquals("101.5 102.0", xs(asks));
		assertEquals("0.5 0.75", ys(asks));
	}

	@Test
	public void reloadFetchesAgainAndRotationKeepsTheTexts() throws Exception {
		exchange.trade(100, 1, 60);
		exchange.bid(99, 1);
		exchange.ask(101, 1);
		ActivityController<MainActivity> main = startMain();
		// This trade comes after the first fetch, so it can only be seen through reload.
		exchange.trade(105, 1, 0);

		shadowOf(main.get()).clickMenuItem(R.id.action_reload);
		waitFor(() -> text(main.get(), R.id.last).equals("Last: $105.00"));
		assertEquals("Last: $105.00", text(main.get(), R.id.last));

		// recreate() rebuilds the activity, and the texts must be there at once, without waiting
		// for a new fetch.
		main.recreate();
		assertEquals("Last: $105.00", text(main.get(), R.id.last));
		assertEquals("High: $105.00", text(main.get(), R.id.high));
		assertEquals("Low: $100.00", text(main.get(), R.id.low));
		assertEquals("Volume 24h: 2 BTC", text(main.get(), R.id.volume));
	}

	@Test
	public void flingsMoveBetweenThePagesAndATapDoesNot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) main.findViewById(R.id.viewFlipper1);

		// dx −350 swipes left to page 1, dx +350 swipes back to page 0, and dx 0 is no swipe.
		gesture(main, 1000, 400, 50);
		assertEquals(1, pages.getDisplayedChild());
		gesture(main, 2000, 50, 400);
		assertEquals(0, pages.getDisplayedChild());
		gesture(main, 3000, 200, 200);
		assertEquals(0, pages.getDisplayedChild());
	}

	/** A horizontal touch from x to toX, over 60 ms from the given time. */
	private static void gesture(Activity activity, long time, float x, float toX) {
		// All four events share y 300, so dy is always 0 and only dx decides.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, toX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/**
	 * Matches by title prefix because titles carry figures after the name, such as "volume 1.5
	 * BTC/3trn".
	 */
	private static XYSeries series(Activity activity, int plot, String title) {
		for (XYSeries series : ((XYPlot) activity.findViewById(plot)).getSeriesSet())
			if (series.getTitle().startsWith(title))
				return series;
		throw new AssertionError("no series " + title);
	}

	/**
	 * Joins the points with spaces, such as "101.0 100.5", for one-line comparisons.
	 */
	private static String xs(XYSeries series) {
		String xs = "";
		for (int i = 0; i < series.size(); i++)
			xs += " " + series.getX(i);
		return xs.trim();
	}

	private static String ys(XYSeries series) {
		String ys = "";
		for (int i = 0; i < series.size(); i++)
			ys += " " + series.getY(i);
		return ys.trim();
	}
}
