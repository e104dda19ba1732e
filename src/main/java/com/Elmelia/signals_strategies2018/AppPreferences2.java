/*
 * Settings screen for the notification mode and sound, both stored in the preference manager's
 * shared preferences. onCreate writes the XML defaults, disables the sound list when the saved
 * mode is "2", and then registers a change listener. When the mode changes, the listener toggles
 * the sound list and tells the backend to unsubscribe for mode "2" or to subscribe for any other
 * mode. It uses the registration id kept in the separate myprefs file. RegisterDevice sends the
 * request on a background thread, and its outcome is ignored.
 */
package com.Elmelia.signals_strategies2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppPreferences2 extends PreferenceActivity {
    private SharedPreferences prefs;
    // the preferences hold their listeners weakly: the activity keeps this one while it lives
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences2);

        PreferenceManager pm = getPreferenceManager();

	      // We need to force the preferences to store their default values.
	      PreferenceManager.setDefaultValues(this, R.xml.preferences2, false);

	      // With readAgain false, setDefaultValues above fills in defaults only the first time.
	      // The read below still falls back to "1" when the key is absent.
	      prefs = pm.getSharedPreferences();

	      // GcmIntentService reads this same key with the same default "1" to decide whether to
	      // notify, so the values offered here must match the ones it tests.
	      String option=prefs.getString("notifications_settings", "1");

	      Debug.output("DEBUG SAVED PREFERENCE: "+option);
	      
	      //encuentra la lista de opciones de sonido y la deshabilita
	      if(option.equals("2")) {

	      // At start only the disable case is applied, and onCreate sends no backend request.
	      ListPreference listPref2 = (ListPreference)findPreference("notifications_settings_sound");
		      
	      listPref2.setEnabled(false);
	      
	      }
	        
	        listener =
	        	    new SharedPreferences.OnSharedPreferenceChangeListener() {

	        @Override
	        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	        
	        	// The listener fires for every key in this file, including the sound list, so only
	        	// changes to notifications_settings are acted on.
	        	Debug.output("DEBUG LISTENER CLICK: "+key);
	        	
	        	if (key.equals("notifications_settings"))
	        	{
	        	String option=prefs.getString(key, "1");

	    		    // Mode "2" turns notifications off: the sound choice is greyed out and the
	    		    // backend gets status false. Every other mode, such as "1" or "3", re-enables
	    		    // the list and sends status true, even when the previous mode was already
	    		    // subscribed.
	    		    if(option.equals("2")) {
	    		      
	    		      ListPreference listPref2 = (ListPreference)findPreference("notifications_settings_sound");
	    			      
	    		      listPref2.setEnabled(false);

	    		      SharedPreferences mSharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	    	    	    
	    	    		// The registration id comes from myprefs, not from the preferences this
	    	    		// screen edits. A missing id is sent as an empty string.
	    	    		String regid = mSharedPreferences.getString("registration_id", "");

	    	    		//Disable notifications
	    	        	sendRegistrationIdToBackend(regid,"false");
	    		      
	    		    } else {
	    		      
	    		      ListPreference listPref2 = (ListPreference)findPreference("notifications_settings_sound");
	    			      
	    		      listPref2.setEnabled(true);
	    		      
	    		      SharedPreferences mSharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
	    	    	    
		    	    	String regid = mSharedPreferences.getString("registration_id", "");

		    	        sendRegistrationIdToBackend(regid,"true");

	    		    }
	        	}
	        }
	        };

	        // The listener is registered after the defaults are written and the initial state is
	        // read, so those steps trigger no backend requests.
	        prefs.registerOnSharedPreferenceChangeListener(listener);
        
    }


	private void sendRegistrationIdToBackend(String regid,String status) {
		
		RegisterDevice rd=new RegisterDevice();
				
		String params[]={regid,status};
		
		rd.execute(params);
		
	}

	public class RegisterDevice extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
	    	
	    	
	    }

	    @Override
	    protected String doInBackground(String... params) {

				// registration id and status are passed as get params
				    
		    String apiClass="/gcmserver/register.php";

		    try {

		    	DefaultHttpClient httpClient = new DefaultHttpClient();
		    	HttpGet httpGet = new HttpGet(new StringBuilder(Config.BASE_URL).append(apiClass).append("?regid=").append(params[0]).append("&status=").append(params[1]).toString());

		    	// Prints the same URL used for the request, but only when Config.DEBUG is true.
		    	Debug.output("DEBUG REGISTERING "+new StringBuilder(Config.BASE_URL).append(apiClass).append("?regid=").append(params[0]).append("&status=").append(params[1]).toString());

		    	httpClient.execute(httpGet);
		    	httpClient.getConnectionManager().shutdown();

		    } catch(Exception ex) {

		    	ex.printStackTrace();

		    }

	    	// Failures are only logged, and the returned "1" is ignored by the empty
	    	// onPostExecute.
	    	return "1";
		}
	}

}
