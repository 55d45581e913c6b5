/*
 * Shared setup for the download tests. Before each test the phone is booted, a fresh temporary
 * folder of posts is served by an InstagramStandIn, and AsyncTask work is routed to a paused
 * executor. That executor only runs work when settle calls runAll, so tests choose when downloads
 * progress. The helpers write posts, find saved files, launch MainActivity, queue a URL through
 * the home screen's own field and button, and read the download list's rows. The server is stopped
 * after each test so its port is freed.
 */
package unico.instantsaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.main.DownloadAdapter;
import app.main.HomeFragment;
import standin.InstagramStandIn;
import standin.Phone;

/** The phone booted, an Instagram stand-in on its own folder, and download tasks run on demand. */
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public File posts;
    public InstagramStandIn standIn;
    public PausedExecutorService background = new PausedExecutorService();

    @Before
    public void startPhone() throws IOException {
        Phone.boot();
        posts = tmp.newFolder();
        standIn = InstagramStandIn.start(posts);
        // From here on, every AsyncTask waits in background until settle runs it, so idle alone
        // never finishes a download.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * A file named CODE.jpg or CODE.mp4 is served as post CODE. For example, post("abc.jpg",
     * "photo") makes /p/abc/ available, with the five bytes of "photo" as its media.
     */
    public void post(String name, String bytes) throws IOException {
        Files.write(new File(posts, name).toPath(), bytes.getBytes());
    }

    public static File saved(String name) {
        // saved("") gives the Instant Saver folder itself, which tests create or list.
        return new File(Environment.getExternalStorageDirectory(), "Instant Saver/" + name);
    }

    public static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    public static void queue(HomeFragment home, String url) {
        home.urlEditText.setText(url);
        // The text goes through the same field and button a user taps, so the fragment's own
        // checks on empty, invalid or offline input apply.
        home.getView().findViewById(R.id.download).performClick();
    }

    /** Runs the main thread: lays out and binds the rows, which starts their tasks. */
    public static void idle() {
        // 100 ms of main-looper time is enough to lay out and bind new rows, but background work
        // stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Also runs the started tasks' background work, to their end on the main thread. */
    public void settle() {
        do {
            // A round's finished tasks post their results to the main thread, and those can start
            // more tasks. So the loop repeats until runAll finds nothing to run.
            idle();
        } while (background.runAll() > 0);
    }

    public static DownloadAdapter.ItemHolder row(HomeFragment home, int position) {
        // Gives null for a row that is scrolled off screen or not yet laid out.
        return (DownloadAdapter.ItemHolder) home.downloadList.findViewHolderForAdapterPosition(position);
    }

    public static List<String> titles(HomeFragment home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.downloadAdapter.getItemCount(); i++) {
            // Every row must be on screen here; a row that is not gives null and this line throws.
            titles.add(row(home, i).titleView.getText().toString());
        }
        return titles;
    }

    public static Intent started() {
        // Takes the next started activity off Robolectric's queue, so two calls never return the
        // same intent; null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
