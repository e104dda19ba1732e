/*
 * Shows bundled HTML help in a web view: the Spanish page when the device's default language is
 * Spanish, and the English page for any other language.
 */
package com.Elmelia.signals_strategies2018;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class HelpActivity extends Activity {
	
	private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.help_activity);
        
        myWebView= (WebView) findViewById(R.id.webView1);
        
        // The locale is read only when the activity is created.
        if (Locale.getDefault().getLanguage().equals("es"))
        {
        	//Spanish
        	myWebView.loadUrl("file:///android_asset/help_es.html");
        	
        } else
        	
        {
        	//English
            myWebView.loadUrl("file:///android_asset/help_en.html");
        }       
    }

}
