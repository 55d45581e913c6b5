/*
 * Wraps a Context to serve the post-saving flow: it parses a post's JSON into a shortcode, a video
 * flag and a media URL, reads the clipboard, checks the network and URL form, builds the JSON
 * request URL, and opens or deletes saved files. The constructor's context backs preference reads,
 * analytics, system services and every activity launch. parseJson fills the shared fields isVideo,
 * mediaUrl and shortcode, which keep their values until the next parse. openFile picks an external
 * app or the in-app viewers by the open_with preference.
 */
package app.main;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unico.instantsaver.ImageViewer;
import unico.instantsaver.VideoViewer;

public class MediaDownloader {

	public SharedPreferences prefs;
	public FirebaseAnalytics analytics;
	public Context context;

	public String json;
	public boolean isVideo = false;
	public String mediaUrl;
	public String shortcode;

	public MediaDownloader(Context c) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		analytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Reads graphql.shortcode_media. A missing key or wrong type throws JSONException, possibly
	 * after some fields were already updated. For images, mediaUrl ends as the src of the last
	 * display_resources entry, and an empty array leaves mediaUrl at its previous value.
	 */
	public void parseJson(String json) throws JSONException {
		this.json = json;

		JSONObject content = new JSONObject(this.json);

		JSONObject gql = content.getJSONObject("graphql");
		JSONObject data = gql.getJSONObject("shortcode_media");
		shortcode = data.getString("shortcode");
		isVideo = data.getBoolean("is_video");

		if (isVideo) {
			mediaUrl = data.getString("video_url");
		} else {
			JSONArray list = data.getJSONArray("display_resources");
			for (int i = 0; i < list.length(); ++i) {
				JSONObject obj = list.getJSONObject(i);
				mediaUrl = obj.getString("src");
			}
		}
	}

	/**
	 * Returns the first clip item coerced to text, or null when the clipboard service is missing
	 * or the clip is absent or empty.
	 */
	public String getClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() != 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(context);
				return String.valueOf(text);
			}
		}
		return null;
	}

	/**
	 * Every event is logged under the fixed name "event", with eventType as its single parameter
	 * key and eventValue as that parameter's value.
	 */
	public void logEvent(String eventType, String eventValue) {
		Bundle bundle = new Bundle();
		bundle.putString(eventType, eventValue);
		analytics.logEvent("event", bundle);
	}

	/**
	 * The default "Other" means an external app. If launching it throws, control falls through to
	 * the in-app viewer, which any other preference value uses directly.
	 */
	public void openFile(String path, boolean video) {
		String prefValue = prefs.getString("open_with", "Other");
		if (prefValue.equals("Other")) {  // open with external app
			try {
				viewWithExternalApp(path, video);
				return;
			} catch (Exception e) { e.printStackTrace(); }
		}
		openInViewer(path, video);
	}

	// deletes media, returns true on success
	public boolean deleteMedia(String path) {
		// Returns false without write permission or when the file is missing. Paths ending exactly
		// in ".jpg" are looked up in the images table and all others in the video table. The
		// matching MediaStore row is removed by its _ID, then the file itself is deleted, and only
		// the file deletion decides the result.
		if (!hasStoragePermission()) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			String[] projection = {MediaStore.MediaColumns._ID};
			String[] selectionArgs;
			Uri externalUri;
			Cursor cursor;
			ContentResolver contentResolver;
			long id;
			if (path.endsWith(".jpg")) {
				selectionArgs = new String[] {file.getAbsolutePath()};
				externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				contentResolver = context.getContentResolver();
				// Matches the row whose DATA column equals the absolute path, and only the first
				// match is deleted.
				cursor = contentResolver.query(externalUri, projection, MediaStore.Images.ImageColumns.DATA + " = ?", selectionArgs, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
						contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
					}
					cursor.close();
				}
			} else {
				selectionArgs = new String[] {file.getAbsolutePath()};
				externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				contentResolver = context.getContentResolver();
				cursor = contentResolver.query(externalUri, projection, MediaStore.Video.VideoColumns.DATA + " = ?", selectionArgs, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
						contentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
					}
					cursor.close();
				}
			}
			return file.delete();
		}
		return false;
	}

	public final void viewWithExternalApp(String path, boolean video) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		if (video) {
			i.setDataAndType(Uri.parse("file://" + path), "video/*");
		} else {
			i.setDataAndType(Uri.parse("file://" + path), "image/*");
		}
		context.startActivity(i);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True whenever an active network is reported, without checking whether it is connected.
		if (manager != null && manager.getActiveNetworkInfo() != null) {
			return true;
		}
		return false;
	}
	
	public boolean isInstagramUrl(String url) {
		return url.startsWith("https://www.instagram.com/p/") || url.startsWith("https://instagram.com/p/");
	}

	// drops the query string and asks for the post's JSON form
	public String buildJsonUrl(String postUrl) {
		String url = postUrl;
		if (url.contains("?")) {
			int index = url.lastIndexOf("?");
			url = url.substring(0, index);
		}
		return url + "?__a=1";
	}

	public final void openInViewer(String path, boolean video) {
		Intent intent;
		if (video) {
			intent = new Intent(context, VideoViewer.class);
		} else {
			intent = new Intent(context, ImageViewer.class);
		}
		// The viewers receive the file path under the extra key "path".
		intent.putExtra("path", path);
		context.startActivity(intent);
	}

	public boolean hasStoragePermission() {
		// Checks only WRITE_EXTERNAL_STORAGE, which deleteMedia requires before touching files.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

}
