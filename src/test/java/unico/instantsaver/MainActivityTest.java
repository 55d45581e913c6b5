package unico.instantsaver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pagesFollowBottomNavigationBothWays() {
        Phone.boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_others);
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        assertEquals(R.id.navigation_downloads, activity.bottomNavigation.getSelectedItemId());
    }
}
