/*
 * main runs the start test through JUnit so that AppHost's setup and teardown start and stop the
 * exchange. It prints any failure traces and exits with 0 only on success.
 */
package cz.fenbevio.bitstampindex;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app here: MainActivity under Robolectric, its Android host on this machine, against
 * the replacement exchange on 127.0.0.1 with a small sample market. Prints what the main screen
 * shows once its fetch is done. Run with: mvn -q test-compile exec:exec
 */
public class Start extends AppHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// A day of trades, third argument in seconds ago, with three bids below and three asks
		// above the last price, so that both graphs have points.
		exchange.trade(405.00, 5.2, 20000);
		exchange.trade(411.50, 0.6, 3000);
		exchange.trade(412.10, 1.25, 2000);
		exchange.trade(410.80, 0.4, 1200);
		exchange.trade(412.35, 2.0, 600);
		exchange.trade(412.00, 0.75, 60);
		exchange.bid(411.90, 1.5);
		exchange.bid(411.50, 3.0);
		exchange.bid(410.00, 4.2);
		exchange.ask(412.20, 0.8);
		exchange.ask(412.80, 2.5);
		exchange.ask(414.00, 6.0);

		MainActivity activity = startMain().get();
		System.out.println("Main screen, synced " + text(activity, R.id.lastSync));
		for (int id : new int[] { R.id.last, R.id.high, R.id.low, R.id.bid, R.id.ask, R.id.volume })
			System.out.println("  " + text(activity, id));
		// Lists each plot's series by title and point count.
		for (int id : new int[] { R.id.plotTransaction, R.id.plotOrderBook })
			for (XYSeries series : ((XYPlot) activity.findViewById(id)).getSeriesSet())
				System.out.println("  graph: " + series.getTitle() + ", " + series.size() + " points");
	}
}
