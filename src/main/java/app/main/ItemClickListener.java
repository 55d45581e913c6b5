/*
 * Handles a tap on a grid thumbnail. Outside selection mode it opens the file, passing whether it
 * is a video. In selection mode it toggles that position in the adapter's checked set and its
 * check icon. It then sets the select-all icon from how many items are checked. When nothing is
 * left checked it ends the action mode.
 */
package app.main;

import android.view.View;

import java.util.ArrayList;

import unico.instantsaver.R;

public class ItemClickListener implements View.OnClickListener {

    public final MediaGridAdapter adapter;
    public final MediaDownloader helper;
    public final String path;
    public final boolean isImage;
    /**
     * Adapter position captured when the holder was bound; it is the key into checkedItems.
     */
    public final int position;
    public final MediaGridAdapter.MediaViewHolder holder;

    public ItemClickListener(MediaGridAdapter adapter,
                             MediaDownloader helper,
                             String path,
                             boolean isImage,
                             int position,
                             MediaGridAdapter.MediaViewHolder holder) {

        this.adapter = adapter;
        this.helper = helper;
        this.path = path;
        this.isImage = isImage;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode) {
            helper.openFile(path, !isImage);
        } else {
            // Reads the old state before writing the flipped one, so checked here means "was
            // checked" and the icon is hidden in that case.
            boolean checked = adapter.checkedItems.get(position, false);
            adapter.checkedItems.put(position, !checked);

            if (checked) {
                holder.checkIcon.setVisibility(View.GONE);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
            }

            ArrayList<Integer> selectedItems = new ArrayList<>();
            MediaGridAdapter.collectCheckedPositions(adapter, selectedItems);
            // With 4 items, 4 checked shows the check-all icon and 2 checked shows the uncheck-all
            // icon. With 0 checked, selection ends and onDestroyActionMode resets the mode and
            // redraws.
            if (selectedItems.size() != 0 && adapter.items.size() == selectedItems.size()) {
                adapter.selectAllMenuItem.setIcon(R.drawable.ic_menu_check_all);
            } else if (selectedItems.size() != 0) {
                adapter.selectAllMenuItem.setIcon(R.drawable.ic_menu_uncheck_all);
            } else {
                adapter.checkedItems.clear();
                if (adapter.actionMode != null) {
                    adapter.actionMode.finish();
                }
            }
        }
    }
}
