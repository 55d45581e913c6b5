/*
 * Checks the screens before MainActivity. SplashActivity sends the first launch to SlidingActivity
 * and clears first_launch, then sends later launches straight to MainActivity. SlidingActivity
 * pages through three slides, with a highlighted dot that follows the page, and both its last
 * button and skip lead to MainActivity.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    @Test
    public void firstLaunchOpensOnboardingOnceThenMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the next screen after a wait, so the test polls with
        // Phone.nextStarted and a limit of 3000.
        assertEquals(SlidingActivity.class.getName(), Phone.nextStarted(3000).getComponent().getClassName());
        // The flag reads false once the first launch has passed; its default of true stands for a
        // launch that has not happened yet.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("first_launch", true));

        // The same splash screen, built again in the same test, now goes to MainActivity because
        // the stored flag is false.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void onboardingPagesWithDotsAndEndsInMain() {
        SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Button next = activity.findViewById(R.id.next), skip = activity.findViewById(R.id.skip);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, greenDot(activity));

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, greenDot(activity));
        next.performClick();
        assertEquals(2, greenDot(activity));
        // On the last page, skip is hidden but still takes up its space, and the next button reads
        // "Continue".
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertEquals("Continue", next.getText().toString());
        next.performClick();
        // Reaching the end starts MainActivity at once, so a limit of 0 is enough, and the
        // onboarding screen finishes.
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(0).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        SlidingActivity skipped = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(0).getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    public static int greenDot(SlidingActivity activity) {
        Spanned dots = (Spanned) ((TextView) activity.findViewById(R.id.dots)).getText();
        // Assumes a single ForegroundColorSpan over the dots text; its start offset is the index
        // of the highlighted dot, so 0 means the first page.
        return dots.getSpanStart(dots.getSpans(0, dots.length(), ForegroundColorSpan.class)[0]);
    }
}
