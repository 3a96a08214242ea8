/*
 * Fetches the ticker and pushes its last price, cut to whole dollars, to every instance of the
 * widget at once. A tap on the price sends the update broadcast again. onReceive catches every
 * update action, system ones included, and calls onUpdate with null ids. onUpdate ignores the ids
 * and updates by provider name.
 */
package cz.fenbevio.bitstampindex;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen widget with the whole-dollar last price. Each update, a tap on the price included,
 * fetches the ticker and shows the latest price.
 */
public class PriceWidget extends AppWidgetProvider {

	/**
	 * A tap sends the update action without widget ids, which AppWidgetProvider would drop, so
	 * every update is handled here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			// The fetch runs inside the broadcast call; a ticker that fails to parse throws
			// JSONException, and the widget keeps its old text.
			JSONObject jo = new JSONObject(BTSUtil.getBitstampTick());
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.price_widget);
			// getInt truncates a decimal price: a last of 99.75 is shown as 99.
			remoteViews.setTextViewText(R.id.widget_price, String.valueOf(jo.getInt("last")));
			
			// The same tap-to-update intent as PriceChecker sets
			Intent clickIntent = new Intent(context, PriceWidget.class);
			clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget
			// instead of creating a new one each update.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_price, pendingIntent);
			
			// Updating by ComponentName reaches every placed widget, which is why appWidgetIds may
			// be null.
			appWidgetManager.updateAppWidget(new ComponentName(context, PriceWidget.class), remoteViews);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
