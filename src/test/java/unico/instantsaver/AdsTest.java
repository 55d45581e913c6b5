/*
 * Checks the ads MainActivity sets up during launch, all within Robolectric. With a network there
 * is an interstitial, a main-looper task due at least 900000 ms (15 minutes) ahead, and a banner
 * in each of the home and downloads containers. With no active network none of them is created.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.HomeFragment;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void unfilledAdColonyRequestLoadsFacebookInterstitialAndBanners() {
        Phone.boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.interstitialAd);
        // The main looper's last task is due at 900000 ms or later on its clock, so work scheduled
        // that far ahead exists right after setup.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= 900000L);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The home banner must be the very view HomeFragment keeps in bannerAd, placed as the
        // container's first child.
        assertEquals(home.bannerAd, ((LinearLayout) activity.findViewById(R.id.home_native_banner_ad_container)).getChildAt(0));
        LinearLayout downloadsAds = activity.findViewById(R.id.downloads_native_banner_ad_container);
        // Only the exact class of the downloads container's first child is checked, and it must be
        // the com.facebook.ads AdView.
        assertEquals(AdView.class, downloadsAds.getChildAt(0).getClass());
    }

    @Test
    public void noAdsWithoutNetwork() {
        Phone.boot();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is set before buildActivity so the activity sees no network from its first
        // lifecycle call.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.interstitialAd);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.home_native_banner_ad_container)).getChildCount());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.downloads_native_banner_ad_container)).getChildCount());
    }
}
