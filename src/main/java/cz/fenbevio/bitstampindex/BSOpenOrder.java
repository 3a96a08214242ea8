/*
 * Holds one open order copied field by field from its JSON object; a missing or mistyped field
 * throws JSONException, which AccountActivity catches, keeping the orders read so far.
 */
package cz.fenbevio.bitstampindex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the account's open orders, from an element of the "openOrders" array. Type 0 is a buy,
 * 1 a sell.
 */
public class BSOpenOrder {
	public int id;
	public String datetime;
	public int type;
	public String price;
	public String amount;

	public BSOpenOrder(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		datetime = jo.getString("datetime");
		type = jo.getInt("type");
		price = jo.getString("price");
		amount = jo.getString("amount");
	}
}
