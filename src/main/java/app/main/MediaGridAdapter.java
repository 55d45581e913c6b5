/*
 * Displays saved images and videos as a grid of square thumbnails and manages a multi-select
 * action mode over them. onBindViewHolder loads each thumbnail with Picasso, using the video
 * handler for videos, and attaches click and long-click listeners that share this adapter's
 * selectionMode and checkedItems. The action mode's callback handles select-all toggling and
 * deletion of checked files. It broadcasts notify_data_set_changed once the list becomes empty.
 * Ending the action mode always clears the selection and redraws.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.util.ArrayList;

import unico.instantsaver.R;

public class MediaGridAdapter extends RecyclerView.Adapter {

    public ArrayList<DownloadItem> items;
    public boolean selectionMode = false;
    /**
     * Keyed by adapter position; an entry may be stored as false after a tap unchecks it, so
     * readers go through collectCheckedPositions, which skips false values.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    public Context context;
    /**
     * Assigned in onCreateViewHolder and used when deleting, so deletion relies on at least one
     * holder having been created.
     */
    public  MediaDownloader helper;

    public ActionMode actionMode;
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode, menu);
            // Set each time the action mode is created; the click listeners change its icon and
            // expect it to be assigned first.
            selectAllMenuItem = menu.findItem(R.id.select_all);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.select_all: {
                    ArrayList<Integer> selectedItems = new ArrayList<>();
                    collectCheckedPositions(MediaGridAdapter.this, selectedItems);
                    // When every item is already checked, the button unchecks all and ends the
                    // mode. Otherwise it checks positions 0 to size-1 and shows the check-all
                    // icon.
                    if (selectedItems.size() == items.size()) {
                        // uncheck all
                        checkedItems.clear();
                        notifyDataSetChanged();
                        mode.finish();
                        selectionMode = false;
                    } else {
                        // check all
                        for (int i = 0; i < items.size(); i ++) {
                            checkedItems.put(i, true);
                        }
                        item.setIcon(R.drawable.ic_menu_check_all);
                    }
                    notifyDataSetChanged();
                    break;
                }

                case R.id.delete: {
                    selectionMode = false;
                    int i = 0;
                    ArrayList<Integer> selectedItems = new ArrayList<>();
                    collectCheckedPositions(MediaGridAdapter.this, selectedItems);
                    // Positions come in ascending order, and i counts removals so far. Selected 1,
                    // 3 and 4 map to indexes 1, then 2, then 2 again. If a file is not deleted, i
                    // stays the same.
                    for (int position: selectedItems) {
                        int index = position - i;
                        // The file is deleted before its entry is dropped. helper is assigned
                        // when a view holder is created.
                        // An entry whose file is not deleted stays.
                        if (!helper.deleteMedia(items.get(index).path)) continue;
                        items.remove(index);
                        i++;
                    }
                    notifyDataSetChanged();
                    selectedItems.clear();
                    checkedItems.clear();

                    // announce the change once the list is empty
                    if (items.size() == 0) {
                        context.sendBroadcast(new Intent(context.getString(R.string.notify_data_set_changed)));
                    }

                    mode.finish();
                    break;
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the system back action, so selection state
            // never outlives the action bar.
            selectionMode = false;
            checkedItems.clear();
            notifyDataSetChanged();
        }
    };
    public MenuItem selectAllMenuItem;

    public MediaGridAdapter(Context context, ArrayList<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.grid_item, parent, false);

        // Replaced on every holder creation; all instances are built from the same context.
        helper = new MediaDownloader(context);

        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MediaViewHolder viewHolder = (MediaViewHolder)holder;
        // A fresh downloader per bind is handed to the click listener for opening the file.
        final MediaDownloader downloader = new MediaDownloader(context);

        final DownloadItem item = items.get(position);
        final String path = item.path;
        final boolean isImage = item.isImage;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Thumbnails are decoded at half the screen width, e.g. 540×540 on a 1080-pixel-wide
        // screen.
        int size = metrics.widthPixels/2;

        if (isImage) {
            RequestCreator request = Picasso.get().load(new File(path));
            // Both caches are skipped, so a file replaced on disk at the same path is decoded
            // again.
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
            request.networkPolicy(NetworkPolicy.NO_CACHE);
            request.resize(size, size);
            request.into(viewHolder.thumbnail, null);
            viewHolder.label.setVisibility(View.GONE);
        } else {
            //load video thumbnail
            Picasso picasso = new Picasso.Builder(context).addRequestHandler(new VideoThumbnailHandler()).build();
            // The "video:" prefix makes canHandleRequest in VideoThumbnailHandler claim the
            // request, so the frame comes from ThumbnailUtils instead of decoding the file.
            RequestCreator request = picasso.load("video:" + path);
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
            request.networkPolicy(NetworkPolicy.NO_CACHE);
            request.resize(size, size);
            request.into(viewHolder.thumbnail, null);
            Picasso.get().load(new File(path))
                    .into(viewHolder.thumbnail, null);
            viewHolder.label.setVisibility(View.VISIBLE);
        }

        viewHolder.thumbnail.setOnClickListener(new ItemClickListener(
                this,
                downloader,
                path,
                isImage,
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
    public int getItemCount() {
        return items.size();
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {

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
     * Appends only the positions stored as true, in ascending key order as SparseBooleanArray
     * keeps them; the delete loop depends on that order.
     */
    public static void collectCheckedPositions(MediaGridAdapter adapter, ArrayList<Integer> positions) {
        for (int i = 0; i < adapter.checkedItems.size(); i++) {
            int position = adapter.checkedItems.keyAt(i);
            if (adapter.checkedItems.get(position, false)) {
                positions.add(position);
            }
        }
    }


    public class VideoThumbnailHandler extends RequestHandler {
        @Override
        public Result load(Request data, int targetWidth) {
            // Returning null makes Picasso treat the request as failed.
            if (data.uri.getPath() == null)
                return null;

            Bitmap bmThumbnail;
            // MINI_KIND asks for the small frame size; a file that cannot be read gives null, and
            // null is returned too.
            bmThumbnail = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

            if (bmThumbnail != null) {
                return new Result(bmThumbnail, Picasso.LoadedFrom.DISK);
            } else
                return null;
        }

        @Override
        public boolean canHandleRequest(Request data) {
            // Only URIs with the "video" scheme reach this handler; file loads go to Picasso's
            // built-in handlers.
            return "video".equals(data.uri.getScheme());
        }
    }
}
