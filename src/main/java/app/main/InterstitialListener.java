/*
 * Listens to the interstitial ad and shows it through the activity as soon as it finishes loading.
 * A load and a failure are each logged as an "interstitial_ad" event through the activity's
 * tracker. Every other callback does nothing.
 */
package app.main;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import unico.instantsaver.MainActivity;

public class InterstitialListener implements InterstitialAdListener {

    public final MainActivity activity;

    public InterstitialListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // nothing to do
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // nothing to do
    }

    @Override
    public void onError(Ad ad, AdError error) {
        activity.tracker.logEvent("interstitial_ad", "failed");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Showing happens right on load, so whoever starts the load also decides when the ad
        // appears.
        activity.interstitialAd.show();
        activity.tracker.logEvent("interstitial_ad", "loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        // nothing to do
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // nothing to do
    }
}
