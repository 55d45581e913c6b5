/*
 * Builds a tab of secondary actions. Six menu rows, each an icon and a label, go to a MenuAdapter,
 * and one click listener maps each row's position to an action: settings, store rating, help,
 * sharing, feedback mail or an about dialog. The listener only sees positions, so the list order
 * and its index checks must agree.
 */
package app.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unico.instantsaver.R;
import unico.instantsaver.SettingsActivity;
import unico.instantsaver.SlidingActivity;

public class OthersFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.others_fragment, container, false);
		ListView listView = view.findViewById(R.id.others_list);
		// The adapter is set only when getContext() is non-null; otherwise the list stays empty.
		if (getContext() != null) {
			// Insertion order fixes the positions 0 to 5 that onItemClick compares against.
			ArrayList<MenuItemData> listData = new ArrayList<>();
			listData.add(new MenuItemData(R.drawable.ic_settings, "Settings"));
			listData.add(new MenuItemData(R.drawable.ic_rate, "Rate App"));
			listData.add(new MenuItemData(R.drawable.ic_help, "Help"));
			listData.add(new MenuItemData(R.drawable.ic_share, "Share Instant Saver"));
			listData.add(new MenuItemData(R.drawable.ic_feedback, "Feedback"));
			listData.add(new MenuItemData(R.drawable.ic_info, "About App"));

			MenuAdapter adapter = new MenuAdapter(getContext(), listData);
			listView.setAdapter(adapter);
		}
		// The listener is set even without an adapter, and with no rows it never fires.
		listView.setOnItemClickListener(
			new ListView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
					Intent intent = null;
					if (index == 0) {
						intent = new Intent(getContext(), SettingsActivity.class);
						startActivity(intent);
					} else
					if (index == 1) {
						// Returns early when getContext() is null, because the package name below is read
						// from it.
						if (getContext() == null) return;
						// Tries the store app's market: link first, and if no app handles it, the
						// web store page opens instead.
						Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// On API 21 and up, the store opens as its own document in a new task
							// and leaves no history entry.
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						}
						try {
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
						}
					} else
					if (index == 2) {
						// The Help row shows SlidingActivity.
						intent = new Intent(getActivity(), SlidingActivity.class);
						startActivity(intent);
					} else
					if (index == 3) {
						if (getContext() == null) return;
						// Shares a plain-text message whose text ends with the web store link for
						// this package.
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Download Instant Saver");
						intent.putExtra(Intent.EXTRA_TEXT, "Download Instant Saver for free " + Uri.parse( "http://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
						startActivity(intent);
					} else
					if (index == 4) {
						if (getContext() == null) return;
						// SENDTO with a mailto URI lets only email apps answer, and when none
						// resolves, the tap does nothing.
						intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:feedback@mail.example"));
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
						intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Instant Saver");
						if (intent.resolveActivity(getContext().getPackageManager()) != null) startActivity(intent);
					} else
					if (index == 5) {
						Context context = getContext();
						PreferenceManager.getDefaultSharedPreferences(context);
						FirebaseAnalytics.getInstance(context);
						// Untitled dialog filled from the about_app layout.
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.about_app);
						Window window = dialog.getWindow();
						// Full width, with height fitted to the content.
						if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						TextView versionText = dialog.findViewById(R.id.version_code);
						// The version label is a literal here and is not read from the package.
						versionText.setText("Version: 2.3");
						dialog.show();
					}
				}
			}
		);
		return view;
	}

}
