/*
 * Talks to the Bitstamp HTTP API. Public market data comes through unsigned GETs, while account
 * data and order actions go through signed form POSTs. Every signed request builds a millisecond
 * nonce and signs it with getSignature, using the credentials stored in SharedPreferences under
 * client_id, app_key and app_secret. It then sends key, signature and nonce alongside any action
 * fields. Both HTTP helpers return the response body as one string with line breaks dropped, so
 * callers parse JSON from it and get an empty string when a call fails. Balance, user transactions
 * and open orders are also cached back into the same SharedPreferences for screens to read later.
 */
package cz.fenbevio.bitstampindex;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTSUtil {
	
	/**
	 * Uppercase digit table indexed by a 4-bit value, so signatures come out as uppercase hex.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/**
	 * The API's base URL is read from the system property "bitstamp.api" on each call, so that
	 * another server, such as a replacement exchange on this machine, can stand in.
	 */
	private static String api(String path) {
		return System.getProperty("bitstamp.api", "https://www.bitstamp.net/api/") + path;
	}
	
	/**
	 * Unsigned call whose query limits the list to the last hour of trades; returns "" on failure
	 * like the other GETs.
	 */
	public static String getBitstampTrns() {
		return getStringFromUrl(api("transactions/?time=hour"));
	}
	
	public static String getBitstampTick() {
		return getStringFromUrl(api("ticker/"));
	}
	
	public static String getBitstampOB() {
		return getStringFromUrl(api("order_book/"));
	}
	
	/**
	 * Opens a new DefaultHttpClient on each call, with a 6 s connect and 10 s read timeout. Only a
	 * 200 status has its body read, and its lines are appended without separators, so a multi-line
	 * body becomes one line. Errors are logged and swallowed, so the result is an empty string, or
	 * whatever was read before a failure partway through the body.
	 */
	private static String getStringFromUrl(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(MainActivity.class.toString(), "Failed to download file" + statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * Adds the three authentication fields shared by every signed call that needs no further
	 * parameters. The nonce is the current time in milliseconds, so calls made in later
	 * milliseconds send larger values.
	 */
	private static String postStringFromUrl(SharedPreferences sharedPref, String url) {
		String nonce = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String signature = getSignature(sharedPref, nonce);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("key", sharedPref.getString("app_key", "")));
		nameValuePairs.add(new BasicNameValuePair("signature", signature));
		nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
		
		return postStringFromUrl(url, nameValuePairs);
	}
	
	/**
	 * Sends the pairs as a form body, with a 4 s connect and 9 s read timeout. Like the GET helper,
	 * it returns an empty string on a non-200 status or on any exception.
	 */
	private static String postStringFromUrl(String url, List<NameValuePair> nameValuePairs) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
		HttpConnectionParams.setSoTimeout(httpParameters, 9000);
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(MainActivity.class.toString(), "Failed to download file" + statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * Returns the balance as a JSONObject, or null when the body is not a JSON object, which
	 * includes the empty string from a failed request. Only a parseable body is cached under
	 * "acc", where LimitOrderActivity reads the balance, reserved and fee fields.
	 */
	public static JSONObject getBitstampBalance(SharedPreferences sharedPref) {
		String acc = postStringFromUrl(sharedPref, api("balance/"));
		JSONObject retVal = null;
		try {
			retVal = new JSONObject(acc);
			SharedPreferences.Editor ed = sharedPref.edit();
			ed.putString("acc", acc);
			ed.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Returns null on success and caches the raw array under "myTrns". If the body is an object
	 * instead, its "error" text is returned (null when it has none) and the cache is set to "". A
	 * body that is neither array nor object leaves the cache as it was and also returns null, so
	 * null alone does not prove success.
	 */
	public static String getBitstampMyTrns(SharedPreferences sharedPref) {
		String myTrns = postStringFromUrl(sharedPref, api("user_transactions/"));
		String retVal = null;
		try {
			// Parsed only to test that the body is a JSON array; the parsed result is discarded.
			new JSONArray(myTrns);
			SharedPreferences.Editor ed = sharedPref.edit();
			ed.putString("myTrns", myTrns);
			ed.commit();
		} catch (JSONException e) {
			// Not an array: the response may be an error object
			try {
				JSONObject jo = new JSONObject(myTrns);
				if(jo.has("error")) retVal = jo.getString("error");
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putString("myTrns", "");
				ed.commit();
			} catch (JSONException e1) {
				e.printStackTrace();
			}
			
		}
		return retVal;
	}
	
	/**
	 * HMAC-SHA256 over nonce, client id and app key joined in that order, keyed with the secret's
	 * UTF-8 bytes, and returned as 64 uppercase hex characters. On any failure it returns "", and
	 * the caller still sends that as the signature.
	 */
	private static String getSignature(SharedPreferences sharedPref, String nonce) {
		String client_id = sharedPref.getString("client_id", "");
		String app_key = sharedPref.getString("app_key", "");
		String app_secret = sharedPref.getString("app_secret", "");
		
		String signature = "";
		String message = nonce + client_id + app_key;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret = new SecretKeySpec(app_secret.getBytes("UTF-8"), mac.getAlgorithm());
			mac.init(secret);
			byte[] digest = mac.doFinal(message.getBytes());
			
			signature = bytesToHex(digest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signature;
	}
	
	/**
	 * Each byte becomes two characters, high nibble first: for -85 (0xAB), v is 171, 171 >>> 4 is
	 * 10 giving 'A', and 171 & 0x0F is 11 giving 'B'.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF maps the signed byte to 0..255, so the shifted index below stays
			// within 0..15.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * Same branching as getBitstampMyTrns, except that for a non-array object the "openOrders"
	 * cache receives the returned error text, which is null when the object has no "error" key.
	 */
	public static String getBitstampOpenOrders(SharedPreferences sharedPref) {
		String openOrders = postStringFromUrl(sharedPref, api("open_orders/"));
		String retVal = null;
		try {
			new JSONArray(openOrders);
			SharedPreferences.Editor ed = sharedPref.edit();
			ed.putString("openOrders", openOrders);
			ed.commit();
		} catch (JSONException e) {
			// Not an array: the response may be an error object
			try {
				JSONObject jo = new JSONObject(openOrders);
				if(jo.has("error")) retVal = jo.getString("error");
				SharedPreferences.Editor ed = sharedPref.edit();
				ed.putString("openOrders", retVal);
				ed.commit();
			} catch (JSONException e1) {
				e.printStackTrace();
			}
			
		}
		
		return retVal;
	}
	
	/**
	 * Signed call carrying the order id as a fourth field; the raw response body is returned
	 * unparsed, or "" on failure.
	 */
	static String CancelOrder(SharedPreferences sharedPref, int orderId) {
		String nonce = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String signature = getSignature(sharedPref, nonce);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("key", sharedPref.getString("app_key", "")));
		nameValuePairs.add(new BasicNameValuePair("signature", signature));
		nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(orderId)));
		
		return postStringFromUrl(api("cancel_order/"), nameValuePairs);
	}
	
	/**
	 * Amount and price go through String.valueOf, so 0.5 and 600 are sent as "0.5" and "600.0".
	 * The caller parses the returned body for "error" or "id".
	 */
	static String BuyLimitOrder(SharedPreferences sharedPref, double amount, double price) {
		String nonce = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String signature = getSignature(sharedPref, nonce);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("key", sharedPref.getString("app_key", "")));
		nameValuePairs.add(new BasicNameValuePair("signature", signature));
		nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
		nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(amount)));
		nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(price)));
		
		return postStringFromUrl(api("buy/"), nameValuePairs);
	}
	
	/**
	 * Mirror of BuyLimitOrder that posts to the sell endpoint.
	 */
	static String SellLimitOrder(SharedPreferences sharedPref, double amount, double price) {
		String nonce = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String signature = getSignature(sharedPref, nonce);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("key", sharedPref.getString("app_key", "")));
		nameValuePairs.add(new BasicNameValuePair("signature", signature));
		nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
		nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(amount)));
		nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(price)));
		
		return postStringFromUrl(api("sell/"), nameValuePairs);
	}
}
