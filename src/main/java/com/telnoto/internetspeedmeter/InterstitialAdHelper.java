/*
 * Creates an interstitial ad for the given ad unit ID and starts loading it, keeping it in a
 * public static field so other code can show it later. Each call replaces the previous ad, and any
 * exception is printed and swallowed.
 */
package com.telnoto.internetspeedmeter;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context,String adId) {
        try {
            interstitialAd = new InterstitialAd(context);
            // set the ad unit ID
            interstitialAd.setAdUnitId(adId);
            // Send ad request
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
