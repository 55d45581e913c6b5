package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's part, with Robolectric as the phone: what a phone does at start and how its main
 * thread runs while the app's own threads work. The start (PhoneStart) and the tests share it.
 */
public final class Phone {

    /**
     * Creates the content providers that a phone creates at start (Picasso's) and answers the
     * storage permission request as a user tapping Allow would.
     */
    public static void boot() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main thread, in 20 ms steps, until done holds; false when timeoutMillis pass first. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each step moves the main looper's clock on 20 ms while only about 10 ms pass in real
            // time, so main-thread timers run faster than on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The next activity that the app starts, waiting up to timeoutMillis; null if none. */
    public static Intent nextStarted(long timeoutMillis) {
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        return started[0];
    }
}
