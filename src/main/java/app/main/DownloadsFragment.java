/*
 * Shows the media saved in the Instant Saver folder as a two-column grid. Storage permission gates
 * the scan: if it is granted at creation the scan runs at once, otherwise the request's result
 * either scans or shows the denial text. A receiver registered on the activity rescans whenever a
 * notify_data_set_changed broadcast arrives, which DownloadTask sends after saving or deleting a
 * file. When a network is active, a banner ad is added to its container.
 */
package app.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

import unico.instantsaver.R;

public class DownloadsFragment extends Fragment {

    /**
     * Registered on the activity, so it is removed there, both in onDestroy and before each
     * replacement.
     */
    public DownloadsReceiver receiver;
    /**
     * Replaced whole by each finished scan, and only ever assigned on the UI thread.
     */
    public ArrayList<DownloadItem> files;
    public RecyclerView recyclerView;
    public MediaGridAdapter adapter;
    public TextView emptyView;

    public DownloadsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.downloads_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.downloads_view);
        emptyView = rootView.findViewById(R.id.no_downloads);
        files = new ArrayList<>();

        // Set before the early return, so the grid has a layout manager even without an activity
        // or context.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Without a host there is no activity to register the receiver on, and the view is
        // returned bare.
        if (getActivity() == null || getContext() == null) {
            return rootView;
        }

        Context context = getContext();
        PreferenceManager.getDefaultSharedPreferences(context);
        FirebaseAnalytics.getInstance(context);

        boolean permission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        if (permission) {
            loadFiles();
        } else {
            // Request code 0 is the one onRequestPermissionsResult handles.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.notify_data_set_changed));
        // A view created again replaces the receiver of the earlier one, which is removed first.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new DownloadsReceiver();
        getActivity().registerReceiver(receiver, intentFilter);

        boolean isConnected;

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any active network counts as connected here.
        isConnected = cm != null && cm.getActiveNetworkInfo() != null;

        if (isConnected) {

            AudienceNetworkAds.initialize(getContext());

            LinearLayout bannerAdContainer = rootView.findViewById(R.id.downloads_native_banner_ad_container);

            AdView adView = new AdView(getContext(),
                    getActivity().getString(R.string.banner_ad_downloads),
                    AdSize.BANNER_HEIGHT_50);

            boolean networkAvailable = false;

            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
                networkAvailable = true;
            }

            if (networkAvailable) {
                adView.loadAd();
            }

            // The ad view is added to its container even when loading was skipped.
            bannerAdContainer.addView(adView);
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver lives on the activity, so it is unregistered there when the fragment goes.
        if (getActivity() == null || receiver == null) {
            return;
        }

        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Scans on a worker thread and then swaps in a new adapter on the UI thread. The list is
     * new for each scan, so the list that the grid shows is never changed under it.
     */
    public final void loadFiles() {
        final ArrayList<DownloadItem> files = new ArrayList<>();

        new Thread(new Runnable() {

            @Override
            public void run() {

                File storageDir = Environment.getExternalStorageDirectory();
                File custom = new File(storageDir, "Instant Saver");

                // A scan that can't create the folder returns without touching the UI, so the grid
                // keeps its last state.
                if (!custom.exists() && !custom.mkdir()) {
                    return;
                }

                // listFiles returns null on an I/O error or when the path isn't a folder; that
                // case gives an empty list and shows the empty view.
                File[] mediaFiles = custom.listFiles();
                if (mediaFiles != null) {

                    for (File file : mediaFiles) {

                        if (!file.isFile()) {
                            continue;
                        }

                        // Only .jpg and .mp4 files are listed, the two suffixes DownloadTask saves
                        // under, with true for .jpg and false for .mp4.
                        if (file.getName().endsWith(".jpg")) {
                            files.add(new DownloadItem(file.getAbsolutePath(), true));
                        } else if (file.getName().endsWith(".mp4")) {
                            files.add(new DownloadItem(file.getAbsolutePath(), false));
                        }

                    }

                }

                // The fragment may have detached during the scan, and the result is then dropped.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DownloadsFragment.this.files = files;
                        // With nothing found the grid is hidden and the empty text shown, while
                        // the previous adapter stays set on the hidden grid.
                        if (files.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        adapter = new MediaGridAdapter(getContext(), files);
                        recyclerView.setAdapter(adapter);
                    }
                });

            }

        }).start();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (getContext() == null) {
            return;
        }

        switch (requestCode) {
            case 0:

                // grantResults can be empty when the request is interrupted, hence the length
                // check.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFiles();

                    emptyView.setText(getContext().getString(R.string.no_downloads));
                    // Hidden until the scan decides; an empty folder shows it again, now reading
                    // the no-downloads text.
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setText(getContext().getString(R.string.permission_denied));
                    emptyView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }


    /**
     * Ignores any action but notify_data_set_changed, and each match starts a full rescan with a
     * new adapter.
     */
    public class DownloadsReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null || !intent.getAction().equals(
                    context.getString(R.string.notify_data_set_changed))) {
                return;
            }

            DownloadsFragment.this.loadFiles();
        }

    }

}
