/*
 * Drives the account screen end to end against the replacement exchange, using one account with a
 * filled buy and an open sell. It checks all three pages, a reload, a wrong secret and cancelling
 * the order. Every check waits through waitFor for the worker thread's results to reach the UI.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends AppHost {

	@Before
	public void account() throws Exception {
		// Going by the assertions: 1000 USD, 2 BTC and a 0.5 % fee; the buy of 0.5 at 100 meets
		// the ask and trades, while the sell of 0.3 at 120 stays open.
		exchange.account("key1", "7", "secret1", 1000, 2, 0.5);
		exchange.ask(100, 1);
		exchange.place(0, 0.5, 100);
		exchange.place(1, 0.3, 120);
		prefs.edit().putString("app_key", "key1").putString("client_id", "7").putString("app_secret", "secret1").commit();
	}

	@Test
	public void pagesShowTheBalanceTheOpenOrderAndTheTrade() throws Exception {
		AccountActivity account = openAccount();

		assertEquals("BTC: 2.50000000", text(account, R.id.btcBalance));
		assertEquals("reserved: 0.30000000 BTC", text(account, R.id.btcOpen));
		// 1000 − 0.5 × 100 − 0.25 fee (0.5 % of $50) = 949.75; BTC is 2 + 0.5 = 2.5, of which the
		// open sell reserves 0.3.
		assertEquals("USD: $949.75", text(account, R.id.usdBalance));
		assertEquals("reserved: $0.00", text(account, R.id.usdOpen));
		assertEquals("fee: 0.5000 %", text(account, R.id.fee));
		ListView orders = (ListView) account.findViewById(R.id.listview_oo);
		assertEquals(1, orders.getAdapter().getCount());
		assertEquals("$120.00 0.30000000 BTC", row(orders, R.id.oo_price, R.id.oo_amount));
		ListView transactions = (ListView) account.findViewById(R.id.listview);
		assertEquals(1, transactions.getAdapter().getCount());
		assertEquals("0.50000000 BTC $100.00 $-50.00 $0.25",
				row(transactions, R.id.trnrow_btc, R.id.trnrow_price, R.id.trnrow_usd, R.id.trnrow_fee));

		// A second sell raises the reserve to 0.3 + 0.2 = 0.5 once the reload lands.
		exchange.place(1, 0.2, 130);
		shadowOf(account).clickMenuItem(R.id.action_acc_reload);
		waitFor(() -> orders.getAdapter().getCount() == 2);
		assertEquals("reserved: 0.50000000 BTC", text(account, R.id.btcOpen));
	}

	@Test
	public void aWrongSecretShowsTheExchangesError() throws Exception {
		prefs.edit().putString("app_secret", "wrong").commit();
		openAccount();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid signature", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingAnOrderRemovesItAndFreesItsReserve() throws Exception {
		AccountActivity account = openAccount();
		ListView orders = (ListView) account.findViewById(R.id.listview_oo);

		// Position 0 is the only open order, the sell at 120.
		orders.performItemClick(null, 0, 0);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(account.getString(R.string.cancel_order), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> orders.getAdapter().getCount() == 0);

		assertEquals(0, orders.getAdapter().getCount());
		// The cancel frees the 0.3 BTC the sell reserved.
		assertEquals("reserved: 0.00000000 BTC", text(account, R.id.btcOpen));
	}

	/** The Account screen opened from the main menu, once loaded. */
	private AccountActivity openAccount() throws InterruptedException {
		// Opened from MainActivity's menu so that the intent is the one the app builds; it waits
		// for the transactions adapter, the last one setupValues sets, so that all pages are
		// filled.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_account);
		AccountActivity account = next(main, AccountActivity.class);
		waitFor(() -> ((ListView) account.findViewById(R.id.listview)).getAdapter() != null);
		return account;
	}

	/**
	 * Builds row 0's view fresh from the adapter and joins the given TextViews' text with spaces.
	 */
	private static String row(ListView list, int... ids) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(0, null, list);
		String text = "";
		for (int id : ids)
			text += " " + ((TextView) row.findViewById(id)).getText();
		return text.trim();
	}
}
