/*
 * Plays one video file from the launching intent's "path" extra in a VideoView with standard
 * playback controls, starting right away. Playback happens only when write access to external
 * storage is already granted, and the up arrow in the action bar finishes the activity.
 */
package unico.instantsaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import com.google.firebase.analytics.FirebaseAnalytics;

public class VideoViewer extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final VideoView videoView = findViewById(R.id.videoView);
        final MediaController controller = new MediaController(this);
        PreferenceManager.getDefaultSharedPreferences(this);
        FirebaseAnalytics.getInstance(this);
        // If the permission is missing, nothing is loaded or started, and no request for it is
        // made here.
        if (getIntent() != null && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            videoView.setVideoPath(getIntent().getStringExtra("path"));
            // Attaching the controller gives play, pause and seek controls over the video view.
            videoView.setMediaController(controller);
            videoView.start();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
