/*
 * Shows the activity's interstitial ad when run, but only if the ad exists, has loaded and has not
 * been invalidated. Otherwise it does nothing.
 */
package app.main;

import unico.instantsaver.MainActivity;

public class InterstitialShowTask implements Runnable {

    public final MainActivity activity;

    public InterstitialShowTask(MainActivity instance) {
        activity = instance;
    }

    @Override
    public void run() {
        if (activity.interstitialAd != null
                && activity.interstitialAd.isAdLoaded()) {
            if (activity.interstitialAd.isAdInvalidated()) {
                return;
            }
            activity.interstitialAd.show();
        }
    }
}
