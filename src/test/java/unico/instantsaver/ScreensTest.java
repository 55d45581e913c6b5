/*
 * Checks the screens reached from MainActivity's others tab, the settings, and the media viewers.
 * The others list starts settings, onboarding, a share, a store or web link, or mail, and shows a
 * version dialog. Which link or mail row works depends on the apps installed, which handle fakes.
 * The open_with setting decides whether MediaDownloader.openFile starts an outside viewer or the
 * app's own viewer. The viewers load the path they are given, and close on up.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import app.main.MediaDownloader;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void boot() {
        Phone.boot();
    }

    public static Intent tapRow(ListView list, int index) {
        // The row index is passed as both position and id, and the started intent is read right
        // after.
        list.performItemClick(list.getChildAt(index), index, index);
        return AppTestBase.started();
    }

    @Test
    public void othersTabRowsStartTheirActions() {
        MainActivity activity = AppTestBase.launch(new Intent());
        activity.viewPager.setCurrentItem(2);
        AppTestBase.idle();
        ListView list = activity.findViewById(R.id.others_list);
        assertEquals(SettingsActivity.class.getName(), tapRow(list, 0).getComponent().getClassName());
        assertEquals(SlidingActivity.class.getName(), tapRow(list, 2).getComponent().getClassName());
        // Row 3 shares text that ends with this package's store details id.
        assertTrue(tapRow(list, 3).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=unico.instantsaver"));

        // From here on, an intent that no installed activity resolves is not started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle(Intent.ACTION_VIEW, "http");
        // With only an http handler installed, row 1 opens a web link.
        assertEquals("http", tapRow(list, 1).getData().getScheme());
        handle(Intent.ACTION_VIEW, "market");
        // Once a market handler is installed as well, row 1 opens the market uri instead.
        assertEquals(Uri.parse("market://details?id=unico.instantsaver"), tapRow(list, 1).getData());

        // With no mail app installed, row 4 starts nothing.
        assertNull(tapRow(list, 4));
        handle(Intent.ACTION_SENDTO, "mailto");
        assertEquals(Intent.ACTION_SENDTO, tapRow(list, 4).getAction());

        tapRow(list, 5);
        // Row 5 opens a dialog, and its version_code text is read from that dialog.
        assertEquals("Version: 2.3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_code)).getText().toString());
    }

    /** Installs an app on the phone that handles action for uris of scheme. */
    public static void handle(String action, String scheme) {
        // The package and class are made up; only the intent filter below matters to resolution.
        ComponentName app = new ComponentName("some.app", "some.app." + scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void settingsChoiceDecidesHowMediaOpens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference openWith = ((PreferenceFragmentCompat) fragment).findPreference("open_with");
        // The downloader is built on the settings activity so that it reads the same default
        // preferences the fragment writes.
        MediaDownloader downloader = new MediaDownloader(settings);
        downloader.openFile("/saved/a.jpg", false);
        assertEquals(Intent.ACTION_VIEW, AppTestBase.started().getAction());

        // The second entry value of open_with switches openFile to the app's own ImageViewer.
        openWith.setValue(openWith.getEntryValues()[1].toString());
        downloader.openFile("/saved/a.jpg", false);
        assertEquals(ImageViewer.class.getName(), AppTestBase.started().getComponent().getClassName());
    }

    @Test
    public void viewersShowTheirFileAndCloseOnUp() {
        Intent intent = new Intent().putExtra("path", "/saved/a.jpg");
        ImageViewer image = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        // The image view has content once the viewer loads the path from its extra.
        assertTrue(((SubsamplingScaleImageView) image.findViewById(R.id.imageView)).hasImage());
        image.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(image.isFinishing());

        VideoViewer video = Robolectric.buildActivity(VideoViewer.class, intent.putExtra("path", "/saved/b.mp4")).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals("/saved/b.mp4", player.getVideoPath());
        // The video view gets the path as given and is told to start.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        video.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(video.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        // With storage denied, the image viewer loads nothing.
        assertFalse(((SubsamplingScaleImageView) image.findViewById(R.id.imageView)).hasImage());
    }
}
