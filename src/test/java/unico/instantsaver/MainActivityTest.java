/*
 * Checks that MainActivity's three pages and its bottom navigation follow each other in both
 * directions. It also checks that the home and downloads pages each keep exactly one broadcast
 * receiver registered, through detach and attach, until the activity is destroyed. Receivers are
 * counted among those Robolectric records for the application, by class.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import app.main.DownloadsFragment;
import app.main.HomeFragment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pagesFollowBottomNavigationBothWays() {
        Phone.boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_others);
        // Selecting the third navigation item moves the pager to page 2.
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        // Moving the pager selects the matching navigation item, so the link also works from pager
        // to menu.
        assertEquals(R.id.navigation_downloads, activity.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void pagesKeepOneReceiverEachTillTheScreenCloses() {
        Phone.boot();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        for (Fragment page : fragments.getFragments().subList(0, 2)) {
            // Detaching and attaching each of the first two pages replays their view lifecycle,
            // which would leave two receivers if registration were not paired with unregistration.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        assertEquals(1, receivers(HomeFragment.DownloadReceiver.class));
        assertEquals(1, receivers(DownloadsFragment.DownloadsReceiver.class));
        // Destroying the activity must unregister both kinds of receiver, leaving none.
        controller.destroy();
        assertEquals(0, receivers(HomeFragment.DownloadReceiver.class) + receivers(DownloadsFragment.DownloadsReceiver.class));
    }

    public static int receivers(Class<?> type) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // isInstance also counts subclasses of the given receiver type.
            if (type.isInstance(wrapper.getBroadcastReceiver())) count++;
        }
        return count;
    }
}
