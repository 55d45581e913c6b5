/*
 * Shows a URL field and a list of download tasks, and starts a task for an Instagram link typed,
 * pasted, shared into the activity or found on the clipboard. startDownload checks storage
 * permission, the URL and the network in turn before appending the URL to the list behind
 * DownloadAdapter. If permission is missing, the URL is kept in pendingUrl and retried in
 * onRequestPermissionsResult. A broadcast receiver counts task-added and task-executed actions,
 * and the clear-all button uses those counts to decide whether to ask for confirmation. A banner
 * ad is created only when the network is available.
 */
package app.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

import unico.instantsaver.R;

public class HomeFragment extends Fragment {

    /**
     * View fields are assigned in onCreateView and read by the static helpers prefillUrl and
     * clearAll, so those helpers must only run after the view exists.
     */
    public EditText urlEditText;
    public RecyclerView downloadList;
    public ArrayList<String> urls;
    public DownloadAdapter downloadAdapter;
    public Button clearAllButton;
    /**
     * Holds the URL whose download waited for the storage permission request, so startDownload can
     * run again with it once permission is granted.
     */
    public String pendingUrl;

    public AdView bannerAd;
    public MediaDownloader helper;
    public BroadcastReceiver receiver;

    /**
     * Counted by DownloadReceiver; equal values mean every announced task has reported completion,
     * for example 3 added and 3 executed.
     */
    public int startedCount = 0, completedCount = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        helper = new MediaDownloader(Objects.requireNonNull(getContext()));
        urlEditText = view.findViewById(R.id.url_edit_text);
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any earlier "Invalid Url" or "Url is empty" error as soon as typing
                // starts in an empty field.
                if (charSequence.length() == 0) {
                    urlEditText.setError(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // nothing to do
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing to do
            }
        });
        Button pasteBtn = view.findViewById(R.id.paste_btn);
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefillUrl(HomeFragment.this);
            }
        });
        downloadList = view.findViewById(R.id.download_list);
        urls = new ArrayList<>();
        downloadAdapter = new DownloadAdapter(getContext(), urls);
        downloadList.setLayoutManager(new LinearLayoutManager(getActivity()));
        downloadList.setAdapter(downloadAdapter);
        clearAllButton = view.findViewById(R.id.clear_all);
        clearAllButton.setVisibility(View.GONE);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No task is running, so the list is cleared without a dialog; otherwise the user
                // must confirm with "Yes".
                if (startedCount == completedCount) {
                    clearAll(HomeFragment.this);
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme_AlertDialog));
                alert.setIcon(android.R.drawable.stat_sys_warning);
                alert.setTitle("Task is not completed");
                alert.setMessage("Do you really want to clear all downloading tasks?");
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll(HomeFragment.this);
                    }
                });
                alert.create().show();
            }
        });
        FloatingActionButton downloadBtn = view.findViewById(R.id.download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = String.valueOf(urlEditText.getText());
                startDownload(url);
            }
        });

        // A share intent fills the field and starts the download at once; otherwise the clipboard
        // is used only to prefill the field, and only when it holds an Instagram URL.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                urlEditText.setText(url);

                try {
                    startDownload(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String clipText = helper.getClipboardText();
                if (clipText != null && helper.isInstagramUrl(helper.getClipboardText())) {
                    if (helper.getClipboardText() != null) {
                        urlEditText.setText(helper.getClipboardText());
                    }
                }
            }
        }

        // The ad SDK is initialised and the banner added only when a network is available, so
        // bannerAd may stay null and onDestroy checks for that.
        if (helper.isNetworkAvailable()) {
            AudienceNetworkAds.initialize(getContext());

            LinearLayout adContainer = view.findViewById(R.id.home_native_banner_ad_container);
            bannerAd = new AdView(getContext(), getActivity().getString(R.string.banner_ad_home), AdSize.BANNER_HEIGHT_50);
            if (helper.isNetworkAvailable()) {
                bannerAd.loadAd();
            }
            adContainer.addView(bannerAd);
        }

        // The receiver listens for the two actions whose names come from string resources, the
        // same names DownloadReceiver compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.task_added));
        intentFilter.addAction(getString(R.string.task_executed));

        // A view created again replaces the receiver of the earlier one, which is removed first.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new DownloadReceiver();
        getContext().registerReceiver(receiver, intentFilter);

        return view;
    }

    /**
     * Copies the clipboard text into the URL field without checking that it is an Instagram URL,
     * unlike the prefill in onCreateView.
     */
    public static void prefillUrl(HomeFragment fragment) {
        if (fragment.helper.getClipboardText() != null) {
            fragment.urlEditText.setText(fragment.helper.getClipboardText());
        }
    }

    /**
     * Empties both the fragment's URL list and the adapter's tasks list before notifying, then
     * hides the list and the clear-all button until the next download.
     */
    public static void clearAll(HomeFragment fragment) {
        fragment.urls.clear();
        fragment.downloadAdapter.tasks.clear();
        fragment.downloadList.setVisibility(View.GONE);
        fragment.clearAllButton.setVisibility(View.GONE);
        fragment.downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while the fragment is detached. Then, in order: no storage permission sends a
     * request and keeps the URL; a non-Instagram URL sets a field error ("Url is empty" if the
     * field is blank); no network shows a toast; otherwise the URL is appended.
     */
    public final void startDownload(String url) {
        if (getActivity() != null && getContext() != null) {
            if (helper.hasStoragePermission()) {
                if (helper.isInstagramUrl(url)) {
                    if (helper.isNetworkAvailable()) {
                        // The list and clear-all button are hidden by clearAll and at creation, so
                        // each accepted download shows them again.
                        downloadList.setVisibility(View.VISIBLE);
                        clearAllButton.setVisibility(View.VISIBLE);
                        int previousSize = urls.size();
                        urls.add(url);
                        // One item was added at index previousSize, e.g. 3 after three earlier items.
                        downloadAdapter.notifyItemRangeInserted(previousSize, 1);
                    } else {
                        Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (urlEditText.getText().length() > 0) {
                        urlEditText.setError("Invalid Url");
                    } else {
                        urlEditText.setError("Url is empty");
                    }
                }
            } else {
                // Request code 0 is the one onRequestPermissionsResult handles; the URL is stored
                // first because that callback has no other way to get it.
                pendingUrl = url;
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String[] permissions,
                  int[] grantResults) {
        if (getActivity() != null && getContext() != null) {
            switch (requestCode) {
                case 0: {
                    // An empty result array, which the platform can return when the request is
                    // interrupted, is treated like a denial.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        startDownload(pendingUrl);
                        // Sends the notify_data_set_changed broadcast after access is granted, for
                        // any receiver registered for that action.
                        getContext().sendBroadcast(new Intent(getContext().getString(R.string.notify_data_set_changed)));
                    } else {
                        Toast.makeText(getContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                        // Storage access is required, so a denial closes the whole activity
                        // instead of leaving the fragment unusable.
                        getActivity().finish();
                    }
                    break;
                }
            }
        }
    }

    // track the number of task added and completed
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching action adds one to its counter. A null action is ignored, and so is
            // any action matching neither name.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(getString(R.string.task_added))) {
                    startedCount++;
                }

                if (intent.getAction().equals(getString(R.string.task_executed))) {
                    completedCount++;
                }
            }
        }
    }
}
