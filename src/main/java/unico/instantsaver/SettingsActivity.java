/*
 * Fills the whole content view with one AppBase fragment, with no layout file of its own.
 */
package unico.instantsaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.main.AppBase;

/**
 * Settings screen: shows AppBase, where the user picks how saved media opens.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Using replace rather than add keeps a single AppBase when a recreated activity already
        // holds the restored fragment.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AppBase()).commit();
    }
}
