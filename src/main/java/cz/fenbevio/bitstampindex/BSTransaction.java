/*
 * Holds one account transaction copied from its JSON object, with the amounts kept as the
 * exchange's text, unparsed; any missing field throws JSONException.
 */
package cz.fenbevio.bitstampindex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the account's own transactions, from an element of the "myTrns" array. Type 2 is a
 * trade.
 */
public class BSTransaction {
	public String datetime;
	public int type;
	public String usd;
	public String btc;
	public String btc_usd;
	public String fee;

	public BSTransaction(JSONObject jo) throws JSONException {
		datetime = jo.getString("datetime");
		type = jo.getInt("type");
		usd = jo.getString("usd");
		btc = jo.getString("btc");
		btc_usd = jo.getString("btc_usd");
		fee = jo.getString("fee");
	}
}
