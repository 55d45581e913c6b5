package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's interstitial request callbacks.
 */
public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial interstitial);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
