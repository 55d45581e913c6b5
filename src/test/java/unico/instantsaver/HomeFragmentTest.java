/*
 * Drives the home screen through MainActivity. A URL is typed and the download button clicked; the
 * post is fetched from the InstagramStandIn and saved under Instant Saver, and a row reports the
 * outcome. The tests cover the checks made before a URL is queued, links arriving by share intent
 * or clipboard, each row's options menu, rows that are rebound while scrolling, and the confirm
 * dialogs shown while a task runs. Every download waits for settle, so a test can inspect a queued
 * but unfinished task.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.main.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestBase {

    /**
     * A photo post URL whose code abc matches the abc.jpg file the tests post.
     */
    public static final String PHOTO = "https://www.instagram.com/p/abc/";

    @Test
    public void queuedPostsAreSavedInTheFolder() throws Exception {
        post("abc.jpg", "photo");
        post("xyz.mp4", "video");
        saved("").mkdirs();
        // A two-byte abc.jpg already exists, and the full "photo" read back later shows that the
        // download overwrites it.
        Files.write(saved("abc.jpg").toPath(), "ph".getBytes());
        HomeFragment home = home(launch(new Intent()));
        List<String> inserted = new ArrayList<>();
        // The observer records each insert as position+count, to show that every queued URL adds
        // exactly one row at the end.
        home.downloadAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // A query string on the URL does not stop the post from being found.
        queue(home, PHOTO + "?utm_source=ig");
        // The host without www is accepted too; the mp4 file makes xyz a video post.
        queue(home, "https://instagram.com/p/xyz/");
        // Post nope has no file, so the server answers 404 and the row ends as "Download failed".
        queue(home, "https://www.instagram.com/p/nope/");
        settle();
        assertEquals(Arrays.asList("0+1", "1+1", "2+1"), inserted);
        assertEquals(Arrays.asList("Downloaded", "Downloaded", "Download failed"), titles(home));
        assertEquals("photo", new String(Files.readAllBytes(saved("abc.jpg").toPath())));
        assertEquals("video", new String(Files.readAllBytes(saved("xyz.mp4").toPath())));
    }

    @Test
    public void fieldErrorsNetworkAndPermissionChecks() throws Exception {
        post("abc.jpg", "photo");
        MainActivity activity = launch(new Intent());
        HomeFragment home = home(activity);
        queue(home, "");
        assertEquals("Url is empty", home.urlEditText.getError().toString());
        // A URL that is not an Instagram post is rejected with a field error, and nothing is
        // queued.
        queue(home, "https://example.com/p/abc/");
        assertEquals("Invalid Url", home.urlEditText.getError().toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        queue(home, PHOTO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // With storage denied, the click asks for the permission and queues nothing yet.
        assertEquals(0, home.urls.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission lets the held URL go ahead, and it downloads with no second
        // click.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(Arrays.asList("Downloaded"), titles(home));

        // Offline, a valid URL only shows a toast, and the list keeps its single earlier entry.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        queue(home, PHOTO);
        assertEquals("Please connect to the internet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.urls.size());
    }

    @Test
    public void sharedLinkIsQueuedAtOnce() {
        // A shared text/plain link is both put in the field and queued during launch, with no
        // button press.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PHOTO);
        HomeFragment home = home(launch(share));
        assertEquals(PHOTO, home.urlEditText.getText().toString());
        assertEquals(Arrays.asList(PHOTO), home.urls);
    }

    @Test
    public void clipboardPrefillsPostUrlsAndPastesAnyText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a post"));
        HomeFragment home = home(launch(new Intent()));
        // Clipboard text that is not a post URL is not copied into the field at launch.
        assertEquals("", home.urlEditText.getText().toString());
        home.getView().findViewById(R.id.paste_btn).performClick();
        // The paste button copies any clipboard text, checked or not.
        assertEquals("not a post", home.urlEditText.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", PHOTO));
        // A post URL on the clipboard fills the field of the next launched activity.
        assertEquals(PHOTO, home(launch(new Intent())).urlEditText.getText().toString());
    }

    @Test
    public void rowOpensSharesDeletesAndRetries() throws Exception {
        post("abc.jpg", "photo");
        HomeFragment home = home(launch(new Intent()));
        queue(home, PHOTO);
        settle();
        row(home, 0).cardView.performClick();
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(saved("abc.jpg").getAbsolutePath(), view.getData().getPath());

        // Sharing the media URL gives the address the server put in its JSON, so the link points
        // at this test's server.
        assertEquals("http://" + standIn.address + "/media/abc.jpg", menu(home, R.id.share_media_url).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(PHOTO, menu(home, R.id.share_url).getStringExtra(Intent.EXTRA_TEXT));
        // On a downloaded row the status item deletes the saved file and retitles the row
        // "Deleted".
        menu(home, R.id.status);
        assertFalse(saved("abc.jpg").exists());
        assertEquals("Deleted", row(home, 0).titleView.getText().toString());

        row(home, 0).optionsLayout.performClick();
        // After the deletion the same status item reads "Retry", and choosing it downloads the
        // post again.
        assertEquals("Retry", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.status).getTitle().toString());
        menu(home, R.id.status);
        settle();
        assertTrue(saved("abc.jpg").exists());
        assertEquals("Downloaded", row(home, 0).titleView.getText().toString());
        assertEquals(PHOTO, menu(home, R.id.share_url).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowsBoundAgainKeepTheirOwnTask() throws Exception {
        HomeFragment home = home(launch(new Intent()));
        post("p.jpg", "photo");
        // Twelve rows alternate between the missing post nope (even rows) and the served post p
        // (odd rows).
        for (int i = 0; i < 12; i++) {
            queue(home, "https://www.instagram.com/p/" + (i % 2 == 0 ? "nope" : "p") + "/");
        }
        idle();
        // Scrolling far down and back rebinds rows to other positions, while their tasks are still
        // queued or finishing.
        home.downloadList.scrollBy(0, 5000);
        settle();
        assertRowsShowTheirOwnResult(home);
        home.downloadList.scrollBy(0, -5000);
        settle();
        assertRowsShowTheirOwnResult(home);
        // Twelve tasks started for twelve URLs, so binding a row again never starts a second task.
        assertEquals(12, home.startedCount);
    }

    /** Each row on screen reads its own result: even rows' posts are missing, odd rows' are served. */
    public static void assertRowsShowTheirOwnResult(HomeFragment home) {
        for (int i = 0; i < home.urls.size(); i++) {
            // Rows off screen give null and are skipped; only the ones laid out are checked.
            if (row(home, i) != null) {
                assertEquals(i % 2 == 0 ? "Download failed" : "Downloaded", row(home, i).titleView.getText().toString());
            }
        }
    }

    /** Opens the first row's options and clicks the item; returns the activity that it starts. */
    public static Intent menu(HomeFragment home, int item) {
        row(home, 0).optionsLayout.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly, as the shadow popup lets the test reach it
        // without showing menu views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return started();
    }

    @Test
    public void clearAllAndBackAskWhileATaskRuns() throws Exception {
        post("abc.jpg", "photo");
        MainActivity activity = launch(new Intent());
        HomeFragment home = home(activity);
        queue(home, PHOTO);
        // idle starts the row's task but does not run it, so a download is still in progress here.
        idle();
        home.clearAllButton.performClick();
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, home.urls.size());
        // While a task runs, back opens a second, separate dialog instead of finishing the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit != clear && exit.isShowing());
        // Confirming the first dialog empties the list.
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, home.urls.size());

        settle();
        queue(home, PHOTO);
        settle();
        // With nothing running, clear all empties the list at once and back finishes the activity
        // with no dialog.
        home.clearAllButton.performClick();
        assertEquals(0, home.urls.size());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
