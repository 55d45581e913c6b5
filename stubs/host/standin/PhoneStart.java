package standin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unico.instantsaver.MainActivity;
import unico.instantsaver.R;
import unico.instantsaver.SplashActivity;

/**
 * The start: launches the app from its launcher activity as a phone does, Robolectric being the
 * phone. It boots the phone (Phone.boot), starts the Instagram stand-in on the folder given by
 * -Dposts (default target/posts), creates SplashActivity and hands on each activity that the app
 * starts, printing each screen it reaches. On the onboarding it taps Next as a user would, up to
 * MainActivity. Not part of the test run: mvn -B test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Phone.boot();
        File posts = new File(System.getProperty("posts", "target/posts"));
        posts.mkdirs();
        InstagramStandIn standIn = InstagramStandIn.start(posts);
        System.out.println("Instagram stand-in on " + standIn.address + " serving " + posts.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            if (activity instanceof MainActivity) {
                break;
            }
            Intent next = Phone.nextStarted(2000);
            while (next == null && activity.findViewById(R.id.next) != null) {
                activity.findViewById(R.id.next).performClick();
                next = Phone.nextStarted(100);
            }
            if (next == null) {
                break;
            }
            // Each next activity is created and resumed while the one before stays resumed, unlike
            // a phone, which pauses the old activity first.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        standIn.stop();
    }
}
