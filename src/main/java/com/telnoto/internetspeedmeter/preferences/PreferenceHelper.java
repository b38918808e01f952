/*
 * Keeps on/off switches as booleans in the default SharedPreferences, keyed by each SwitchKey
 * constant's name, so renaming a constant orphans its saved value. saveSwitches writes a batch
 * through whatever context it is given, while the boolean readers go through getSwitch with
 * APP_CONTEXT.
 */
package com.telnoto.internetspeedmeter.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnoto.internetspeedmeter.InternetSpeedMeterApp;

import java.util.Map;

public class PreferenceHelper {
	
	public enum SwitchKey
	{
		SWITCH_INTERNET, SWITCH_WIFI, SWITCH_WIDGET, SWITCH_NOTIFICATION , SWITCH_AUTO_REFRESH,SWITCH_TOTAL_DATA_USED, SWITCH_WIFI_NAME
	}
	
	/**
	 * Fetched once when the class loads, so InternetSpeedMeterApp must already hold its context
	 * before any reader here is first called.
	 */
	public static final Context APP_CONTEXT = InternetSpeedMeterApp.getContext();
	
	/**
	 * Only keys present in the map are written; all others keep their saved value. commit() writes
	 * synchronously and its success result is ignored.
	 */
	public static void saveSwitches(Context context , Map<SwitchKey, Boolean> switches)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		for (Map.Entry<SwitchKey, Boolean> entry : switches.entrySet()) {
			 
			edit.putBoolean(entry.getKey().name(), entry.getValue());
		}
		edit.commit();
	}
	
	public static boolean isWidgetEnabled() {
		
		return getSwitch(APP_CONTEXT, SwitchKey.SWITCH_WIDGET);
	}
	
	// Switches default to enabled when never saved
	private static boolean getSwitch(Context context, SwitchKey switchKey)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(switchKey.name(), true);
	}
	
	public static boolean isNotificationEnabled()
	{
		return getSwitch(APP_CONTEXT, SwitchKey.SWITCH_NOTIFICATION);
	}

	public static boolean isAutoRefreshEnabled()
	{
		return getSwitch(APP_CONTEXT, SwitchKey.SWITCH_AUTO_REFRESH);
	}

	public static boolean isTotalDataUsedEnabled() 
	{
		return getSwitch(APP_CONTEXT, SwitchKey.SWITCH_TOTAL_DATA_USED);
	}

	public static boolean isWifiNameEnabled() 
	{
		return getSwitch(APP_CONTEXT, SwitchKey.SWITCH_WIFI_NAME);
	} 
}
