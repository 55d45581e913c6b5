/*
 * Drives one download row through its life on the UI and a worker thread. onPreExecute shows the
 * downloading state, wires the card and options listeners and registers the task in the adapter's
 * per-position map. doInBackground turns the page URL into media through MediaDownloader and hands
 * off to downloadFile, and onPostExecute records the outcome in state and broadcasts it. The click
 * listeners read state, so what the card and menu offer follows it: open and Delete once saved,
 * Retry once finished. Every view write goes through the weak references, which moveTo repoints at
 * another holder when the row is bound again.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import unico.instantsaver.R;

/**
 * Handles one row in two steps. It fetches JSON from the address built by helper.buildJsonUrl and
 * parses it. It then saves the media into the "Instant Saver" folder on external storage. The
 * result is a Boolean. Context and the views of a shown row are held through weak references.
 */
public class DownloadTask extends AsyncTask {

    /**
     * Views of the row as it is bound now; moveTo replaces these four, so code reads them through
     * get() at the moment of use rather than keeping a view.
     */
    public WeakReference<LinearLayout> optionsRef;
    public WeakReference<ProgressBar> progressRef;
    public WeakReference<TextView> titleRef;
    public WeakReference<CardView> cardRef;
    public WeakReference<ArrayList> listRef;
    public WeakReference<DownloadAdapter> adapterRef;
    public WeakReference<Context> contextRef;
    /**
     * The row position used as the key in the adapter's tasks map, both here and when Retry builds
     * the next task.
     */
    public WeakReference<Integer> positionRef;

    public URL url;
    /**
     * The page address as first passed in, kept apart from url, which doInBackground overwrites
     * with the JSON address; Retry starts again from this one.
     */
    public URL pageUrl;
    public MediaDownloader helper;
    /**
     * fileName and isVideo come from the parsed JSON and name the saved file; filePath is what
     * Open and Delete act on; originalUrl and mediaUrl feed the two share items.
     */
    public String fileName, mediaUrl, filePath, originalUrl;
    public boolean isVideo = false;
    public PopupMenu popupMenu;
    public View.OnClickListener cardListener, optionsListener;
    // The holder whose views this task writes to, held here for a spare one that nothing shows.
    public DownloadAdapter.ItemHolder holder;
    /**
     * Cleared once the response has no length, after which progress updates switch the bar to
     * indeterminate instead of setting a value.
     */
    public boolean determinate = true;
    // 0 while downloading, stateSaved once the file is saved, stateFinished after a failure or deletion
    public int state = 0, stateSaved = 1, stateFinished = 2;

