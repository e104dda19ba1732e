/*
 * Holds the app's constants: package name, backend base URL with the stats and registration URLs
 * built from it, share link, service ids, subscription URL prefix and the debug switch. Because
 * STATS_URL and REGISTER_DEVICE_URL are concatenated from BASE_URL, changing the base moves both.
 */
package com.Elmelia.signals_strategies2018;

/**
 * Config file to store constants
 * */
public class Config {
	

	// package app name
	public static final String PACKAGE_NAME = "com.Elmelia.signals_strategies2018";
	
	/** 
	 * Base URL of the dashboard
	 * 
	 * Replace BASE URL. If you change your dashboard URL, you must change here as well
	 *  
	 * It is used for GCM Register and dashboard stats pages
	 * 
	 */

	public static final String BASE_URL = "http://api.tradeapp.example";

	// Facebook app id
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	/**
	 * When false, Debug.output prints nothing anywhere in the app.
	 */
	public static final boolean DEBUG = false; // Disable or enable debug mode
	
	/**
	 * The share link is built from PACKAGE_NAME, so it follows any change to it.
	 */
	public static final String URL_TO_SHARE = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME; //Link to my app on google play

	/**
	 * 
	 * Leave as is for your stats
	 * 
	 */
	
	public static final String STATS_URL = BASE_URL + "/app/stats.html";
	/**
	 * The register tasks in the settings screens build this same path from BASE_URL themselves
	 * instead of reading this constant.
	 */
	public static final String REGISTER_DEVICE_URL = BASE_URL + "/gcmserver/register.php";
	
	/**
	 * 
	 * Subscription preferences
	 * 
	 */
	
	public static final String SUBSCRIBE_URL = "http://subscribe.mailapp.example/subscribe3.php?m=";

}
