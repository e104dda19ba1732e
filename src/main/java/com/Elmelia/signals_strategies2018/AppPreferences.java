/*
 * Settings screen whose notification checkbox subscribes or unsubscribes this device at the
 * backend. A checkbox change reads the stored registration id from the myprefs file and hands it,
 * together with the new checked value, to RegisterDevice. RegisterDevice sends both as query
 * parameters of a GET request on a background thread. The result is not awaited, so the checkbox
 * updates whether or not the request succeeds.
 */
package com.Elmelia.signals_strategies2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppPreferences extends PreferenceActivity {

	private SharedPreferences prefs;
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);

        getPreferenceManager().setSharedPreferencesName("myprefs");
        
        
		CheckBoxPreference checkboxNotify=(CheckBoxPreference) getPreferenceManager().findPreference("sendNotifications");
		
	  
		checkboxNotify.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
		    /**
		     * Called when a Preference has been changed by the user. This is
		     * called before the state of the Preference is about to be updated and
		     * before the state is persisted.
		     * 
		     * @param preference
		     *            The changed Preference.
		     * @param newValue
		     *            The new value of the Preference.
		     * @return True to update the state of the Preference with the new value.
		     */
		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue){

		    	// For a checkbox the new value is a Boolean, so the status sent is the text true
		    	// or false.
		    	String checked=newValue.toString();
		    	
		    	prefs = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

		    	// When no registration id has been stored yet, an empty string is sent.
		    	String regid = prefs.getString("registration_id", "");
		    	
		    	//send or unsubscribe
	        	sendRegistrationIdToBackend(regid,checked);
		    	
		    	// Returning true lets the checkbox store its new value.
		    	return true;
		    }
		});      
    }	

	private void sendRegistrationIdToBackend(String regid,String status) {
		
		RegisterDevice rd=new RegisterDevice();
				
		// Order matters: doInBackground reads index 0 as the registration id and index 1 as the
		// status.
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
		    	
		    	// For regid abc and status true, the request is the base URL, then the register
		    	// path, then ?regid=abc&status=true.
		    	HttpGet httpGet = new HttpGet(new StringBuilder(Config.BASE_URL).append(apiClass).append("?regid=").append(params[0]).append("&status=").append(params[1]).toString());
		    		            
		    	httpClient.execute(httpGet);
		    	httpClient.getConnectionManager().shutdown();
		        
		    } catch(Exception ex) {
		    	
		    	// Any client or network failure is logged and otherwise ignored. The task still
		    	// returns "1", which onPostExecute does not use.
		    	ex.printStackTrace();

		    }
		    
	    	return "1";
		}
	}
}
