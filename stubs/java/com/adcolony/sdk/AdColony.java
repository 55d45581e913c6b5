package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK, which no registry serves here. There is no ad server, so every
 * interstitial request is answered not filled.
 */
public class AdColony {

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        // Calls back before returning, unlike the SDK's later callback.
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
