package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.e.a.b0;
import b.e.a.e0;
import b.e.a.r;
import b.e.a.t;
import b.e.a.u;
import b.e.a.w;
import b.e.a.x;
import b.e.a.y;
import b.e.a.z;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unico.instantsaver.R;

/**
 * Grid of downloaded media. Selection lives in checkedItems, keyed by position in items. While
 * selectionMode is true, taps toggle checks instead of opening files.
 */
public class MediaGridAdapter extends RecyclerView.g {

    public ArrayList<DownloadItem> items;
    public boolean selectionMode = false;
    /**
     * Keys are positions, so removing an item shifts which entry later keys point at. The delete
     * path clears the whole array after removing items.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    public Context context;
    public  MediaDownloader preferences;

    public a.b.p.a_2 actionMode;
    public a.b.p.a_2.a_3 actionModeCallback = new a.b.p.a_2.a_3() {
        @Override
        public boolean b(a.b.p.a_2 mode, Menu menu) {
            mode.d().inflate(R.menu.action_mode, menu);
            selectAllMenuItem = menu.findItem(R.id.select_all);
            return true;
        }

        @Override
        public boolean a(a.b.p.a_2 mode, Menu menu) {
            return false;
        }

        @Override
        public boolean a(a.b.p.a_2 mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.select_all: {
                    ArrayList<Integer> selectedItems = new ArrayList<>();
                    collectCheckedPositions(MediaGridAdapter.this, selectedItems);
                    // Equal counts mean every item is already checked, so the button unchecks
                    // everything and finishes the mode instead.
                    if (selectedItems.size() == items.size()) {
                        // uncheck all
                        checkedItems.clear();
                        a_5.b();
                        mode.a();
                        selectionMode = false;
                    } else {
                        // check all
                        for (int i = 0; i < items.size(); i ++) {
                            checkedItems.put(i, true);
                        }
                        item.setIcon(R.drawable.ic_menu_check_all);
                    }
                    a_5.b();
                    break;
                }

                case R.id.delete: {
                    selectionMode = false;
                    // Checked positions come out in ascending order, and each removal shifts later
                    // items left by one. Subtracting the number already removed keeps the index
                    // right: checked 1 and 3 removes index 1, then index 3 - 1 = 2.
                    int i = 0;
                    ArrayList<Integer> selectedItems = new ArrayList<>();
                    collectCheckedPositions(MediaGridAdapter.this, selectedItems);
                    for (int position: selectedItems) {
                        int temp = position - i;
                        // The file is deleted before its entry is dropped. preferences is assigned
                        // when a view holder is created.
                        preferences.deleteMedia(items.get(temp).path);
                        items.remove(temp);
                        i++;
                    }
                    a_5.b();
                    selectedItems.clear();
                    checkedItems.clear();

                    // announce the change once the list is empty
                    if (items.size() == 0) {
                        context.sendBroadcast(new Intent(context.getString(R.string.notify_data_set_changed)));
                    }

                    mode.a();
                    break;
                }
            }
            return false;
        }

        // Runs however the mode ends, so later taps open files again.
        @Override
        public void a(a.b.p.a_2 mode) {
            selectionMode = false;
            checkedItems.clear();
            a_5.b();
        }
    };
    public MenuItem selectAllMenuItem;

    public MediaGridAdapter(Context context, ArrayList<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.d0 b(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.grid_item, parent, false);

        // Each holder creation replaces the shared instance with a new one.
        preferences = new MediaDownloader(context);

        return new MediaViewHolder(itemView);
    }

    @Override
    public void b(RecyclerView.d0 holder, final int position) {
        MediaViewHolder viewHolder = (MediaViewHolder)holder;
        final MediaDownloader downloader = new MediaDownloader(context);

        final DownloadItem item = items.get(position);
        final String path = item.path;
        final boolean isVideo = item.isVideo;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Square target of half the screen width, e.g. 1080 px wide gives 540 x 540.
        int size = metrics.widthPixels/2;

        if (isVideo) {
            y request = u.a().a(new File(path));
            request.a(r.NO_CACHE);
            request.a(b.e.a.q.NO_CACHE);
            request.b_4.a(size, size);
            request.a(viewHolder.thumbnail, null);
            viewHolder.label.setVisibility(View.GONE);
        } else {
            //load video thumbnail
            Context ctx = context;
            if (ctx == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            Context applicationContext = ctx.getApplicationContext();
            VideoThumbnailHandler thumbnailHandler = new VideoThumbnailHandler();
            List<z> requestHandlers = new ArrayList<>();
            if (requestHandlers.contains(thumbnailHandler)) {
                throw new IllegalStateException("RequestHandler already registered.");
            }
            requestHandlers.add(thumbnailHandler);
            t imageDownloader = new t(applicationContext);
            b.e.a.n memoryCache = new b.e.a.n(applicationContext);
            w executorService = new w();
            u.e_2 requestTransformer = u.e_2.a;
            b0 stats = new b0(memoryCache);
            b.e.a.i dispatcher = new b.e.a.i(applicationContext, executorService, u.o, imageDownloader, memoryCache, stats);
            u picasso = new u(applicationContext, dispatcher, memoryCache, requestTransformer, requestHandlers, stats, null, false, false);
            // VideoThumbnailHandler only claims uris whose scheme is "video", which matches the
            // "video:" prefix used here.
            String videoUri = b.b.a.a.a_2.b("video:", path);
            y request;
            if (videoUri == null) {
                request = new y(picasso, null, 0);
            } else {
                // A whitespace-only string is rejected rather than parsed as a uri.
                if (videoUri.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                request = new y(picasso, Uri.parse(videoUri), 0);
            }
            request.a(r.NO_CACHE);
            request.a(b.e.a.q.NO_CACHE);
            request.b_4.a(size, size);
            request.a(viewHolder.thumbnail, null);
            u.a().a(new File(path))
                    .a(viewHolder.thumbnail, null);
            viewHolder.label.setVisibility(View.VISIBLE);
        }

        // Both listeners keep the position bound here, so items must be rebound after they move
        // for taps to reach the right entry.
        viewHolder.thumbnail.setOnClickListener(new ItemClickListener(
                this,
                downloader,
                path,
                isVideo,
                position,
                viewHolder
        ));

        viewHolder.thumbnail.setOnLongClickListener(new ItemLongClickListener(
                this,
                position,
                viewHolder
        ));

        //show check icon
        boolean checked = checkedItems.get(position, false);
        if (checked) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int a() {
        return items.size();
    }

    public class MediaViewHolder extends RecyclerView.d0 {

        public ImageView thumbnail;
        public TextView label;
        public ImageView checkIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail= itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
            checkIcon = itemView.findViewById(R.id.check);
        }
    }

    /**
     * Appends in ascending order the positions whose value is true. Keys toggled off stay in the
     * array with false and are skipped. The list is not cleared first.
     */
    public static void collectCheckedPositions(MediaGridAdapter adapter, ArrayList<Integer> positions) {
        for (int i = 0; i < adapter.checkedItems.size(); i++) {
            int position = adapter.checkedItems.keyAt(i);
            if (adapter.checkedItems.get(position, false)) {
                positions.add(position);
            }
        }
    }


    /**
     * Makes a frame from the uri path for "video" uris. Returns null when there is no path or no
     * frame could be extracted.
     */
    public class VideoThumbnailHandler extends z {
        @Override
        public z.a_2 a(x data, int targetWidth) {
            if (data.d.getPath() == null)
                return null;

            Bitmap bmThumbnail;
            bmThumbnail = ThumbnailUtils.createVideoThumbnail(data.d.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

            if (bmThumbnail != null) {
                u.c_2 loadedFrom = u.c_2.DISK;
                e0.a(bmThumbnail, "bitmap == null");
                return new z.a_2(bmThumbnail, null, loadedFrom, 0);
            } else
                return null;
        }

        @Override
        public boolean a(x data) {
            return "video".equals(data.d.getScheme());
        }
    }
}
