/*
 * Starts selection mode on a long press of a grid thumbnail. It opens the support action mode with
 * the adapter's callback, marks the pressed position as checked and sets the select-all icon from
 * the checked count. A long press while selection mode is already on does nothing more, but is
 * still consumed.
 */
package app.main;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unico.instantsaver.R;

public class ItemLongClickListener implements View.OnLongClickListener {

    public final MediaGridAdapter adapter;
    public final int position;
    public final MediaGridAdapter.MediaViewHolder holder;

    public ItemLongClickListener(MediaGridAdapter adapter, int position, MediaGridAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!adapter.selectionMode) {
            // show action mode
            adapter.actionMode = ((AppCompatActivity)adapter.context).startSupportActionMode(adapter.actionModeCallback);
            adapter.selectionMode = true;
            adapter.checkedItems.put(position, true);
            holder.checkIcon.setVisibility(View.VISIBLE);
            ArrayList<Integer> selectedItems = new ArrayList<>();
            MediaGridAdapter.collectCheckedPositions(adapter, selectedItems);
            if (selectedItems.size() != 0 && adapter.items.size() == selectedItems.size()) {
                adapter.selectAllMenuItem.setIcon(R.drawable.ic_menu_check_all);
            } else if (selectedItems.size() != 0) {
                adapter.selectAllMenuItem.setIcon(R.drawable.ic_menu_uncheck_all);
            }
            // Redraws every cell so each bound holder reads the new checked state.
            adapter.notifyDataSetChanged();
        }
        // Returning true consumes the press in both modes, so no plain click follows it.
        return true;
    }
}
