package app.main;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import unico.instantsaver.R;

/**
 * Shows one card per URL string in items. Binding a row also starts a DownloadTask for that URL
 * and position.
 */
public class DownloadAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<String> items;
    // Each row's task by position, so that a row bound again gets its task moved onto the holder
    // instead of a second download. HomeFragment.clearAll empties it with the rows.
    public SparseArray<DownloadTask> tasks = new SparseArray<>();

    public DownloadAdapter(Context context, ArrayList<String> items) {

        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        ItemHolder itemHolder = (ItemHolder) viewHolder;
        itemHolder.urlView.setText(items.get(position));

        // A task that wrote to this holder for another row goes on in a spare holder, not shown.
        Object previous = itemHolder.cardView.getTag();
        DownloadTask task = tasks.get(position);
        if (previous != null && previous != task) {
            ((DownloadTask) previous).moveTo((ItemHolder) onCreateViewHolder(null, 0));
        }
        if (task != null) {
            task.moveTo(itemHolder);
            return;
        }

        try {

            // Only a row's first binding starts a task; one bound again got its task above. A
            // URL that fails to parse leaves the row showing its text
            // with no task attached.
            new DownloadTask(context, this, items, position, itemHolder.cardView, itemHolder.titleView, itemHolder.progressBar, itemHolder.optionsLayout).execute(new URL[]{new URL(items.get(position))});

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the view lookups from the download_item layout so binding does not repeat
     * findViewById.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView, urlView;
        public CardView cardView;
        public ProgressBar progressBar;
        public LinearLayout optionsLayout;

        public ItemHolder(View itemView) {

            super(itemView);

            cardView = itemView.findViewById(R.id.download_item);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.url);
            progressBar = itemView.findViewById(R.id.progressBar);
            optionsLayout = itemView.findViewById(R.id.item_option);

        }

    }


}
