/*
 * Shows the live exchange ticker, a recent-trades price chart and an order-book depth chart, and
 * left and right swipes move between the pages of a ViewFlipper. onCreate sets up the views, both
 * plots and an optional banner ad. It then starts a worker thread that downloads three JSON
 * strings through BTSUtil and posts them to the UI thread, where setupValues fills the text fields
 * and redraws both plots. setTickInfo also stores the last price under "last" in the default
 * SharedPreferences and pushes it to the home-screen widget. PriceChecker reads that same key, and
 * scheduleAlarm sets its first run for three seconds after start.
 */
package cz.fenbevio.bitstampindex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gesture listener so that SimpleGestureFilter, which is fed from
 * dispatchTouchEvent, can call onSwipe and onDoubleTap back on this activity.
 */
public class MainActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	TextView mLast=null;
    TextView mHigh=null;
    TextView mLow=null;
    TextView mBid=null;
    TextView mAsk=null;
    TextView mVolume=null;
    TextView mLastSync=null;
    private AdView adView;
    private SimpleGestureFilter detector;
    private XYPlot plot;
    private LineAndPointFormatter series1Format;
    private XYPlot plotOB;
    private LineAndPointFormatter sOBAsk;
    private LineAndPointFormatter sOBBid;
 
    /**
     * These hold the latest raw JSON texts for the ticker, the trade list and the order book. They
     * are written only on the UI thread, right before setupValues parses them.
     */
    private String bitstampTick;
    private String bitstampTrns;
    private String bitstampOB;
	private SharedPreferences sharedPref;
	private Runnable mTask;
	private ViewFlipper vf;
	//Animation 
	private Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//We will read for prefrences if display ADs
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        //Setting strict policy for getting URL content from Main UI Thread
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);
    	
        // Must come before every findViewById call below, including those inside initializePlot
        // and initializeAds, because those calls look up views in this layout.
        setContentView(R.layout.activity_main);
		
		// The activity is passed both as context and as listener. The filter only sees touch
		// events because dispatchTouchEvent forwards them.
		detector = new SimpleGestureFilter(this,this);
        
        vf = (ViewFlipper) findViewById(R.id.viewFlipper1);
        
        slide_in_left  = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left);
        slide_in_right  = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        slide_out_left  = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left);
        slide_out_right  = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
 
        // The plots are set up before the fetch thread starts, because setupValues draws into
        // them. The ad check below reads show_ads with a default of true; when it is false, adView
        // stays null, which onDestroy checks.
        initializePlot();
        
        //init Ads
		if(sharedPref.getBoolean("show_ads", true)) 
			initializeAds();
		
        // These lookups finish before the worker thread is started below, because its UI-thread
        // callback writes into these views.
        mLastSync = (TextView)findViewById(R.id.lastSync);
        mLast = (TextView)findViewById(R.id.last);
        mHigh = (TextView)findViewById(R.id.high);
        mLow = (TextView)findViewById(R.id.low);
        mBid = (TextView)findViewById(R.id.bid);
        mAsk = (TextView)findViewById(R.id.ask);
        mVolume = (TextView)findViewById(R.id.volume);
         
        // Reusable fetch task. It downloads ticker, transactions and order book on a worker thread
        // and hands the results and rendering to the UI thread, because views may only
        // be touched from there. Each start needs a new Thread, since a Thread cannot be started
        // twice.
        mTask = new Runnable(){
        	  public void run() {
        		  	// The three downloads run one after another on this worker thread, so the UI
        		  	// thread is not blocked while waiting on the network.
        		  	final String tick = BTSUtil.getBitstampTick();
        		  	final String trns = BTSUtil.getBitstampTrns();
        		  	final String ob = BTSUtil.getBitstampOB();
      			
        		    Runnable setupVal = new Runnable(){
        		      public void run() {
        		        bitstampTick = tick;
        		        bitstampTrns = trns;
        		        bitstampOB = ob;
        		        setupValues();
        		      }
        		    };
                  // The three fields are written on the UI thread just before setupValues, so it
                  // sees all of them from the same fetch, even when a reload overlaps this one.
                  MainActivity.this.runOnUiThread(setupVal);
        	  }
        	};
        	
        	 // This is the initial load. The reload menu item starts the same task the same way.
        	 Thread thr = new Thread(mTask);
             thr.start();
             
        // Queues the first PriceChecker broadcast, which then reschedules itself on each run.
        scheduleAlarm();
    }
 
    /**
     * Builds a banner ad, appends it to the end of the LinearLayout1 container and starts loading
     * it. Requests from the emulator and the listed devices are marked as test requests.
     */
    private void initializeAds() {
		// Create an ad.
        adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
 
        // Add the ad view to your activity layout.
        LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
        layout.addView(adView);
 
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
        request.addTestDevice("TEST_DEVICE_ID_1");
        request.addTestDevice("TEST_DEVICE_ID_2");
        request.addTestDevice("TEST_DEVICE_ID_3");
 
        // Start loading the ad in the background.
        adView.loadAd(request);	
	}

	/**
	 * Looks up both plots and builds their formatters once. Each later redraw reuses these
	 * formatters with fresh series, and the line and fill styles come from XML resources.
	 */
	private void initializePlot() {
    	
    	plot = (XYPlot) findViewById(R.id.plotTransaction);
        // formatter for the transaction series, configured from XML:
        series1Format = new LineAndPointFormatter();
        series1Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1);

        // Only every second range tick gets a label, and domain labels are turned to -45 degrees
        // so the time labels have room.
        plot.setTicksPerRangeLabel(2);
        plot.getGraphWidget().setDomainLabelOrientation(-45);
        
        plotOB = (XYPlot) findViewById(R.id.plotOrderBook);
        sOBBid = new LineAndPointFormatter();
        sOBBid.configure(getApplicationContext(), R.xml.bids_formatter);
        // An alpha of 100 out of 255 makes the fill partly transparent, so the bid and ask areas
        // stay visible where they meet.
        sOBBid.getFillPaint().setAlpha(100);
        
        sOBAsk = new LineAndPointFormatter();
        sOBAsk.configure(getApplicationContext(), R.xml.asks_formatter);
        sOBAsk.getFillPaint().setAlpha(100);
        
        plotOB.setTicksPerRangeLabel(2);
        plotOB.getGraphWidget().setDomainLabelOrientation(-45);
        
	}
    
    @Override
    public void onDestroy() {
      // Destroy the AdView.
      if (adView != null) {
        adView.destroy();
      }
      super.onDestroy();
    }

	/**
	 * Parses and shows the cached strings in this order: ticker, sync time, trades chart, depth
	 * chart. One try block covers every step, so a ticker parse error also skips the sync time and
	 * both charts, and the exception is only printed.
	 */
	private void setupValues() {
		try {
			//Setting Tick data
	        setTickInfo();
	        // The sync time is set only after the ticker parsed without error, so it shows the
	        // local time of the last successful display.
	        mLastSync.setText(new Date().toLocaleString());
	        
	        //Tranasction History Graph
	        setTransactionGraph();
	        
	        //Order book graph
	        setOBGraph();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

    /**
     * Expects bitstampTrns to be a JSON array of objects with numeric price, date (Unix seconds)
     * and amount fields, and plots price against date. For example, two trades of amounts 0.5 and
     * 1.5 give the title "volume 2.0 BTC/2trn". An empty array gives an empty series and a total
     * of 0.0.
     */
    private void setTransactionGraph() throws JSONException{
    	
        //create JSONArray from bitstampTrns
        JSONArray joTrns = new JSONArray(bitstampTrns);
 
        //clear previous plot data
        plot.clear();
        
        //add a new series
        LinkedList<Number> prices = new LinkedList<Number>();
        LinkedList<Number> dates = new LinkedList<Number>();
        double sum_volume = 0;
        
        for(int i =0; i < joTrns.length(); i++){
        	JSONObject trn = joTrns.getJSONObject(i);
        	prices.add(trn.getDouble("price"));
        	dates.add(trn.getDouble("date"));
        	sum_volume += trn.getDouble("amount");
        }

        // x is the trade time in Unix seconds and y is the price. The title carries the volume
        // total and the trade count.
        XYSeries series1 = new SimpleXYSeries(
        						dates, prices, "volume " + sum_volume + " BTC/" +  joTrns.length() + "trn");

        plot.addSeries(series1, series1Format);
        // The domain step is a value increment in the same unit as x, which is seconds. For
        // example, 100 trades put a tick every 100 seconds.
        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, dates.size());
        
        // Turns x values given in Unix seconds into HH:mm labels in the device's default time
        // zone. Parsing is not supported, so parseObject returns null.
        Format domainValueFormat = new Format() {
			private static final long serialVersionUID = 1L;
			private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
			
			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				// Date expects milliseconds, so the seconds are multiplied by 1000. For example,
				// 3600 becomes 3600000 ms, which is 01:00 in UTC.
				long timestamp = ((Number) obj).longValue() * 1000;
				Date date = new Date(timestamp);
				return dateFormat.format(date, toAppendTo, pos);     //$NON-NLS-1$
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
        };

        plot.setDomainValueFormat(domainValueFormat);
        
        plot.redraw();
    }

    /**
     * Builds a cumulative depth chart in which x is the price and y is the running total amount up
     * to that level. It expects "bids" and "asks" arrays of [price, amount] pairs, each read in
     * the given order. A level is kept only while its price, read as an int, is within 30 of the
     * first level's price and the total so far is below 4000.
     */
    private void setOBGraph() throws JSONException{
        //create JSONObject from bitstampOB
        JSONObject joOB = new JSONObject(bitstampOB);
        JSONArray joOBBid = joOB.getJSONArray("bids");
        JSONArray joOBAsks = joOB.getJSONArray("asks");
 
        plotOB.clear();
        LinkedList<Number> bidVolumes = new LinkedList<Number>();
        LinkedList<Number> bidPrices = new LinkedList<Number>();
        int i;
        double sum_volume = 0;
        int first_price = 0;
        for(i =0; i < joOBBid.length(); i++){
        	JSONArray level = joOBBid.getJSONArray(i);
        	if(i==0) 
        		first_price =  level.getInt(0);
        	
        	// Example: with a first price of 600, a level at 629 passes and one at 630 fails. The
        	// 4000 check happens before adding, so the last kept level can push the total above
        	// 4000; the loop does not break and only skips the later levels.
        	if(Math.abs(first_price -level.getInt(0)) < 30 && sum_volume < 4000) {
        		bidPrices.add(level.getDouble(0));
        		sum_volume += level.getDouble(1);
        		// Storing the running total instead of each level's amount is what makes the curve
        		// cumulative. For example, amounts 2 and 3 give the points 2 and then 5.
        		bidVolumes.add(sum_volume);
        	}
        }
        
        XYSeries bids = new SimpleXYSeries(bidPrices, bidVolumes, "bids");

        plotOB.addSeries(bids, sOBBid);
        
		LinkedList<Number> askVolumes = new LinkedList<Number>();
		LinkedList<Number> askPrices= new LinkedList<Number>();
		// Both accumulators are reset, so the asks start from zero and are compared against their
		// own first level.
		sum_volume = 0;
		first_price = 0;
        for(i =0; i < joOBAsks.length(); i++){
        	JSONArray level = joOBAsks.getJSONArray(i);
        	if(i==0) 
        		first_price =  level.getInt(0);
        	
        	if(Math.abs(first_price -level.getInt(0)) < 30 && sum_volume < 4000) {
        		askPrices.add(level.getDouble(0));
        		sum_volume += level.getDouble(1);
        		askVolumes.add(sum_volume);
        	}
        }
        
        XYSeries asks = new SimpleXYSeries(askPrices, askVolumes, "asks");
        plotOB.addSeries(asks, sOBAsk);
        
        plotOB.redraw();
    }
    
    /**
     * Parses the ticker object, stores "last" as an int for PriceChecker's change check, and fills
     * the six text views. It then writes the last price into the widget's price text for every
     * PriceWidget instance through its ComponentName.
     */
    private void setTickInfo() throws JSONException {
        JSONObject jo = new JSONObject(bitstampTick);    
        
        //Save last rate for price alert 
 		SharedPreferences.Editor editor = sharedPref.edit();
 		editor.putInt("last", jo.getInt("last"));
 		// commit writes synchronously. The stored value becomes the baseline that PriceChecker
 		// compares against on its next run.
 		editor.commit();
 		
        mLast.setText("Last: $" + jo.getString("last"));
        mHigh.setText("High: $" + jo.getString("high"));
        mLow.setText("Low: $" + jo.getString("low"));
        mBid.setText("Bid: $" + jo.getString("bid"));
        mAsk.setText("Ask: $" + jo.getString("ask"));
        // getInt shows the 24-hour volume as a whole number.
        mVolume.setText("Volume 24h: " + jo.getInt("volume") + " BTC");
        
        //Updating widget
		AppWidgetManager widgetM = AppWidgetManager.getInstance(this);
	    ComponentName thisWidget = new ComponentName(this, PriceWidget.class);
	      
		RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.price_widget);
		remoteViews.setTextViewText(R.id.widget_price, String.valueOf(jo.getInt("last") ));
		widgetM.updateAppWidget(thisWidget, remoteViews);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		
		switch (item.getItemId()) {
			case R.id.action_settings:
			    Intent settingsIntent = new Intent(this, SettingsActivity.class);
			    startActivity(settingsIntent);
			    break;
			// Starts a new Thread on the same Runnable. If reloads overlap, each one posts its own
			// results, and the later post is what stays on screen.
			case R.id.action_reload:
				Thread thr = new Thread(mTask);
				thr.start();
				break;
			case R.id.action_about:
			    Intent intent = new Intent(this, AboutActivity.class);
			    startActivity(intent);
				break;
			case R.id.action_account:
			    Intent accountIntent = new Intent(this, AccountActivity.class);
			    startActivity(accountIntent);					
				break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	
	}
    
	/**
	 * Only the six ticker texts go into the bundle. Their keys must match the ones read in
	 * onRestoreInstanceState.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // Save UI state changes to the savedInstanceState
	    savedInstanceState.putString("Last", mLast.getText().toString());
	    savedInstanceState.putString("Low", mLow.getText().toString());
	    savedInstanceState.putString("Ask", mAsk.getText().toString());
	    savedInstanceState.putString("Bid", mBid.getText().toString());
	    savedInstanceState.putString("High", mHigh.getText().toString());
	    savedInstanceState.putString("Volume", mVolume.getText().toString());
	}
	
	/**
	 * This runs after onCreate, so the restored texts stay on screen until the fetch started there
	 * posts fresh values.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Restore UI state from the savedInstanceState.
	    mLast.setText(savedInstanceState.getString("Last"));
	    mLow.setText(savedInstanceState.getString("Low"));
	    mHigh.setText(savedInstanceState.getString("High"));
	    mAsk.setText(savedInstanceState.getString("Ask"));
	    mBid.setText(savedInstanceState.getString("Bid"));
	    mVolume.setText(savedInstanceState.getString("Volume"));
	}


    /**
     * Cancels a pending PriceChecker broadcast with request code 0, then sets a one-shot wake-up
     * alarm three seconds from now with request code 1. PriceChecker uses the same code and
     * intent, so FLAG_UPDATE_CURRENT reuses that PendingIntent, and setting it again replaces an
     * alarm that is already pending.
     */
    public void scheduleAlarm() {
    	Intent intentAlarm = new Intent(this, PriceChecker.class);

	    AlarmManager alarmManager =(AlarmManager)getSystemService(ALARM_SERVICE);
	    
	    //Set up alarm manager to run in near future
	    PendingIntent operation = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
	    alarmManager.cancel(operation);
	    // The time is the current wall-clock time plus 3000 ms. RTC_WAKEUP wakes the device if it
	    // is asleep when the alarm fires.
	    Long time = new GregorianCalendar().getTimeInMillis()+3000;
	    operation = PendingIntent.getBroadcast(this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
	    alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
	}


    /**
     * Every touch goes to the gesture filter first and then through normal dispatch, so child
     * views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // Call onTouchEvent of SimpleGestureFilter class
    	detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me); 
    }

	@Override
	public void onSwipe(int direction) {
		// direction codes as reported by SimpleGestureFilter
		switch (direction) {
        // A left swipe moves forward: the current page leaves to the left and the next page enters
        // from the right.
        case SimpleGestureFilter.SWIPE_LEFT:
            vf.clearAnimation();
            vf.setOutAnimation(slide_out_left);
            vf.setInAnimation(slide_in_right);
            vf.showNext();
            break;
        // A right swipe moves back, with the animations mirrored: the previous page enters from
        // the left.
        case SimpleGestureFilter.SWIPE_RIGHT:
            vf.clearAnimation();
            vf.setInAnimation(slide_in_left);
            vf.setOutAnimation(slide_out_right);
            vf.showPrevious();
            break;
        default:
            break;
		}
	}


	/**
	 * Double taps are ignored.
	 */
	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop, so the analytics session follows the visible
	    // lifetime of the activity.
	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
}
