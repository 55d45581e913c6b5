package com.adcolony.sdk;

/**
 * Stand-in for a filled AdColony interstitial; the stand-in SDK never fills one.
 */
public class AdColonyInterstitial {

    public boolean show() {
        // Always false here, while the SDK's show returns true once shown.
        return false;
    }
}
