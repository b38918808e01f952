/*
 * Static helpers for network state and number formatting. isWifiConnected and isMobileConnected
 * both go through isConnected, which asks ConnectivityManager about a single network type.
 * getOperatorName uses the Wi-Fi check to choose between the SSID and the mobile carrier name.
 * formatKb builds on formatValue, and round does half-up rounding through BigDecimal.
 */
package com.telnoto.internetspeedmeter.preferences;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NetworkUtils {

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int networkType) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo gives null when the device has no network of that type, and that counts
		// as not connected.
		NetworkInfo info = manager.getNetworkInfo(networkType);
		return info != null && info.isConnected();
	}

	// The value with that many decimals, e.g. formatValue(2.5, 2) gives "2.50"
	public static String formatValue(double value, int places) {
		// The output uses the default locale's decimal separator. places must be zero or more,
		// since a negative count makes an invalid format pattern.
		return String.format("%." + places + "f", value);
	}

	// KB with two decimals, in MB from 1024 KB, e.g. formatKb(2048) gives "2.00MB"
	public static String formatKb(double kb) {
		// The MB cutoff is checked before rounding. So 1023.999 gives "1024.00KB", while 1024
		// gives "1.00MB".
		return kb >= 1024 ? formatValue(kb / 1024.0, 2) + "MB" : formatValue(kb, 2) + "KB";
	}

	// Rounded half up, e.g. round(1023.996, 2) gives 1024.0
	public static double round(double value, int places) {
		// BigDecimal.valueOf starts from the double's shortest decimal string. So 2.675 with 2
		// places rounds up to 2.68, not down to 2.67.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The Wi-Fi SSID without its quotes while on Wi-Fi, else the mobile operator's name.
	 */
	public static String getOperatorName(Context context) {
		if (isWifiConnected(context)) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The platform reports the SSID wrapped in double quotes. replace strips every quote,
			// including any inside the name itself.
			return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
