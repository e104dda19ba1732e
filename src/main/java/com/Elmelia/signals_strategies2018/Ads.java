/*
 * Builds ad requests that mark the emulator and HASHED_DEVICE_ID as test devices, and loads them
 * into a banner or interstitial supplied by the caller.
 */
package com.Elmelia.signals_strategies2018;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {
	//put hashed_device_id here in order to receive test ads
	static String HASHED_DEVICE_ID="INSERT_YOUR_HASHED_DEVICE_ID_HERE";
	
	public static void loadAds(AdView ads)
	{
	
	// Both methods build the same request, so a change to the test-device list has to be made in
	// both.
	AdRequest request = new AdRequest.Builder()
    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    .addTestDevice(HASHED_DEVICE_ID)
    .build();

	ads.loadAd(request);
	}
	
	public static void loadInterstitialAd(InterstitialAd interstitialAd)
	{

	    		AdRequest interstitialRequest = new AdRequest.Builder()
	    	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	    .addTestDevice(HASHED_DEVICE_ID)
	    	    .build();

	    	    interstitialAd.loadAd(interstitialRequest);
	}

}
