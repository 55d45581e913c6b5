/*
 * Feeds a list view with rows that each show one MenuItemData's icon to the left of its title.
 * Rows are inflated only when no recycled view is passed in, and the text and icon are set on
 * every call. getItem and getItemId both return the position itself, so callers index into items
 * on their own.
 */
package app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import unico.instantsaver.R;

public class MenuAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<MenuItemData> items;

    public MenuAdapter(Context context, ArrayList<MenuItemData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.list_item, parent, false);
        }

        TextView title = view.findViewById(R.id.title);
        // The icon and the text are both set on each call so a recycled row never keeps the
        // previous item's content.
        title.setCompoundDrawablesWithIntrinsicBounds(items.get(position).iconResId, 0, 0, 0);
        title.setText(items.get(position).title);

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
