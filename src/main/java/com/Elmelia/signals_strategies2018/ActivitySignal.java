/*
 * Shows one trading signal passed in through the launching intent's string extras: currency pair,
 * action, start and end times, price, take-profit and stop-loss. onCreate reads every extra and
 * fills the views of the signal layout. It picks a pair image and a buy or sell style, and flags a
 * signal whose end time has passed. It also loads a banner ad when the layout has one and points
 * the stats web view at the configured stats page. All work happens once in onCreate, and the only
 * state kept is the web view field.
 */
package com.Elmelia.signals_strategies2018;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActivitySignal extends Activity {
	
	private WebView statsWebView;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView (R.layout.signal);
		
		Intent intent=getIntent();
		
		String currency_1=intent.getStringExtra("currency_1");
		
		String currency_2=intent.getStringExtra("currency_2");

        String action=intent.getStringExtra("action");
        
        String from_time=intent.getStringExtra("from_time");
        
        String to_time=intent.getStringExtra("to_time");
        
        String price=intent.getStringExtra("price");
        
        String take_profit=intent.getStringExtra("take_profit");
        
        String stop_loss=intent.getStringExtra("stop_loss");
        
        // The pair image is looked up by name: both codes are joined and lower-cased, so EUR and
        // USD become the drawable name eurusd. getIdentifier returns 0 when no drawable has that
        // name.
        String pairImg = new StringBuilder().append(currency_1).append(currency_2).toString();
        
        pairImg = pairImg.toLowerCase();
 
		ImageView pair_image = (ImageView) findViewById(R.id.pair_image);

		int resourceId = getResources().getIdentifier(pairImg, "drawable", getPackageName());
		
		pair_image.setImageResource(resourceId);
        
        TextView pair_title=(TextView) findViewById(R.id.pair_title);
        
        //set pair title
        pair_title.setText(currency_1+"/"+currency_2);
        
    	// Times arrive as strings such as 2018-03-05 14:30:00 read as UTC, so the parsed instants
    	// do not depend on the device zone. The display format below then renders them in the
    	// device's default zone.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	format.setTimeZone(TimeZone.getTimeZone("UTC"));
    	
    	Date dateStart = null;
    	Date dateEnd = null;

    	// A parse failure is only logged, and it leaves the failing date, and any date after it,
    	// null.
    	try {
    		dateStart = format.parse(from_time);
    		dateEnd = format.parse(to_time);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	// Short display form with the month as standalone text, the day and 24-hour time, for
    	// example Mar 05 14:30.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("LLL dd HH:mm");
    	
    	String datetimeStart = dateFormat.format(dateStart);
		
    	TextView date_from = (TextView) findViewById(R.id.date_from);
		
		date_from.setText(datetimeStart);
			    	
		// An unparseable end time shows as empty text instead of a date.
		String datetimeEnd = dateEnd == null ? "" : dateFormat.format(dateEnd);
		
    	TextView date_to = (TextView) findViewById(R.id.date_to);

		date_to.setText(datetimeEnd);
		
		// show a warning when the signal has already expired
		if(dateEnd != null && dateEnd.before(new Date())) {
			
			// Expiry is judged against the device clock at the moment the screen is built. The
			// warning view only changes when this branch runs.
			Debug.output("DEBUG VENCIDA");
			
			TextView warning = (TextView) findViewById(R.id.warning);

			warning.setVisibility(View.VISIBLE);
		}
    	
        TextView buy_price=(TextView) findViewById(R.id.buy_price);
    	
        buy_price.setText(price);
    	
        TextView take_profit_text=(TextView) findViewById(R.id.take_profit);
    	
        take_profit_text.setText(take_profit);
    	
        TextView stop_loss_text=(TextView) findViewById(R.id.stop_loss);
    	
        stop_loss_text.setText(stop_loss);
        
        TextView action_text=(TextView) findViewById(R.id.action_text);

        ImageView action_image = (ImageView) findViewById(R.id.action_image);
        
        // Any action other than exactly BUY, compared case-sensitively, gets the sell label, red
        // colour and down arrow. resourceId is reused here for the arrow drawable.
        if(action.equals("BUY")) {
        	
        	action_text.setText(R.string.signal_buy);
        	action_text.setTextColor(Color.parseColor("#00ff00"));
        	
    		resourceId = getResources().getIdentifier("up2", "drawable", getPackageName());
        	
            TextView action_price=(TextView) findViewById(R.id.action_price);
        	
            action_price.setText(R.string.signal_buy_at);
        	
        } else {

        	action_text.setText(R.string.signal_sell);
        	action_text.setTextColor(Color.parseColor("#ff0000"));
        	
        	resourceId = getResources().getIdentifier("down2", "drawable", getPackageName());
        	
        	TextView action_price=(TextView) findViewById(R.id.action_price);
        	
            action_price.setText(R.string.signal_sell_at);
        }
        
        // resourceId now holds the arrow chosen above, not the pair image.
        action_image.setImageResource(resourceId);
        
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
		// The ad view is optional in the layout, so a request is built only when it is present.
		// This request adds no test devices, unlike the ones built in Ads.
		if(mAdView!=null)
		{

		    AdRequest adRequest = new AdRequest.Builder()
		    .build();

		   mAdView.loadAd(adRequest);
		}
		
        //-- STATS ----------
        
	    statsWebView = (WebView) findViewById(R.id.webViewStats);
	    
	    // A plain WebViewClient keeps navigation inside this web view rather than handing links to
	    // another app. JavaScript is enabled before the page loads.
	    statsWebView.setWebViewClient(new WebViewClient());
	    
        WebSettings webSettings = statsWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        statsWebView.loadUrl(Config.STATS_URL);
	}
	
	
}
