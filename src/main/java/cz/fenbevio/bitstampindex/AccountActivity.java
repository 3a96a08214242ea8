/*
 * Shows a signed-in account on three pages that are inflated once in onCreate and kept in pages.
 * The Runnable mTask runs on a worker thread and fetches the balance, the open orders and the own
 * transactions. It then posts setupValues to the UI thread, which reads both lists back from the
 * SharedPreferences keys the fetches filled. Tapping an open order asks whether to cancel it. On
 * yes, it cancels and reruns mTask on a new thread, and the reload menu item reruns mTask as well.
 * openOrders must keep the adapter's order so that a tapped position maps to its order.
 */
package cz.fenbevio.bitstampindex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account, in three swipeable pages: balance, open orders and own transactions. They are
 * loaded with the API credentials from Settings, and an open order is cancelled by tapping it.
 */
public class AccountActivity extends Activity {
	private SharedPreferences sharedPref;
	/**
	 * Built in onCreate and always run off the UI thread: from a new Thread in onCreate and for
	 * reload, and inside the cancel thread.
	 */
	private Runnable mTask;
	private View[] pages;
	/**
	 * Replaced on each load by setupValues; index i is row i of the open orders list, which the
	 * item click relies on.
	 */
	private ArrayList<BSOpenOrder> openOrders = new ArrayList<BSOpenOrder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Inflated without a parent because the pager adapter adds each view itself; index 0 is
		// the balance, 1 the open orders and 2 the transactions, the order that titles and
		// setupValues use.
		pages = new View[] { getLayoutInflater().inflate(R.layout.account, null),
				getLayoutInflater().inflate(R.layout.factivity_openorders, null),
				getLayoutInflater().inflate(R.layout.factivity_listviewtrnlist, null) };
		final int[] titles = { R.string.title_balance, R.string.title_oorders, R.string.title_trans };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// One load fills all three pages, so all three stay attached.
		pager.setOffscreenPageLimit(2);
		// Hands out the prebuilt views; each page view is its own key, so isViewFromObject
		// compares identity.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.length;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});

		((ListView) pages[1].findViewById(R.id.listview_oo)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes openOrders, the same list the adapter was built from in the
				// last setupValues.
				askCancel(openOrders.get(position));
			}
		});

		// Like MainActivity's fetch: the calls run on a worker thread, the views are set on the
		// UI thread.
		mTask = new Runnable() {
			public void run() {
				final JSONObject balance = BTSUtil.getBitstampBalance(sharedPref);
				String error = BTSUtil.getBitstampOpenOrders(sharedPref);
				String trnError = BTSUtil.getBitstampMyTrns(sharedPref);
				// Only one toast is shown, so an open-orders error wins over a transactions error;
				// setupValues then prefers the balance's own error over both.
				final String firstError = error != null ? error : trnError;
				// Views may only be changed on the UI thread, so the results are handed over here.
				runOnUiThread(new Runnable() {
					public void run() {
						setupValues(balance, firstError);
					}
				});
			}
		};
		new Thread(mTask).start();
	}

	/**
	 * Shows the balance and the lists cached by BTSUtil, and the exchange's error text, the
	 * balance's first.
	 */
	private void setupValues(JSONObject balance, String error) {
		// The exchange's error object replaces any list error; a wrong secret, for example, toasts
		// "Invalid signature".
		if (balance != null && balance.has("error"))
			error = balance.optString("error");
		if (error != null)
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		try {
			// Fields are set in order; a missing field throws and leaves that field and the ones
			// after it unchanged.
			if (balance != null && !balance.has("error")) {
				((TextView) pages[0].findViewById(R.id.btcBalance)).setText("BTC: " + balance.getString("btc_balance"));
				((TextView) pages[0].findViewById(R.id.btcOpen)).setText("reserved: " + balance.getString("btc_reserved") + " BTC");
				((TextView) pages[0].findViewById(R.id.usdBalance)).setText("USD: $" + balance.getString("usd_balance"));
				((TextView) pages[0].findViewById(R.id.usdOpen)).setText("reserved: $" + balance.getString("usd_reserved"));
				((TextView) pages[0].findViewById(R.id.fee)).setText("fee: " + balance.getString("fee") + " %");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Rebuilt from the cache on each load, so a cancelled order disappears once the fetch
		// after the cancel has refreshed "openOrders".
		openOrders = new ArrayList<BSOpenOrder>();
		ArrayList<BSTransaction> transactions = new ArrayList<BSTransaction>();
		try {
			// A parse failure, including nothing stored, leaves the list empty; an element that
			// fails partway keeps the orders read before it.
			JSONArray ja = new JSONArray(sharedPref.getString("openOrders", ""));
			for (int i = 0; i < ja.length(); i++)
				openOrders.add(new BSOpenOrder(ja.getJSONObject(i)));
		} catch (JSONException e) {
			// no list cached
		}
		try {
			JSONArray ja = new JSONArray(sharedPref.getString("myTrns", ""));
			for (int i = 0; i < ja.length(); i++)
				transactions.add(new BSTransaction(ja.getJSONObject(i)));
		} catch (JSONException e) {
			// no list cached
		}
		((ListView) pages[1].findViewById(R.id.listview_oo)).setAdapter(new OpenOrdersArrayAdapter(this, openOrders));
		((ListView) pages[2].findViewById(R.id.listview)).setAdapter(new trnArrayAdapter(this, transactions));
	}

	/**
	 * Confirms first; on yes, the cancel and the reload run in order on one thread, so the reload
	 * sees the cancel's result.
	 */
	private void askCancel(final BSOpenOrder order) {
		new AlertDialog.Builder(this)
			.setMessage(R.string.cancel_order)
			.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Thread(new Runnable() {
						public void run() {
							BTSUtil.CancelOrder(sharedPref, order.id);
							mTask.run();
						}
					}).start();
				}
			})
			.setNegativeButton(R.string.dialog_no, null)
			.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reload reruns the fetch on a new thread; the limit order item opens LimitOrderActivity.
		switch (item.getItemId()) {
		case R.id.action_acc_reload:
			new Thread(mTask).start();
			return true;
		case R.id.mi_limit_order:
			startActivity(new Intent(this, LimitOrderActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
