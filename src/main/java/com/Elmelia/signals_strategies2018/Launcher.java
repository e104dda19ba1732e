/*
 * Shows a list of trading signals fetched as XML from the configured server and refreshed every
 * five minutes, and opens a detail screen for a tapped row, sometimes after an interstitial ad.
 * onCreate checks connectivity first. When online it starts GetList, the stats web view, the
 * periodic worker, push registration through the inner GCM class, and the banner and interstitial
 * ads, and it resets the notification badge and counter; when offline it only shows a dialog that
 * closes the activity. GetList parses each signal element into a string map in the background and
 * swaps the rows into signalList when it completes, and the adapter and showSignal both read that
 * list. The "myprefs" preference file holds the first-run, reviewed and GCM registration state
 * together.
 */
package com.Elmelia.signals_strategies2018;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Launcher extends Activity {

	
	ListView list;
    LazyAdapterCategory adapter;
    /**
     * Index of the last tapped row, kept in a field because the interstitial listener's onAdClosed
     * opens that row later, after the click handler has returned.
     */
    private int globalPosition = 1;
    /**
     * Shared by GetList.onPostExecute, which replaces its contents; by the adapter built in
     * setListAdapter; and by showSignal, which reads one row by index.
     */
    public ArrayList<HashMap<String, String>> signalList =  new ArrayList<HashMap<String, String>>();

	private ProgressDialog progressDialog;
	private WebView statsWebView;
	private CheckBox checkBox;
	
	/**
	 * Assigned in onCreate only when online; GetList reads it, so a GetList run relies on onCreate
	 * having set it first.
	 */
	private String URL = null;
    /**
     * Holds the last response body; it is written from GetList's background thread.
     */
    private String xml = null;

    private InterstitialAd interstitialAd;
    /**
     * Stays null when the device was offline at start, which is why onDestroy checks it before
     * shutting it down.
     */
    public ScheduledExecutorService scheduledThreadPool;

    
	/**
	 * These are tag names in the signals XML, and the same strings serve as keys in each row map,
	 * so showSignal and the adapter look values up by these names.
	 */
	static final String KEY_SIGNALS = "signals";
	static final String KEY_SIGNAL = "signal";
	static final String KEY_ORDER_NUMBER = "order_number";
	static final String KEY_SYMBOL = "symbol";
	static final String KEY_ORDER_TYPE = "action";
	static final String KEY_PRICE = "price";

	static final String KEY_TO_TIME = "time_closed";
	static final String KEY_FROM_TIME = "time_open";
	static final String KEY_STATUS = "status";
	static final String KEY_RESULT = "result";	
	static final String KEY_TAKE_PROFIT = "takeprofit";
	static final String KEY_STOP_LOSS = "stoploss";
	static final String KEY_CURRENCY_1 = "currency_1";
	static final String KEY_CURRENCY_2 = "currency_2";
	
	
	static final String KEY_EVENT_TYPE = "event_type";	

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// This result decides the whole setup: with no connected active network, none of the
		// loading, ads or registration below runs.
		Boolean connected = isNetworkAvailable();
		
		// Screen width, height and density are only printed to standard output.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float density  = displayMetrics.densityDpi;
		int height = displayMetrics.heightPixels;
		int width  = displayMetrics.widthPixels;
		System.out.println("DEBUG SCREEN: " + width + "x" + height + " density: " + density);
		if(connected){
			// GetList starts at once and shows its progress dialog until the first list arrives.
			URL = Config.BASE_URL + "/xml/signals.xml";
			Debug.output("debug url: " + URL);
			
			GetList getList = new GetList();
			getList.execute();
			
			
			statsWebView = (WebView)findViewById(R.id.webViewStats);
			// A plain WebViewClient keeps followed links inside this view instead of handing them
			// to a browser; JavaScript is enabled for the stats page.
			statsWebView.setWebViewClient(new WebViewClient());
			statsWebView.getSettings().setJavaScriptEnabled(true);		
			statsWebView.loadUrl(Config.STATS_URL);			
			
			AppEventsLogger.activateApp(this, Config.FACEBOOK_APP_ID);
			
			//every 5 minutes load signals
			scheduledThreadPool = Executors.newScheduledThreadPool(1);
			WorkerThread worker = new WorkerThread("do heavy processing");
		    // The initial delay and the period are both 5*60 = 300 seconds, so the first refresh
		    // comes five minutes after start and then every five minutes; the pool has one thread,
		    // so the worker's runs never overlap on it.
		    scheduledThreadPool.scheduleAtFixedRate(worker, 5*60, 5*60, TimeUnit.SECONDS);

			
			//Push Notifications
			new GCM();
			
			
			//Mark the first run as done
		    if (isFirstRun()) {
				// isFirstRun defaults to true, so writing false here makes every later start skip
				// this block.
				SharedPreferences app_preferences = this.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putBoolean("firstrun", false);
				editor.commit();
		    }
			
		    
			//Reset notification count
			AppEventsLogger.activateApp(this, Config.FACEBOOK_APP_ID);
			// Each online start zeroes both the launcher badge and "notification_count". That
			// counter lives in the default preferences, not in "myprefs".
			Badge.setBadge(getApplicationContext(), 0);		
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			SharedPreferences.Editor editor = prefs.edit(); 
			editor.putInt("notification_count", 0);
			editor.commit();
			
		   
		    // The banner ad loads here; loadAd below prepares the interstitial that list taps may
		    // show.
		    AdView mAdView = (AdView) findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder()
		    .build();
		    mAdView.loadAd(adRequest);
		    
		    
		    loadAd();
			
		}else{
			// On the offline path nothing else is set up; the dialog's only button finishes the
			// activity.
			showNoConnectionDialog();
			
		}
				    
	}
    
	/**
	 * Called from GetList.onPostExecute after every refresh, so each refresh builds a new adapter
	 * over the same signalList and attaches the click listener again.
	 */
	public void setListAdapter(){
        // Getting adapter by passing xml data ArrayList
        list = (ListView)findViewById(R.id.list);
        adapter = new LazyAdapterCategory(this, signalList);

        list.setAdapter(adapter);

        // Click event for single list row
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view,
					int position,
					final long id) {	
				
				
				Debug.output("Clicked " + id);
				Debug.output(signalList.get(position));
				globalPosition = position;
				
				
				
				// When the interstitial is ready, the row opens only after the ad is closed,
				// because onAdClosed calls showSignal with globalPosition. Otherwise the row opens
				// at once.
				if(interstitialAd.isLoaded()){
					displayInterstitialAd();
				}else{
					showSignal(globalPosition);
				}
				
			}
        	
        });
    }	
    
    /**
     * Each call replaces interstitialAd with a newly created and loaded ad. Because onAdClosed
     * calls loadAd again before opening the saved row, the next tap can find a fresh ad ready.
     */
    private void loadAd(){
    	// Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        Ads.loadInterstitialAd(interstitialAd);
        
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("DEBUG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("DEBUG", "onAdFailedToLoad");

            }

            @Override
            public void onAdClosed() {
            	loadAd();
            	showSignal(globalPosition);
            }
        });
    	
    }
    
    /**
     * The click listener has already checked isLoaded before calling this, so from there the else
     * branch only logs.
     */
    public void displayInterstitialAd(){
        // Show the ad if it's ready.
        if (interstitialAd.isLoaded()) {
        	interstitialAd.show();
        } else {
            Log.d("DEBUG", "Interstitial ad was not ready to be shown.");
        }
    }
	
	
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Copies eight fields from the row into extras for ActivitySignal. Several extra names differ
	 * from the map keys (time_open becomes from_time, time_closed becomes to_time, takeprofit
	 * becomes take_profit, stoploss becomes stop_loss), and symbol is only logged. position must
	 * be a valid index into signalList, or get throws.
	 */
	public void showSignal(int position){
		HashMap<String, String> map = signalList.get(position);
		String symbol = map.get("symbol");
		Debug.output("SIGNAL " + symbol);
		
		Intent i = new Intent(this, ActivitySignal.class);
		i.putExtra("currency_1", map.get("currency_1"));
		i.putExtra("currency_2", map.get("currency_2"));
		i.putExtra("action", map.get("action"));
		i.putExtra("from_time", map.get("time_open"));
		i.putExtra("to_time", map.get("time_closed"));		
		i.putExtra("price", map.get("price"));
		i.putExtra("take_profit", map.get("takeprofit"));
		i.putExtra("stop_loss", map.get("stoploss"));
		
		startActivity(i);
		
	}
	/**
	 * Returns false instead of throwing when no activity handles the intent, which lets callers
	 * fall back from the store-app link to the web page.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		boolean r = false;
		try {
			startActivity(aIntent);
			r = true;
		} catch (ActivityNotFoundException e) {
		}
		return r;
	}  

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Resources res = getResources();	
		
		// Every item, including ids not matched by any case, returns true.
		switch (item.getItemId()) {
		case R.id.menu_item_preferences:
			Intent prefIntent = new Intent(this, AppPreferences2.class);
			startActivity(prefIntent);
			break;
			
		case R.id.action_exit:
			showExitDialog();
			break;
			
		case R.id.menu_item_review:
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			// The store-app link is tried first and the web page second; a toast appears only if
			// neither can be opened.
			intent2.setData(Uri.parse("market://details?id=com.Elmelia.signals_strategies2018"));
			if(!MyStartActivity(intent2)) {
				intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.Elmelia.signals_strategies2018"));
				if(!MyStartActivity(intent2)) {
					Toast.makeText(this, res.getString(R.string.no_market_warning), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case R.id.menu_item_share:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, Config.URL_TO_SHARE);
			startActivity(Intent.createChooser(i, res.getString(R.string.menu_item_share)));
			
			break;
		case R.id.menu_item_help:
			Intent intent3 = new Intent(this, HelpActivity.class);
			startActivity(intent3);
			
			break;			
			
		}
		
		return true;
	}	
	
	/**
	 * getActiveNetworkInfo gives null when there is no default network, so both a null result and
	 * a network that is not connected count as offline.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	
	public void showExitDialog(){	    
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(R.string.exit_dialog_title)
    	.setMessage(R.string.exit_dialog_question)
    	.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {   	    	
    	    	// Shutting the pool down before finish stops further scheduled GetList runs.
    	    	scheduledThreadPool.shutdown();
    	        finish();    	    
    		}
        })
    	.setNegativeButton(R.string.exit_dialog_no, null)
    	.show();
	    	    
	}	
		
	public void showNoConnectionDialog(){ 
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.no_internet_dialog_title)
		.setMessage(R.string.no_internet_dialog_question)
		.setPositiveButton(R.string.no_internet_dialog_yes, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After shutdown the pool runs no more periodic runs; a run already in progress may still
		// complete.
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdown();
		}
	}
	
	@Override
	public void onBackPressed() {
		//Show the Rate App dialog when exiting
		SharedPreferences app_preferences = this.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		
		// Back does not close the screen until "reviewed" is true. Both buttons of the rate dialog
		// set it, so after either answer Back simply finishes.
		boolean status = app_preferences.getBoolean("reviewed", false);
		if(!status){
			rateDialog();
		}else{
			finish();
		}
	}
	
	/**
	 * Returns true until onCreate writes "firstrun" as false in "myprefs".
	 */
	public boolean isFirstRun() {
		SharedPreferences app_preferences = this.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		
		boolean state = app_preferences.getBoolean("firstrun", true);
		return state;
    }
	
	/**
	 * Yes stores "reviewed" and opens the store, trying the app link and then the web page; if
	 * neither opens, nothing is shown and the activity stays open. No stores "reviewed" and
	 * finishes.
	 */
	public void rateDialog(){   
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(R.string.rate_dialog_title)
    	.setMessage(R.string.rate_dialog_message)
    	.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {    	    	
    			SharedPreferences app_preferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = app_preferences.edit();
    			editor.putBoolean("reviewed", true);
    			editor.commit();
    			
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse("market://details?id=com.Elmelia.signals_strategies2018"));
    			if(!MyStartActivity(intent)) {
    				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.Elmelia.signals_strategies2018"));
    				if(!MyStartActivity(intent)) {
    				}
    			}    	        
    		}
        })
    	.setNegativeButton(R.string.exit_dialog_no, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {    	    	
    			SharedPreferences app_preferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = app_preferences.edit();
    			editor.putBoolean("reviewed", true);
    			editor.commit();    			
    			finish();
    		}
        })
    	.show();
	}
		
	//Get signals in background
	public class GetList extends AsyncTask<String, Void, String> {		
		
		/**
		 * Filled only on the background thread and copied into signalList in onPostExecute on the
		 * UI thread. Each run uses a new GetList, so rows always starts empty.
		 */
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			
		/**
		 * Any exception, from the network or from parsing, is printed and swallowed. rows then
		 * keeps whatever was parsed before the failure, possibly nothing, and onPostExecute still
		 * replaces the list with it.
		 */
		@Override
		protected String doInBackground(String... args) {
			
			try{
				DefaultHttpClient hc = new DefaultHttpClient();  
				HttpGet get = new HttpGet(URL);	      
		        HttpResponse reply = hc.execute(get);
	
		        
		        HttpEntity ent = reply.getEntity();
	            xml = EntityUtils.toString(ent, "UTF-8");
	            
		        if(xml != null){
		        	XMLParser parser = new XMLParser();
		        	Document doc = parser.getDomElement(xml); // getting DOM element
					
					// Matches every signal element in document order. Each map gets twelve keys
					// read through parser.getValue; KEY_RESULT and KEY_SIGNALS are not read here.
					NodeList nl = doc.getElementsByTagName(KEY_SIGNAL);			
					// looping through all signal nodes
					for (int j = 0; j < nl.getLength(); j++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(j);
						// adding each child node to HashMap key => value
						map.put(KEY_SYMBOL, parser.getValue(e, KEY_SYMBOL));
						map.put(KEY_CURRENCY_1, parser.getValue(e, KEY_CURRENCY_1));
						map.put(KEY_CURRENCY_2, parser.getValue(e, KEY_CURRENCY_2));
						map.put(KEY_ORDER_NUMBER, parser.getValue(e, KEY_ORDER_NUMBER));
						map.put(KEY_EVENT_TYPE, parser.getValue(e, KEY_EVENT_TYPE));
						map.put(KEY_ORDER_TYPE, parser.getValue(e, KEY_ORDER_TYPE));
						map.put(KEY_STATUS, parser.getValue(e, KEY_STATUS));
						map.put(KEY_TAKE_PROFIT, parser.getValue(e, KEY_TAKE_PROFIT));
						map.put(KEY_STOP_LOSS, parser.getValue(e, KEY_STOP_LOSS));
						map.put(KEY_FROM_TIME, parser.getValue(e, KEY_FROM_TIME));
						map.put(KEY_TO_TIME, parser.getValue(e, KEY_TO_TIME));
						
						map.put(KEY_PRICE, parser.getValue(e, KEY_PRICE));							
								
									
						rows.add(map);
					}
		        }
	
			}catch(Exception ex){ex.printStackTrace();}	        
	        
	        // onPostExecute ignores this value.
	        return "1";
		}				
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();            
            // onPreExecute runs on the UI thread before the download starts.
            showProgressDialog();            
        }        

        @Override
        protected void onPostExecute(String result) {
            // Clearing and then adding makes the list equal the new rows. For example, 10 old rows
            // and 8 parsed rows leave 8; 0 parsed rows empty the list.
            signalList.clear();
            signalList.addAll(rows);
            setListAdapter();
            adapter.notifyDataSetChanged();
            dismissProgressDialog();            
        }        
                
	}
	
		
	public void showProgressDialog(){
		// Posting through runOnUiThread lets this be called from any thread; any exception while
		// showing the dialog is only printed.
		runOnUiThread(new Runnable() {
	        public void run() {
	        	try{
	        		progressDialog = ProgressDialog.show(Launcher.this, "", getString(R.string.signal_progress_dialog));	    			
	    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	}catch(Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
	        }
		});		
	}
		
	public void dismissProgressDialog(){
		runOnUiThread(new Runnable() {
	        public void run() {
	        	try{
	        		// If no dialog was ever created, progressDialog is null, and the resulting
	        		// exception is caught and printed.
	        		progressDialog.dismiss();
	    			
	        	}catch(Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
	
	        }
		});
		
	}	
	
	/**
	 * Runnable that the scheduled pool runs every 300 seconds. The command string is only returned
	 * by toString.
	 */
	public class WorkerThread implements Runnable {
	     
	    private String command;
	     
	    public WorkerThread(String s){
	        this.command=s;
	    }
	 
	    public void run() {
	        processCommand();
	    }
	    
	    private void processCommand() {
		    // A new GetList is needed for each run because an AsyncTask instance executes only
		    // once. Catching here matters because an exception thrown out of a fixed-rate task
		    // stops all its later runs.
		    try { 		    	
		    	GetList getList = new GetList();
		    	
				getList.execute();
		    	
		    	
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	    
	     
	    @Override
	    public String toString(){
	        return this.command;
	    }
	}
	
	/**
	 * Attempt to register the device with our app server
	 * This takes the regid that we obtained from google 
	 */
	public class RegisterDevice extends AsyncTask<String, Void, String> {
		
		
		/**
		 * Sends the registration id as the regid query parameter of Config.REGISTER_DEVICE_URL in
		 * a GET request, so params[0] must hold the id. The response is only logged, and the
		 * connection manager is shut down afterwards.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			try{
				DefaultHttpClient hc = new DefaultHttpClient();				 
				Debug.output("DEBUG registering " + Config.REGISTER_DEVICE_URL + "?regid=" + params[0]);
				HttpGet httpGet = new HttpGet(Config.REGISTER_DEVICE_URL + "?regid=" + params[0]);
				HttpResponse httpResponse = hc.execute(httpGet);

				Debug.output("DEBUG REGISTERING IN BG: "  + Config.REGISTER_DEVICE_URL + "?regid=" + params[0] );
				Debug.output("DEBUG RESPONSE " + httpResponse);
				hc.getConnectionManager().shutdown();
  			
	        }catch(Exception ex){
	        	ex.printStackTrace();
	        	// not sent: forget the regid so that the next start registers again
	        	getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit().remove(GCM.PROPERTY_REG_ID).commit();
	        }	        
	        
	        return "1";
		}
		
        /**
         * Nothing happens after registration; all outcomes are handled in doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            
        	
        }
	}
	
	/**
	 * Built once from onCreate, and the constructor does all the work: it checks Play Services,
	 * reads the stored id, and registers in the background only when no valid id is stored. State
	 * is kept in the same "myprefs" file as the other flags.
	 */
	public class GCM {
		  
	    public static final String EXTRA_MESSAGE = "message";
	    public static final String PROPERTY_REG_ID = "registration_id";
	    private static final String PROPERTY_APP_VERSION = "appVersion";
	    /**
	     * Passed as the request code of the Play Services error dialog.
	     */
	    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	    
	    //Tag used on log messages.
	    static final String TAG = "GCM Demo";
	     
	    GoogleCloudMessaging gcm;
	    AtomicInteger msgId = new AtomicInteger();
	    Context context;  
	    String regid;
	
		public GCM() {    		
			context = getApplicationContext();
	      
			// Check device for Play Services APK. If check succeeds, proceed with
			//  GCM registration.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(Launcher.this);
				regid = getRegistrationId(context);
				Debug.output("DEBUG REGID " + regid);
				Debug.output("DEBUG regid: " + regid);
	
				// regid is never null here, since getRegistrationId returns "" both when no id
				// exists and when the stored id is stale.
				if (regid.isEmpty()) {
					registerInBackground();
				}
			}
		}
	    
		/**
	     * Check the device to make sure it has the Google Play Services APK. If
	     * it doesn't, display a dialog that allows users to download the APK from
	     * the Google Play Store or enable it in the device's system settings.
	     */
	    private boolean checkPlayServices() {
	        // There are three outcomes. Success returns true; a recoverable error shows the Play
	        // Services dialog and returns false; any other error finishes the Launcher and returns
	        // false. Either false result skips registration.
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Launcher.this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                GooglePlayServicesUtil.getErrorDialog(resultCode, Launcher.this,
	                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            } else {
	                Launcher.this.finish();
	            }
	            return false;
	        }
	        return true;
	    }
	 
	    /**
	     * Stores the registration ID and the app versionCode in the application's
	     * {@code SharedPreferences}.
	     *
	     * @param context application's context.
	     * @param regId registration ID
	     */
	    private void storeRegistrationId(Context context, String regId) {
	        // The version is saved next to the id so that getRegistrationId can reject ids saved
	        // by another build.
	        final SharedPreferences prefs = getGcmPreferences(context);
	        int appVersion = getAppVersion(context);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(PROPERTY_REG_ID, regId);
	        editor.putInt(PROPERTY_APP_VERSION, appVersion);
	        editor.commit();
	    }
	
	    /**
	     * Gets the current registration ID for application on GCM service.
	     * <p>
	     * If result is empty, the registration has failed.
	     *
	     * @return registration ID, or empty string if there is no existing
	     *         registration ID.
	     */
	    private String getRegistrationId(Context context) {
	      
	    	SharedPreferences prefs = getGcmPreferences(context);
	        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	        
	        // An id that was never stored yields "" before any version check.
	        if (registrationId.isEmpty()) { 
	            return "";
	        }
	        // Check if app was updated; if so, it must clear the registration ID
	        // since the existing regID is not guaranteed to work with the new
	        // app version.
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        
	        Debug.output("DEBUG REGISTERED VERSION " + registeredVersion);
	        int currentVersion = getAppVersion(context);
	        
	        // For example, stored version 7 and current version 8 give "", so the constructor
	        // registers again and both values are overwritten. The Integer.MIN_VALUE default makes
	        // an id saved without a version count as stale as well.
	        if (registeredVersion != currentVersion) {
	        	Debug.output("DEBUG NO SAME VERSION - CURRENT: " + currentVersion);
	            return "";
	        }
	        
	        return registrationId;
	    }
	 
	    /**
	     * Registers the application with GCM servers asynchronously.
	     * <p>
	     * Stores the registration ID and the app versionCode in the application's
	     * shared preferences.
	     */
	    private void registerInBackground() {
	        // gcm.register blocks, so the work runs off the UI thread in this order: register,
	        // hand the id to RegisterDevice, then store it. An IOException from register skips
	        // both later steps, so the next start tries again. msg is built but onPostExecute
	        // ignores it.
	        new AsyncTask<Void, Void, String>() {
	            @Override
	            protected String doInBackground(Void... params) {
	        
	                String msg = "";
	                try {
	                    if (gcm == null) {
	                        gcm = GoogleCloudMessaging.getInstance(context);
	                    }
	                    regid = gcm.register(Config.SENDER_ID);
	                    msg = "Device registered, registration ID=" + regid;
	 
	                    // Send the registration ID to the app server.
	                    sendRegistrationIdToBackend(regid);
	 
	                    // Persist the regID - no need to register again.
	                    storeRegistrationId(context, regid);
	                } catch (IOException ex) {
	                    msg = "Error :" + ex.getMessage();
	                }
	                return msg;
	            }
	 
	            @Override
	            protected void onPostExecute(String msg) {
	            }
	        }.execute(null, null, null);
	    }
	 
	    /**
	     * @return Application's version code from the {@code PackageManager}.
	     */
	    private int getAppVersion(Context context) {
	        // versionCode of this app's own package; a NameNotFoundException is rethrown as a
	        // RuntimeException.
	        try {
	            PackageInfo packageInfo = context.getPackageManager()
	                    .getPackageInfo(context.getPackageName(), 0);
	            return packageInfo.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	            throw new RuntimeException("Could not get package name: " + e);
	        }
	    }
	 
	    /**
	     * @return Application's {@code SharedPreferences}.
	     */
	    private SharedPreferences getGcmPreferences(Context context) {
	    	// The context argument is not used; this always returns the activity's "myprefs" file,
	    	// which also holds the firstrun and reviewed flags.
	    	return getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	    }
	    
	    /**
	     * Sends the registration ID to the app server over HTTP, so it can use GCM
	     * to send messages to the app.
	     */
	    private void sendRegistrationIdToBackend(String regid) {
	    	
	    	//Register in background
	    	RegisterDevice rd = new RegisterDevice();
	    	// The id is passed as the only parameter, which RegisterDevice reads as params[0].
	    	String[] params = new String[]{regid};
			rd.execute(params);
	    		    	
	    }
	   
		    
	}

}
