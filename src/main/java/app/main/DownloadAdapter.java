package app.main;

import android.content.Context;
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

        try {

            // Every call to onBindViewHolder starts a new task, so a row that is bound again
            // starts another download. A URL that fails to parse leaves the row showing its text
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
