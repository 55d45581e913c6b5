/*
 * Shows the splash layout for half a second, then sends first-time users to the onboarding slides
 * and everyone else straight to MainActivity, closing itself either way. A background thread does
 * the wait so the UI thread is not blocked, and the preference check and the activity start are
 * posted back to the UI thread.
 */
package unico.instantsaver;

import androidx.preference.PreferenceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        Thread splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this sleep is interrupted, the stack trace is printed and no next screen
                    // is started.
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getApplicationContext();
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            FirebaseAnalytics.getInstance(context);
                            // The flag defaults to true when absent and is cleared before the
                            // slides open, so a user who leaves the slides partway still goes to
                            // MainActivity on the next launch.
                            if(sp.getBoolean("first_launch",true)) {
                                // first time task
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("first_launch", false);
                                editor.apply();
                                startActivity(new Intent(SplashActivity.this, SlidingActivity.class));
                                SplashActivity.this.finish();
                            }else{
                                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        splashThread.start(); //start splash thread
    }
}
