/*
 * Checks the limit order screen: the prefilled last price and available funds, and live totals and
 * fees as prices and amounts are typed. It also covers confirming a buy or sell in the dialog, the
 * exchange's errors and the up navigation back to the account. By the assertions, the account has
 * 1000 USD, 2 BTC and a 0.25 % fee, with one trade at $100.
 */
package cz.fenbevio.bitstampindex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LimitOrderActivityTest extends AppHost {

	@Before
	public void account() {
		exchange.account("key1", "7", "secret1", 1000, 2, 0.25);
		exchange.trade(100, 1, 60);
		prefs.edit().putString("app_key", "key1").putString("client_id", "7").putString("app_secret", "secret1").commit();
	}

	@Test
	public void aBuyConfirmedInTheDialogIsPlacedAndItsIdShown() throws Exception {
		MainActivity main = startMain().get();
		shadowOf(main).clickMenuItem(R.id.action_account);
		AccountActivity account = next(main, AccountActivity.class);
		waitFor(() -> ((ListView) account.findViewById(R.id.listview)).getAdapter() != null);
		shadowOf(account).clickMenuItem(R.id.mi_limit_order);
		LimitOrderActivity order = next(account, LimitOrderActivity.class);

		// Prefilled with the last trade price and with the USD balance that the account screen's
		// load cached.
		assertEquals("100.0", text(order, R.id.buy_price));
		assertEquals("Available USD: $1000.0", text(order, R.id.available_usd));
		type(order, R.id.buy_price, "90");
		type(order, R.id.buy_amount, "2");
		// 90 × 2 = 180; the fee is 0.25 % of 180 = 0.45.
		assertEquals("$180.0", text(order, R.id.total_buy));
		assertEquals("fee: $0.45", text(order, R.id.buy_fee));
		order.findViewById(R.id.btn_buy).performClick();
		confirm();

		// Refreshes the openOrders cache so that the placed order can be read back; its id must
		// match the one in the toast.
		BTSUtil.getBitstampOpenOrders(prefs);
		JSONObject placed = new JSONArray(prefs.getString("openOrders", "")).getJSONObject(0);
		assertEquals("90.00 2.00000000", placed.getString("price") + " " + placed.getString("amount"));
		assertEquals("Done. [id: " + placed.getInt("id") + "]", ShadowToast.getTextOfLatestToast());

		shadowOf(order).clickMenuItem(android.R.id.home);
		assertEquals(AccountActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSellOverTheAvailableBitcoinsShowsTheExchangesErrorAndSelectsTheAmount() {
		// Caches the balance first so that the screen knows 2 BTC are available; the exchange
		// still rejects the sell of 5.
		BTSUtil.getBitstampBalance(prefs);
		LimitOrderActivity order = Robolectric.buildActivity(LimitOrderActivity.class).setup().get();
		type(order, R.id.sell_price, "100");
		type(order, R.id.sell_amount, "5");
		order.findViewById(R.id.btn_sell).performClick();
		confirm();

		assertEquals("Error: You need 5.00000000 BTC to open that order. You have 2.00000000 BTC available.",
				ShadowToast.getTextOfLatestToast());
		// A zero amount is refused with its own message, and the whole "0" (selection 0 to 1) is
		// selected for retyping.
		type(order, R.id.sell_amount, "0");
		order.findViewById(R.id.btn_sell).performClick();
		confirm();
		assertEquals("Error: Enter a positive number.", ShadowToast.getTextOfLatestToast());
		EditText amount = (EditText) order.findViewById(R.id.sell_amount);
		assertEquals("0 1", amount.getSelectionStart() + " " + amount.getSelectionEnd());
	}

	@Test
	public void theFeeIsAPercentWithAndWithoutACachedAccount() {
		LimitOrderActivity order = Robolectric.buildActivity(LimitOrderActivity.class).setup().get();
		type(order, R.id.sell_price, "100");
		type(order, R.id.sell_amount, "2");
		assertEquals("$200.0", text(order, R.id.total_sell));
		assertEquals("fee: $1.0", text(order, R.id.sell_fee));

		BTSUtil.getBitstampBalance(prefs);
		order = Robolectric.buildActivity(LimitOrderActivity.class).setup().get();
		type(order, R.id.sell_price, "100");
		type(order, R.id.sell_amount, "2");
		assertEquals("fee: $0.5", text(order, R.id.sell_fee));
		assertEquals("Available BTC: 2.0 BTC", text(order, R.id.available_btc));
	}

	/**
	 * Presses yes on the latest dialog and runs the main looper so that the resulting toast is
	 * shown.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(LimitOrderActivity order, int id, String text) {
		((EditText) order.findViewById(id)).setText(text);
	}
}
