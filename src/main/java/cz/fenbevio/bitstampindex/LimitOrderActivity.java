/*
 * Screen for placing buy and sell limit orders. On creation it binds the views and prefills both
 * price fields from the cached "last" value. It also shows available BTC and USD from the balance
 * JSON that BTSUtil.getBitstampBalance caches under "acc". Text watchers recompute the running
 * total and fee as the fields change. Each button parses its two fields, asks for confirmation,
 * and on Yes sends the order through BTSUtil, then toasts the server's error message or the new
 * order id. The buy_* and sell_* fields are shared state, written by both click handlers and total
 * calculators and read by the dialogs.
 */
package cz.fenbevio.bitstampindex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitOrderActivity extends Activity {
	private SharedPreferences sharedPref;
	private Context context;
	
	private EditText mBuyAmount;
	private EditText mSellAmount;
	private EditText mBuyPrice;
	private EditText mSellPrice;
	private Button mBuyBtn;
	private Button mSellBtn;
	private TextView mBuyTotal;
	private TextView mSellTotal;
	private TextView mBuyFee;
	private TextView mSellFee;
	private TextView mAvailableUsd;
	private TextView mAvailableBtc;
	
	/**
	 * Last known price from preferences, used only to prefill the two price fields.
	 */
	Double last = 0d;
	/**
	 * Default fee of 0.5 percent. It is replaced by the account's "fee" value, also a percent,
	 * when a cached balance is present.
	 */
	Double fee = 0.5; 
	/**
	 * Parsed inputs and last computed fees; each text change and click overwrites them, so the
	 * dialogs use whatever was parsed most recently.
	 */
	private Double buy_amount;
	private Double buy_price;
	private Double sell_amount;
	private Double sell_price;
	private Double buy_fee;
	private Double sell_fee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindActiveElements looks views up, and views must be bound
		// before setupBtnListeners attaches listeners to them.
		setContentView(R.layout.activity_limit_order);
		context = this;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		setupActionBar();
		
		bindActiveElements();
		setupBtnListeners();
	}
	
	private void bindActiveElements() {
		mBuyAmount = (EditText)findViewById(R.id.buy_amount);
		mBuyPrice = (EditText)findViewById(R.id.buy_price);
		mBuyBtn = (Button)findViewById(R.id.btn_buy);
		mBuyTotal = (TextView)findViewById(R.id.total_buy);
		mBuyFee = (TextView)findViewById(R.id.buy_fee);
		
		mSellAmount = (EditText)findViewById(R.id.sell_amount);
		mSellPrice = (EditText)findViewById(R.id.sell_price);
		mSellBtn = (Button)findViewById(R.id.btn_sell);
		mSellTotal = (TextView)findViewById(R.id.total_sell);
		mSellFee = (TextView)findViewById(R.id.sell_fee);

		mAvailableUsd = (TextView)findViewById(R.id.available_usd);
		mAvailableBtc = (TextView)findViewById(R.id.available_btc);
		
		try {
			// Stored as an int and widened to a double, so with no stored value the price fields
			// show "0.0".
			last = sharedPref.getInt("last", 0) * 1d;
		} catch (NumberFormatException e) {
		    last = 0d;
		}
		
		// These setText calls run before the watchers are attached, so they do not update the
		// total and fee labels.
		mBuyPrice.setText(last+"");
		mSellPrice.setText(last+"");
		
		// The balance labels are filled only when a balance response has been cached; otherwise
		// the layout defaults and the 0.5 fee remain.
		if(sharedPref.getString("acc", "").length() > 0) {
			try {
				JSONObject bitstampAccount = new JSONObject(sharedPref.getString("acc", ""));
				// Available amount is the balance minus the reserved amount of the same currency.
				double btc_available = bitstampAccount.getDouble("btc_balance") - bitstampAccount.getDouble("btc_reserved");
				double usd_available = bitstampAccount.getDouble("usd_balance") - bitstampAccount.getDouble("usd_reserved");
				fee = bitstampAccount.getDouble("fee");
				
				mAvailableBtc.setText("Available BTC: " + btc_available + " BTC");
				// Rounded to cents: 12.3456 becomes 1234.56, rounds to 1235 and shows as 12.35.
				mAvailableUsd.setText("Available USD: $" + Math.round(usd_available*100d) / 100d);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setupBtnListeners() {
		mBuyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Both fields must parse, and an empty or non-numeric field skips the dialog
					// without any message. Concatenating with "" turns the Editable into a String.
					buy_amount = Double.parseDouble(""+mBuyAmount.getText());
					buy_price = Double.parseDouble(""+mBuyPrice.getText());
					doBuy(v);
				} catch(NumberFormatException nfe) {
					// NOP
				}
			}

		});
		mSellBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					sell_amount = Double.parseDouble(""+mSellAmount.getText());
					sell_price = Double.parseDouble(""+mSellPrice.getText());
					doSell(v);
				} catch(NumberFormatException nfe) {
					// NOP
				}
			}			

		});
		
		TextWatcher buyListener = new TextWatcher() {
			
			// calcBuyTotal runs first because it also sets buy_fee, which the next line displays.
			// The same watcher serves both buy fields, so editing either one refreshes the labels.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBuyTotal.setText("$"+calcBuyTotal());
				mBuyFee.setText("fee: $"+String.valueOf(buy_fee));
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		};
		
		mBuyPrice.addTextChangedListener(buyListener);
		mBuyAmount.addTextChangedListener(buyListener);

		TextWatcher sellListener = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSellTotal.setText("$"+calcSellTotal());
				mSellFee.setText("fee: $"+String.valueOf(sell_fee));
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		};
		mSellPrice.addTextChangedListener(sellListener);
		mSellAmount.addTextChangedListener(sellListener);		
		
	}
	
	/**
	 * Returns amount times price rounded to cents, and sets buy_fee as a side effect. Because fee
	 * is a percent, dividing the rounded amount*price*fee by 100 gives dollars. For example,
	 * amount 0.5 at price 600 totals 300.0, and with fee 0.5 the fee is round(150)/100 = 1.5. If
	 * either field fails to parse, both values become 0, giving 0.0 for the total and the fee.
	 */
	private double calcBuyTotal() { 
		try {
			buy_amount = Double.parseDouble(""+mBuyAmount.getText());
			buy_price = Double.parseDouble(""+mBuyPrice.getText());
		} catch(NumberFormatException nfe) {
			buy_amount = 0d;
			buy_price = 0d;
		}
		double buy_total = (Math.round(buy_amount*buy_price*100d)) / 100d;
		buy_fee = (Math.round(buy_amount*buy_price*fee)) / 100d;
		return buy_total;
	}

	/**
	 * Same calculation for the sell side, setting sell_fee instead.
	 */
	private double calcSellTotal() { 
		try {
			sell_amount = Double.parseDouble(""+mSellAmount.getText());
			sell_price = Double.parseDouble(""+mSellPrice.getText());
		} catch(NumberFormatException nfe) {
			sell_amount = 0d;
			sell_price = 0d;
		}
		double sell_total = Math.round(sell_amount*sell_price*100d) / 100d;
		sell_fee = (Math.round(sell_amount*sell_price*fee)) / 100d;
		return sell_total;
	}

	
	/**
	 * The message calls calcSellTotal, which re-parses the fields into sell_amount and sell_price.
	 * The dialog cannot be dismissed except through Yes or No, and Yes sends the order with the
	 * values those fields hold at that moment.
	 */
	protected void doSell(View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
		alertDialogBuilder.setTitle("Sell bitcoins?");
		alertDialogBuilder
			.setMessage("Sell limit order "+sell_amount+" BTC price $"+sell_price+" total $"+calcSellTotal())
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Logger.getAnonymousLogger().warning("Sell limit order "+String.valueOf(sell_amount)+"BTC to $"+String.valueOf(sell_price));
					// Returns the raw body; the empty body of a failed request fails to parse
					// below and shows the parsing toast.
					String res = BTSUtil.SellLimitOrder(sharedPref, sell_amount, sell_price);
					Logger.getAnonymousLogger().warning("result: "+res);
					try {
						JSONObject jres = new JSONObject(res);
						// Errors arrive as an object that maps field names to message arrays. The
						// first message is shown, and the matching field is selected so the user
						// can retype it. A response with neither "error" nor "id" shows nothing,
						// and an "error" that is not an object falls to the parsing toast.
						if(jres.has("error")){ 
							String error = "";
							JSONObject err = jres.getJSONObject("error");
							if(err.has("price")) {
								error = err.getJSONArray("price").getString(0);
								mSellPrice.selectAll();
							} else if(err.has("amount")) {
								error = err.getJSONArray("amount").getString(0);
								mSellAmount.selectAll();
							} else if(err.has("__all__")) {
								error = err.getJSONArray("__all__").getString(0);
							}
							Toast.makeText(context, "Error: "+error, Toast.LENGTH_LONG).show();
						}else if(jres.has("id")) {
							Toast.makeText(context, "Done. [id: "+jres.getInt("id")+"]", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "Error ocured during parsing sell result.", Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Mirror of doSell for the buy side, using buy_amount, buy_price and BTSUtil.BuyLimitOrder.
	 */
	private void doBuy(View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
		alertDialogBuilder.setTitle("Buy bitcoins?");
		alertDialogBuilder
			.setMessage("Buy limit order "+buy_amount+" BTC price $"+buy_price+" total $"+calcBuyTotal())
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Logger.getAnonymousLogger().warning("Buy limit order "+String.valueOf(buy_amount)+"BTC to $"+String.valueOf(buy_price));
					String res = BTSUtil.BuyLimitOrder(sharedPref, buy_amount, buy_price);
					Logger.getAnonymousLogger().warning("result: "+res);
					try {
						JSONObject jres = new JSONObject(res);
						if(jres.has("error")){ 
							String error = "";
							JSONObject err = jres.getJSONObject("error");
							if(err.has("price")) {
								error = err.getJSONArray("price").getString(0);
								mBuyPrice.selectAll();
							} else if(err.has("amount")) {
								error = err.getJSONArray("amount").getString(0);
								mBuyAmount.selectAll();
							} else if(err.has("__all__")) {
								error = err.getJSONArray("__all__").getString(0);
							}
							Toast.makeText(context, "Error: "+error, Toast.LENGTH_LONG).show();
						}else if(jres.has("id")) {
							Toast.makeText(context, "Done. [id: "+jres.getInt("id")+"]", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "Error ocured during parsing buy result.", Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private void setupActionBar() {
		// Shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Navigates to the parent activity declared for this one instead of only finishing it.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics start here is paired with the stop in onStop, covering the activity's
		// visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
