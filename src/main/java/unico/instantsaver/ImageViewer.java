/*
 * Shows one image file full screen with pinch zoom and panning, taking its location from the
 * launching intent's "path" extra. The image is loaded only when write access to external storage
 * is already granted, and the action bar's up arrow closes the screen.
 */
package unico.instantsaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ImageViewer extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        PreferenceManager.getDefaultSharedPreferences(this);
        FirebaseAnalytics.getInstance(this);
        // No permission is requested here, so without it, or without a path, the view stays empty.
        if (getIntent() != null && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String filePath = getIntent().getStringExtra("path");
            if (filePath != null) imageView.setImage(ImageSource.uri(filePath));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that onCreate turns on, so tapping it ends this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
