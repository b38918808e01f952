// Stand-in for the Google Mobile Ads SDK, which is not served here: the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * Only two callbacks exist here; the SDK class also reports failed loads, opens and clicks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
