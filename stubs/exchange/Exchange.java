// Replacement for the Bitstamp HTTP API, which can't be reached here: a small exchange on
// 127.0.0.1 that holds public trades, an order book and one account, and computes every answer
// from them in the API's JSON shapes. Its caller sets the state.
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exchange {

	private static class Trade {
		long date;
		int tid;
		double price, amount;
	}

	private static class Order {
		int id, type;
		long date;
		double price, amount;
	}

	private final HttpServer server;
	private final List<Trade> trades = new ArrayList<Trade>(); // oldest first
	private final TreeMap<Double, Double> bids = new TreeMap<Double, Double>(Collections.reverseOrder());
	private final TreeMap<Double, Double> asks = new TreeMap<Double, Double>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<JSONObject> userTransactions = new ArrayList<JSONObject>();
	private String key, clientId, secret;
	private double usd, btc, fee;
	private long lastNonce;
	private int nextId = 1;

	public Exchange() throws IOException {
		// Serves plain HTTP on the loopback address at a port the system picks, where Bitstamp is
		// reached over HTTPS; url() reports the chosen port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	/** The base URL for BTSUtil's "bitstamp.api" property. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Records a public trade made secondsAgo seconds ago. */
	public synchronized void trade(double price, double amount, long secondsAgo) {
		Trade t = new Trade();
		t.date = now() - secondsAgo;
		t.tid = nextId++;
		t.price = price;
		t.amount = amount;
		trades.add(t);
		trades.sort(Comparator.comparingLong(trade -> trade.date));
	}

	public synchronized void bid(double price, double amount) {
		bids.merge(price, amount, Double::sum);
	}

	public synchronized void ask(double price, double amount) {
		asks.merge(price, amount, Double::sum);
	}

	/** The one account, with its credentials, balances and fee in percent. */
	public synchronized void account(String key, String clientId, String secret, double usd, double btc, double fee) {
		this.key = key;
		this.clientId = clientId;
		this.secret = secret;
		this.usd = usd;
		this.btc = btc;
		this.fee = fee;
	}

	private synchronized void handle(HttpExchange http) throws IOException {
		String path = http.getRequestURI().getPath().substring("/api/".length());
		Object answer;
		try {
			if (http.getRequestMethod().equals("POST")) {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				String error = authenticate(form);
				answer = error != null ? new JSONObject().put("error", error) : privateCall(path, form);
			} else {
				answer = publicCall(path);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			http.sendResponseHeaders(404, -1);
		} else {
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			http.sendResponseHeaders(200, body.length);
			try (OutputStream out = http.getResponseBody()) {
				out.write(body);
			}
		}
		http.close();
	}

	private Object publicCall(String path) throws JSONException {
		long now = now();
		switch (path) {
		case "ticker/":
			DoubleSummaryStatistics day = trades.stream().filter(t -> t.date > now - 86400).mapToDouble(t -> t.price).summaryStatistics();
			double volume = trades.stream().filter(t -> t.date > now - 86400).mapToDouble(t -> t.amount).sum();
			return new JSONObject().put("last", usd(trades.isEmpty() ? 0 : trades.get(trades.size() - 1).price))
					.put("high", usd(day.getMax())).put("low", usd(day.getMin())).put("volume", btc(volume))
					.put("bid", usd(best(bids))).put("ask", usd(best(asks))).put("timestamp", String.valueOf(now));
		// Query parameters are never read, so this always answers the last hour's trades, newest
		// first; Bitstamp also takes a time of minute or day.
		case "transactions/":
			JSONArray hour = new JSONArray();
			for (int i = trades.size() - 1; i >= 0; i--) {
				Trade t = trades.get(i);
				if (t.date > now - 3600)
					hour.put(new JSONObject().put("date", String.valueOf(t.date)).put("tid", t.tid)
							.put("price", usd(t.price)).put("amount", btc(t.amount)));
			}
			return hour;
		case "order_book/":
			return new JSONObject().put("timestamp", String.valueOf(now)).put("bids", levels(bids)).put("asks", levels(asks));
		}
		return null;
	}

	/** Returns the error text, or null when key, nonce and signature are right. */
	private String authenticate(Map<String, String> form) {
		if (key == null || !key.equals(form.get("key")))
			return "API key not found";
		long nonce;
		try {
			nonce = Long.parseLong(form.get("nonce"));
		} catch (NumberFormatException e) {
			return "Invalid nonce";
		}
		if (nonce <= lastNonce)
			return "Invalid nonce";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal((nonce + clientId + key).getBytes(StandardCharsets.UTF_8));
			if (!String.format("%064X", new BigInteger(1, digest)).equals(form.get("signature")))
				return "Invalid signature";
		} catch (Exception e) {
			return "Invalid signature";
		}
		lastNonce = nonce;
		return null;
	}

	private Object privateCall(String path, Map<String, String> form) throws JSONException {
		switch (path) {
		case "balance/":
			return new JSONObject().put("usd_balance", usd(usd)).put("btc_balance", btc(btc))
					.put("usd_reserved", usd(reserved(0))).put("btc_reserved", btc(reserved(1)))
					.put("usd_available", usd(usd - reserved(0))).put("btc_available", btc(btc - reserved(1)))
					.put("fee", String.format(Locale.US, "%.4f", fee));
		case "open_orders/":
			JSONArray open = new JSONArray();
			for (Order o : orders)
				open.put(json(o));
			return open;
		// Lists every fill of the account, newest first, and only rows of type 2; offset, limit
		// and sort are not read, and deposits and withdrawals never appear, unlike Bitstamp.
		case "user_transactions/":
			JSONArray mine = new JSONArray();
			for (int i = userTransactions.size() - 1; i >= 0; i--)
				mine.put(userTransactions.get(i));
			return mine;
		case "cancel_order/":
			for (Order o : orders) {
				if (String.valueOf(o.id).equals(form.get("id"))) {
					orders.remove(o);
					TreeMap<Double, Double> side = o.type == 0 ? bids : asks;
					side.merge(o.price, -o.amount, Double::sum);
					if (side.get(o.price) < 1e-9)
						side.remove(o.price);
					return true;
				}
			}
			return new JSONObject().put("error", "Order not found");
		case "buy/":
		case "sell/":
			return place(path.equals("buy/") ? 0 : 1, number(form.get("amount")), number(form.get("price")));
		}
		return null;
	}

	/**
	 * Places the account's limit order, type 0 a buy and 1 a sell. What crosses the best opposite
	 * levels fills at once; the rest stays open in the book, its funds reserved. Answers the order
	 * as open_orders lists it, or an error object keyed by field.
	 */
	public synchronized JSONObject place(int type, double amount, double price) throws JSONException {
		if (!(price > 0))
			return fieldError("price", "Enter a positive number.");
		if (!(amount > 0))
			return fieldError("amount", "Enter a positive number.");
		double available = type == 0 ? usd - reserved(0) : btc - reserved(1);
		double needed = type == 0 ? amount * price * (1 + fee / 100) : amount;
		if (needed > available + 1e-9)
			return fieldError("__all__", "You need " + (type == 0 ? "$" + usd(needed) : btc(needed) + " BTC")
					+ " to open that order. You have " + (type == 0 ? "$" + usd(available) : btc(available) + " BTC") + " available.");
		Order o = new Order();
		o.id = nextId++;
		o.type = type;
		o.date = now();
		o.price = price;
		o.amount = amount;
		JSONObject answer = json(o);

		TreeMap<Double, Double> opposite = type == 0 ? asks : bids;
		// Fills come from the book's levels, which belong to no other account: a fill only shrinks
		// a level and records no counterparty, unlike a match on Bitstamp.
		while (o.amount > 1e-9 && !opposite.isEmpty() && (type == 0 ? opposite.firstKey() <= price : opposite.firstKey() >= price)) {
			Map.Entry<Double, Double> level = opposite.pollFirstEntry();
			double filled = Math.min(o.amount, level.getValue());
			if (level.getValue() - filled > 1e-9)
				opposite.put(level.getKey(), level.getValue() - filled);
			o.amount -= filled;
			fill(o, level.getKey(), filled);
		}
		if (o.amount > 1e-9) {
			orders.add(o);
			(type == 0 ? bids : asks).merge(price, o.amount, Double::sum);
		}
		return answer;
	}

	/** Moves the balances, charges the fee and records the user transaction and the public trade. */
	private void fill(Order o, double price, double amount) throws JSONException {
		double value = price * amount;
		double charged = Math.round(value * fee) / 100d;
		int sign = o.type == 0 ? 1 : -1;
		btc += sign * amount;
		usd -= sign * value + charged;
		userTransactions.add(new JSONObject().put("datetime", datetime(now())).put("id", nextId++).put("type", 2)
				.put("usd", usd(-sign * value)).put("btc", btc(sign * amount)).put("btc_usd", usd(price))
				.put("fee", usd(charged)).put("order_id", o.id));
		trade(price, amount, 0);
	}

	/** The funds held by open orders: USD for buys (fee included), BTC for sells. */
	private double reserved(int type) {
		double sum = 0;
		for (Order o : orders)
			if (o.type == type)
				sum += type == 0 ? o.amount * o.price * (1 + fee / 100) : o.amount;
		return sum;
	}

	private JSONObject json(Order o) throws JSONException {
		return new JSONObject().put("id", o.id).put("datetime", datetime(o.date)).put("type", o.type)
				.put("price", usd(o.price)).put("amount", btc(o.amount));
	}

	private static JSONObject fieldError(String field, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put(field, new JSONArray().put(message)));
	}

	private static JSONArray levels(TreeMap<Double, Double> side) {
		JSONArray levels = new JSONArray();
		for (Map.Entry<Double, Double> level : side.entrySet())
			levels.put(new JSONArray().put(usd(level.getKey())).put(btc(level.getValue())));
		return levels;
	}

	private static double best(TreeMap<Double, Double> side) {
		return side.isEmpty() ? 0 : side.firstKey();
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String usd(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String btc(double value) {
		return String.format(Locale.US, "%.8f", value);
	}

	private static String datetime(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	/** Wall-clock seconds; Instant is not moved by a test host's fake clock. */
	private static long now() {
		return Instant.now().getEpochSecond();
	}
}
