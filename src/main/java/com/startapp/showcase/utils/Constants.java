/*
 * Names of the app's shared preferences file, the keys stored in it and the default country value.
 */
package com.startapp.showcase.utils;

/**
 * Keys and defaults for shared preferences.
 */
public class Constants {
	public static final String 	SHARED_PREF			                    = "showCaseSharefPrefs";
	public static final String 	KEY_ONLINE_MODE							= "onlineMode";
	public static final String  KEY_SHOW_INFO_ON_START                  = "showInfoOnNextStart";
	public static final String  KEY_COUNTRY                             = "country";
	public static final String  KEY_MAX_OFFLINE_TEMPLATES               = "maxOfflineTemplates";
	public static final String  KEY_BACKGROUND_IMAGE                    = "backgroundImage";
	public static final String 	KEY_BLOOM_FILTER_MODE                   = "bloomFilter";
	/**
	 * Marker for "no country override"; generateAdPreferences calls setCountry only when the
	 * stored country differs from it.
	 */
	public static final String  DEFAULT_COUNTRY                         = "Current";
}
