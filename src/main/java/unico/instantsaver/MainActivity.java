/*
 * Hosts the app's three main pages in a ViewPager tied to a bottom navigation bar, shows an
 * interstitial ad, and asks before exiting while background tasks are pending. On creation it logs
 * a start event when online, configures AdColony and requests an interstitial; if none is filled,
 * a Facebook interstitial is loaded and a show task is scheduled on the handler. A TaskReceiver
 * counts task-added and task-executed broadcasts, and the back key compares the two counts.
 * onDestroy unregisters the receiver, drops pending handler work and destroys the Facebook ad.
 */
package unico.instantsaver;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.main.InterstitialListener;
import app.main.InterstitialShowTask;
import app.main.MainPagerAdapter;
import app.main.MediaDownloader;

public class MainActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public TaskReceiver taskReceiver;
    /**
     * addedCount and executedCount only grow, through TaskReceiver, and equal values mean no task
     * is pending. Both start at zero for each activity instance, so only broadcasts received while
     * this instance is registered are counted.
     */
    public int addedCount = 0;
    public int executedCount = 0;
    public  InterstitialAd interstitialAd;
    public MediaDownloader tracker;
    // Runs the delayed interstitial; whatever it still holds is dropped in onDestroy.
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tracker =  new MediaDownloader(this);
        if(tracker.isNetworkAvailable()){
            tracker.logEvent("app_start","InstantSaver");

        }

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setGDPRConsentString("0");
        appOptions.setGDPRRequired(true);
        AdColony.configure(this,appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        final  AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
              // The listener and the show task both receive this activity, and the show task waits
              // on handler, so onDestroy cancels it if the activity is destroyed before the delay
              // ends.
              MainActivity activity = MainActivity.this;
                if(activity.tracker.isNetworkAvailable()){
                    AudienceNetworkAds.initialize(activity);
                    activity.interstitialAd = new InterstitialAd(activity, activity.getString(R.string.interstitialAd));
                    activity.interstitialAd.setAdListener(new InterstitialListener(activity));
                    activity.interstitialAd.loadAd();
                    // 15 minutes
                    activity.handler.postDelayed(new InterstitialShowTask(activity), 900000L);

                }

            }
            @Override
            public void onRequestFilled(AdColonyInterstitial interstitial){
                // A filled AdColony ad is shown as soon as it arrives.
                interstitial.show();
            }
        };
        // With no ad filled, the listener's not-filled path sets up the Facebook interstitial.
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", listener);
        viewPager = findViewById(R.id.viewpager);
        bottomNavigation = findViewById(R.id.nav_view);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        // A limit of 3 pages on each side of the current page covers all three pages, so none of
        // them is torn down while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step with swipes; selecting the item also fires navListener,
                // which then asks the pager for the page it already shows.
                switch (position) {
                    case 0:
                        bottomNavigation.setSelectedItemId(R.id.navigation_home);
                        break;
                    case 1:
                        bottomNavigation.setSelectedItemId(R.id.navigation_downloads);
                        break;
                    case 2:
                        bottomNavigation.setSelectedItemId(R.id.navigation_others);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        taskReceiver = new TaskReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.task_added));
        filter.addAction(getString(R.string.task_executed));
        // Registered without a handler, so onReceive runs on the main thread, the same thread as
        // onKeyDown, which reads the counts.
        registerReceiver(taskReceiver,filter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With 3 added and 2 executed the counts differ, so a dialog asks for confirmation; with 2
        // and 2 the activity finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addedCount == executedCount) {
                finish();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        MainActivity.this, R.style.AppTheme_AlertDialog));
                builder.setIcon(android.R.drawable.stat_sys_warning);
                builder.setTitle("Task is not completed");
                builder.setMessage("Do you really want to exit Instant Saver");
                // Cancel does nothing beyond the dialog closing itself, so the activity stays
                // open.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setNegativeButton("Cancel", cancelListener);
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                builder.setPositiveButton("Exit", exitListener);
                builder.create().show();
            }
        }
        // Every key, back included, is reported as not handled here.
        return false;
    }

    /**
     * Maps each menu item to its pager index, the reverse of the page listener; returning true
     * marks the tapped item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.navigation_downloads:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.navigation_others:
                    viewPager.setCurrentItem(2);
            }
            return true;

        }
    };

    @Override
    public void onDestroy() {
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        // interstitialAd stays null when AdColony filled the request or no network was available,
        // so only a Facebook ad that was created is destroyed.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * As an inner class it updates this activity's counters directly. An intent whose action is
     * null is ignored, and each action string is read from resources so it matches the registered
     * filter.
     */
    public class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null){
                if (intent.getAction().equals(getString(R.string.task_added))) {
                    addedCount++;
                }
                if (intent.getAction().equals(getString(R.string.task_executed))) {
                    executedCount++;
                }
            }

        }
    }

}