    /**
     * Streams the media at url into the folder on the worker thread, returning true when the file
     * is complete and false on any folder, path, cancellation or I/O failure; it reads fileName
     * and isVideo, so doInBackground sets them before calling.
     */
    public final boolean downloadFile(URL url) {

        Context context = Objects.requireNonNull(getContext());
        helper = new MediaDownloader(context);

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength;
            long total = 0;

            // getContentLength gives -1 when the server sends no length, and then no percentage
            // can be computed.
            int fileLength = urlConnection.getContentLength();

            if (fileLength == -1) {
                determinate = false;
                // A single update so that onProgressUpdate sees determinate false and sets the bar
                // spinning.
                publishProgress(new Integer[]{0});
            }

            helper.shortcode = fileName;
            helper.isVideo = isVideo;

            File storageDir = Environment.getExternalStorageDirectory();
            File custom = new File(storageDir, "Instant Saver");

            // mkdir creates only the last folder; if it is absent and can't be made, nothing can
            // be saved.
            if (!custom.exists() && !custom.mkdir()) {
                return false;
            }

            // For example shortcode abc with isVideo false gives the path Instant Saver/abc.jpg.
            File file = new File(custom.getAbsolutePath()
                    + "/" + (helper.isVideo ? helper.shortcode + ".mp4" :
                    helper.shortcode + ".jpg"));

            // Comparing canonical paths keeps the file inside the folder: a shortcode with ../
            // parts that resolves elsewhere no longer starts with the folder path, and the method
            // returns false before writing. The separator is appended so that a sibling such as
            // Instant Saver2 can't pass as a prefix match.
            String baseDir = custom.getCanonicalPath();
            if (!baseDir.endsWith(File.separator)) {
                baseDir += File.separator;
            }
            if (!file.getCanonicalPath().startsWith(baseDir)) {
                return false;
            }

            // Assigned only after the check, so Open and Delete act on a path inside the folder.
            filePath = file.getAbsolutePath();

            // An existing file of the same name and full length is done: not downloaded again, and
            // the bar jumps to 100.
            // A shorter one, left by a download that stopped midway, is written again.
            if (file.exists() && file.length() == fileLength) {
                publishProgress(new Integer[]{100});
                return true;
            } else {

                // Also reached whenever fileLength is -1, since an existing file's length is never
                // -1; opening the stream truncates any earlier content.
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                while (true) {

                    bufferLength = inputStream.read(buffer);

                    if (bufferLength != -1) {
                        // Checked per chunk, so a cancelled task stops within one 1 KB read; the
                        // partly written file stays, and a later run rewrites it because its
                        // length differs.
                        if (isCancelled()) {
                            fileOutputStream.close();
                            return false;
                        }
                        total += bufferLength;

                        fileOutputStream.write(buffer, 0, bufferLength);

                        if (urlConnection.getContentLength() != -1) {
                            // 100L forces long arithmetic so that total times 100 can't overflow
                            // an int on files over about 21 MB; for example 512 of 2048 bytes
                            // gives 25.
                            publishProgress(new Integer[]{(int) (100L * total / urlConnection.getContentLength())});
                        }

                    } else {
                        // read returns -1 only at the end of the stream.
                        break;
                    }

                }
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;

            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Runs on the worker thread: the page URL becomes the JSON address, the JSON is read whole and
     * parsed into helper, and its shortcode, type and media URL are copied into fields before
     * downloadFile. Any failing step returns false, which onPostExecute shows as failed.
     */
    @Override
    public Object doInBackground(Object[] objects) {

        helper = new MediaDownloader(getContext());
        Boolean result = false;
        url = ((URL[]) objects)[0];
        originalUrl = url.toString();
        pageUrl = url;
        String json, jsonUrl = helper.buildJsonUrl(url.toString());

        try {
            // If the built address doesn't parse, url stays the page URL and the request below
            // goes there instead.
            url = new URL(jsonUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        try {

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();

            // Any status other than 200 counts as a failure without the body being read.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStreamReader isr = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                int i;

                // Reads one char at a time, so cancellation is checked after each character.
                while ((i = reader.read()) != -1) {
                    builder.append((char) i);

                    if (isCancelled()) {
                        return false;
                    }
                }

                json = builder.toString();
            } else {
                return false;
            }


        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        try {
            // The helper fields read below are taken only after this call; any exception it throws
            // fails the task.
            helper.parseJson(json);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {

            fileName = helper.shortcode;
            isVideo = helper.isVideo;
            mediaUrl = helper.mediaUrl;

            // new URL throws MalformedURLException, an IOException, when mediaUrl doesn't parse,
            // which lands in the catch below.
            result = downloadFile(new URL(mediaUrl));

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * Runs on the UI thread with doInBackground's Boolean; the views are fetched through the
     * references now, so a row moved by moveTo in the meantime still gets the result.
     */
    @Override
    public void onPostExecute(Object aBoolean) {

        if ((Boolean) aBoolean) {

            titleRef.get().setText(getContext().getString(R.string.downloaded));
            state = stateSaved;

            // notify_data_set_changed is the action DownloadsFragment's receiver listens for, so
            // the saved file shows up in the downloads grid.
            getContext().sendBroadcast(new Intent(
                    getContext().getString(R.string.notify_data_set_changed)));

            Intent mediaScanIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");

            mediaScanIntent.setData(Uri.parse("file://" + filePath));
            getContext().sendBroadcast(mediaScanIntent);

        } else {

            titleRef.get().setText(getContext().getString(R.string.download_failed));
            state = stateFinished;
            progressRef.get().setVisibility(View.GONE);
        }

        // task_executed goes out after either outcome, pairing with task_added from onPreExecute.
        getContext().sendBroadcast(new Intent(
                getContext().getString(R.string.task_executed)));

        super.onPostExecute(aBoolean);
    }

    @Override
    public void onProgressUpdate(Object[] values) {

        // The argument is the Integer[] passed to publishProgress; once determinate is false each
        // update only sets the bar indeterminate and ignores the value.
        Integer[] progress = (Integer[]) values;

        if (determinate) {
            progressRef.get().setProgress(progress[0]);
        } else {
            progressRef.get().setIndeterminate(true);
        }
        super.onProgressUpdate(progress);
    }

    /**
     * Holds only weak references; nothing starts until execute, and onPreExecute needs every one
     * of them still reachable.
     */
    public DownloadTask(Context context, DownloadAdapter adapter, ArrayList list, Integer position, CardView card, TextView title, ProgressBar progressBar, LinearLayout options) {

        contextRef = new WeakReference<>(context);
        adapterRef = new WeakReference<>(adapter);
        listRef = new WeakReference<>(list);
        positionRef = new WeakReference<>(position);
        cardRef = new WeakReference<>(card);
        titleRef = new WeakReference<>(title);
        progressRef = new WeakReference<>(progressBar);
        optionsRef = new WeakReference<>(options);
    }

    public final Context getContext() {
        return contextRef.get();
    }

    @Override
    public void onPreExecute() {

        // Runs on the UI thread before doInBackground and resets the row, so a Retry on the same
        // views starts again from 0.
        titleRef.get().setText(getContext().getString(R.string.downloading));//sets initial state of downloading
        progressRef.get().setVisibility(View.VISIBLE);
        progressRef.get().setProgress(0);
        state = 0;


        cardRef.get().setOnClickListener(cardListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks before the save finishes, or after a failure or deletion, do nothing.
                if (state == stateSaved) {

                    helper.openFile(filePath, isVideo);
                }

            }
        });

        optionsRef.get().setOnClickListener(optionsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is built anew on each click so its items match state at that moment;
                // while downloading, the status item is hidden and sharing the media URL is
                // disabled.
                popupMenu = new PopupMenu(getContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.item_options, popupMenu.getMenu());

                MenuItem statusItem = popupMenu.getMenu().findItem(R.id.status);
                MenuItem shareItem = popupMenu.getMenu().findItem(R.id.share_media_url);

                statusItem.setEnabled(false);
                shareItem.setEnabled(false);
                statusItem.setVisible(false);

                if (state == stateSaved) {

                    statusItem.setEnabled(true);
                    statusItem.setTitle("Delete");
                    shareItem.setEnabled(true);
                    statusItem.setVisible(true);

                } else if (state == stateFinished) {

                    statusItem.setTitle("Retry");
                    statusItem.setEnabled(true);
                    statusItem.setVisible(true);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        Intent intent;

                        switch (menuItem.getItemId()) {

                            // Enabled only in the saved state, after doInBackground has set
                            // mediaUrl.
                            case R.id.share_media_url:

                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, mediaUrl);
                                getContext().startActivity(intent);

                                break;

                            // Never disabled here, so the page address can be shared in any state.
                            case R.id.share_url:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, originalUrl);
                                getContext().startActivity(intent);

                                break;

                            case R.id.status:

                                helper = new MediaDownloader(getContext());

                                if (state == stateSaved) {

                                    try {

                                        // On success the row reads Deleted and moves to the
                                        // finished state, so the next menu offers Retry; the
                                        // broadcast makes the downloads grid rescan.
                                        if (helper.deleteMedia(filePath)) {
                                            titleRef.get().setText(getContext().getString(R.string.deleted));
                                            state = stateFinished;
                                            progressRef.get().setVisibility(View.GONE);
                                            getContext().sendBroadcast(new Intent(getContext().getString(R.string.notify_data_set_changed)));

                                            state = stateFinished;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "Failed to delete file", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (state == stateFinished) {

                                    // Builds a fresh task on the current views, position and page
                                    // URL; its onPreExecute tags the card with itself, sets its
                                    // own listeners on those views and takes this task's place in
                                    // the adapter's map.
                                    new DownloadTask(getContext(), adapterRef.get(), listRef.get(), positionRef.get(), cardRef.get(), titleRef.get(), progressRef.get(), optionsRef.get()).execute(new URL[]{pageUrl});
                                }

                                // Every branch reports the click as not handled.
                                return false;

                            default:
                                return false;
                        }

                        return false;
                    }
                });

                popupMenu.show();

            }
        });

        // The card's tag names the task that writes to it, and the adapter keeps this task as
        // its row's, also in place of the one that a Retry replaces.
        cardRef.get().setTag(this);
        adapterRef.get().tasks.put(positionRef.get(), this);

        // task_added goes out for each start, a Retry included.
        getContext().sendBroadcast(new Intent(
                getContext().getString(R.string.task_added)));

        super.onPreExecute();
    }

    /**
     * Moves this task's row, as it shows now, onto the holder's views, which it writes to from
     * then on.
     */
    public final void moveTo(DownloadAdapter.ItemHolder holder) {
        // Copies text, bar state and listeners from the views last written, so the new holder
        // shows the row as it stands.
        holder.titleView.setText(titleRef.get().getText());
        holder.progressBar.setVisibility(progressRef.get().getVisibility());
        holder.progressBar.setIndeterminate(progressRef.get().isIndeterminate());
        holder.progressBar.setProgress(progressRef.get().getProgress());
        holder.cardView.setOnClickListener(cardListener);
        holder.optionsLayout.setOnClickListener(optionsListener);
        // Clearing the old card's tag stops that holder, once bound to another row, from handing
        // this task on a second time.
        cardRef.get().setTag(null);
        holder.cardView.setTag(this);
        this.holder = holder;
        // Repointing the weak references sends every later view write, onPostExecute included, to
        // the new holder.
        cardRef = new WeakReference<>(holder.cardView);
        titleRef = new WeakReference<>(holder.titleView);
        progressRef = new WeakReference<>(holder.progressBar);
        optionsRef = new WeakReference<>(holder.optionsLayout);
    }

}
