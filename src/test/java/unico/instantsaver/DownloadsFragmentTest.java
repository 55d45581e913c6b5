/*
 * Checks the downloads page of MainActivity: a grid of saved images and videos that reloads on a
 * broadcast, shows a message when empty or denied storage, opens a tapped file outside the app or
 * in the app's own viewers by the open_with preference, and has a long-press selection mode with
 * select all and delete. Cells are looked up by file name, because the tests never rely on the
 * grid's order. The page loads in the background, so each step waits through Phone.runUntil
 * instead of a single idle.
 */
package unico.instantsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import app.main.DownloadsFragment;
import app.main.MediaGridAdapter;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest extends AppTestBase {

    public MainActivity activity;
    public DownloadsFragment downloads;

    public void open() {
        activity = launch(new Intent());
        // The downloads page is the second fragment the activity's manager holds, after home.
        downloads = (DownloadsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Moving the pager to page 1 is what starts the page's load.
        activity.viewPager.setCurrentItem(1);
        // The load ends either in a new adapter or in the visible empty message, so open waits for
        // whichever comes first.
        Phone.runUntil(() -> downloads.adapter != null || downloads.emptyView.getVisibility() == View.VISIBLE, 3000);
    }

    public static void save(String name) throws IOException {
        saved(name).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved(name))) {
            // Every file gets the same 8x8 JPEG bytes, so only the extension tells images, videos
            // and other files apart.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public MediaGridAdapter.MediaViewHolder cell(int position) {
        idle();
        return (MediaGridAdapter.MediaViewHolder) downloads.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public int cellOf(String name) {
        for (int i = 0; i < downloads.adapter.items.size(); i++) {
            // Matches the end of the path; gives -1 when absent, and cell(-1) then finds no holder
            // and returns null.
            if (downloads.adapter.items.get(i).path.endsWith(name)) return i;
        }
        return -1;
    }

    @Test
    public void gridShowsSavedMediaAndReloadsOnChange() throws Exception {
        open();
        assertEquals(View.VISIBLE, downloads.emptyView.getVisibility());
        assertEquals("No downloads yet", downloads.emptyView.getText().toString());

        save("a.jpg");
        save("b.mp4");
        // c.txt is saved too, yet the count of 2 below shows that only images and videos are
        // listed.
        save("c.txt");
        // This broadcast is the signal that makes the page reload; without it the new files stay
        // unseen.
        activity.sendBroadcast(new Intent(activity.getString(R.string.notify_data_set_changed)));
        // The wait lasts until the image cell has a decoded thumbnail, since decoding finishes
        // after the cell first binds.
        Phone.runUntil(() -> downloads.adapter != null && cell(1) != null && cell(cellOf("a.jpg")).thumbnail.getDrawable() != null, 5000);
        assertEquals(2, downloads.adapter.getItemCount());
        assertEquals(View.GONE, downloads.emptyView.getVisibility());
        assertNotNull(cell(cellOf("a.jpg")).thumbnail.getDrawable());
        assertEquals(View.GONE, cell(cellOf("a.jpg")).label.getVisibility());
        // Video cells show their label and image cells hide it, so this is how the two are told
        // apart on screen.
        assertEquals(View.VISIBLE, cell(cellOf("b.mp4")).label.getVisibility());

        MediaGridAdapter shown = downloads.adapter;
        // After b.mp4 is deleted, the old adapter is kept so the test can show it was not changed
        // in place.
        saved("b.mp4").delete();
        activity.sendBroadcast(new Intent(activity.getString(R.string.notify_data_set_changed)));
        idle();
        // One idle is not enough for the reload, so the grid still shows the old two items.
        assertEquals(2, shown.items.size());
        // A reload installs a new adapter instead of editing the old one, so the wait is for the
        // field to change.
        Phone.runUntil(() -> downloads.adapter != shown, 3000);
        assertEquals(1, downloads.adapter.getItemCount());
    }

    @Test
    public void refusedPermissionShowsTheDenial() {
        // With storage denied, open makes the page ask for the permission, and the request is read
        // back below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The refusal is delivered by hand through the activity, which must pass it on to the
        // downloads page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, downloads.emptyView.getVisibility());
        assertEquals("Storage permission denied", downloads.emptyView.getText().toString());
    }

    @Test
    public void tapOpensExternallyOrInTheApp() throws Exception {
        save("a.jpg");
        save("b.mp4");
        open();
        Phone.runUntil(() -> cell(1) != null, 3000);
        cell(cellOf("a.jpg")).thumbnail.performClick();
        assertEquals("image/*", started().getType());
        cell(cellOf("b.mp4")).thumbnail.performClick();
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());

        // commit writes the value at once, so the very next tap already reads "App" and opens
        // VideoViewer or ImageViewer with the file's path.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("open_with", "App").commit();
        cell(cellOf("b.mp4")).thumbnail.performClick();
        video = started();
        assertEquals(VideoViewer.class.getName(), video.getComponent().getClassName());
        assertEquals(saved("b.mp4").getAbsolutePath(), video.getStringExtra("path"));
        cell(cellOf("a.jpg")).thumbnail.performClick();
        assertEquals(ImageViewer.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void selectionChecksTogglesSelectsAllAndDeletes() throws Exception {
        save("a.jpg");
        save("b.mp4");
        save("c.jpg");
        open();
        Phone.runUntil(() -> cell(2) != null, 3000);
        MediaGridAdapter adapter = downloads.adapter;
        // A long press starts action mode and checks the pressed cell.
        cell(0).thumbnail.performLongClick();
        assertNotNull(adapter.actionMode);
        assertTrue(adapter.checkedItems.get(0));
        cell(1).thumbnail.performClick();
        // In selection mode a plain tap toggles a cell: cell 1 is now checked and cell 0 is
        // unchecked again.
        cell(0).thumbnail.performClick();
        assertEquals(View.GONE, cell(0).checkIcon.getVisibility());
        assertEquals(View.VISIBLE, cell(1).checkIcon.getVisibility());

        // With one of three cells checked, select all checks all three.
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.select_all));
        assertTrue(adapter.checkedItems.get(0) && adapter.checkedItems.get(1) && adapter.checkedItems.get(2));
        // Pressed again when every cell is checked, select all clears the checks and leaves
        // selection mode.
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.select_all));
        assertFalse(adapter.selectionMode);
        assertEquals(0, adapter.checkedItems.size());

        // Cells 0 and 2 are then selected and deleted, so only the file at position 1 is left,
        // both in the adapter and on disk.
        String kept = adapter.items.get(1).path;
        cell(0).thumbnail.performLongClick();
        cell(2).thumbnail.performClick();
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode, adapter.actionMode.getMenu().findItem(R.id.delete));
        assertEquals(1, adapter.getItemCount());
        assertEquals(kept, adapter.items.get(0).path);
        assertEquals(1, saved("").listFiles().length);
    }
}
