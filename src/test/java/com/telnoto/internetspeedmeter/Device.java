/*
 * Static test helpers for Robolectric. setSwitch and allSwitchesOn write PreferenceHelper switches
 * through its stored application context. connect sets the shadow ConnectivityManager's Wi-Fi and
 * mobile state plus the Wi-Fi SSID. runFor moves the main looper's clock forward. Tests call
 * allSwitchesOn first, then connect before starting anything that reads the network, then runFor
 * so scheduled work runs.
 */
package com.telnoto.internetspeedmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.telnoto.internetspeedmeter.preferences.PreferenceHelper;
import com.telnoto.internetspeedmeter.preferences.PreferenceHelper.SwitchKey;

import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays the device's part for the tests and the start: networks, switches and time. */
public final class Device {
    private Device() {
    }

    /**
     * PreferenceHelper reads through the Application of the first test that loaded it, so the
     * switches are set there, and each test starts with all of them on.
     */
    public static void setSwitch(SwitchKey key, boolean on) {
        // The map holds one key per call. allSwitchesOn calls this method once for each SwitchKey.
        Map<SwitchKey, Boolean> switches = new EnumMap<>(SwitchKey.class);
        switches.put(key, on);
        PreferenceHelper.saveSwitches(PreferenceHelper.APP_CONTEXT, switches);
    }

    public static void allSwitchesOn() {
        for (SwitchKey key : SwitchKey.values()) {
            setSwitch(key, true);
        }
    }

    public static void connect(boolean wifi, boolean mobile, String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set on every call, so a later connect replaces the earlier state
        // instead of adding to it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given the way the platform reports it, quotes included, for example
        // "\"HomeNet\"". NetworkUtils.getOperatorName strips those quotes.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The detailed state and the plain state are both CONNECTED or both DISCONNECTED, so
        // isConnected on the result agrees with connected.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper for that much time, so handler ticks due in it run. */
    public static void runFor(long millis) {
        // idleFor runs every task due up to the new clock time. runFor(1000) runs one one-second
        // tick, and runFor(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
