package app.main;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import unico.instantsaver.R;

/**
 * The settings screen's preferences, loaded from R.xml.preferences; SettingsActivity shows it.
 */
public class AppBase extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
