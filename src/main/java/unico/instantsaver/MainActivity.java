package unico.instantsaver;

import a.b.k.l;
import a.b.k.v;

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

import androidx.appcompat.app.AlertController;
import androidx.viewpager.widget.ViewPager;

import b.a.a.f0;
import b.a.a.g;
import b.a.a.h2;
import b.a.a.m;
import b.a.a.t2;
import b.a.a.v0;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.main.InterstitialListener;
import app.main.InterstitialShowTask;
import app.main.MainPagerAdapter;
import app.main.MediaDownloader;

import java.util.concurrent.RejectedExecutionException;

/**
 * Main screen: three pages kept in step with the bottom navigation, plus counts of task broadcasts
 * used to warn before leaving while tasks are unfinished.
 */
public class MainActivity extends l {

    public ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public TaskReceiver taskReceiver;
    /**
     * Only TaskReceiver increments these two counters. They are never reset, so equal values mean
     * every added task has been reported executed.
     */
    public int addedCount = 0;
    public int executedCount = 0;
    public  InterstitialAd interstitialAd;
    public MediaDownloader tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tracker =  new MediaDownloader(this);
        if(tracker.isNetworkAvailable()){
            tracker.logEvent("app_start","InstantSaver");

        }

        g appOptions = new g();
        v.a(appOptions.d, "consent_string", "0");
        if(v0.e("gdpr_required")){
            v.a(appOptions.d, "gdpr_required", true);
        }
        b.a.a.a_2.a(this,appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        final  b.a.a.l listener = new b.a.a.l() {
            @Override
            public void a(m zone) {
              MainActivity activity = MainActivity.this;
                // Without a network no interstitial is created, so interstitialAd can stay null;
                // onDestroy checks for that.
                if(activity.tracker.isNetworkAvailable()){
                    AudienceNetworkAds.initialize(activity);
                    activity.interstitialAd = new InterstitialAd(activity, activity.getString(R.string.interstitialAd));
                    activity.interstitialAd.setAdListener(new InterstitialListener(activity));
                    activity.interstitialAd.loadAd();
                    // 15 minutes
                    new Handler().postDelayed(new InterstitialShowTask(activity), 900000L);

                }

            }
            @Override
            public void a(b.a.a.k interstitial){
                interstitial.b();
            }
        };
        m zone;
        // Every path below leads to the same listener. Here it is called at once with a new zone,
        // so the ad setup still runs.
        if (!v.w) {
            StringBuilder builder = b.b.a.a.a_2.a("Ignoring call to AdColony.requestInterstitial as AdColony has not",
                    " yet been configured.");
            h2 category = h2.g;
            String message = builder.toString();
            t2.a(0, category.a, message, category.b);
            zone = new m("YOUR_ADCOLONY_ZONE_ID");
            listener.a(zone);
        } else {
            Bundle zoneBundle = new Bundle();
            zoneBundle.putString("zone_id", "YOUR_ADCOLONY_ZONE_ID");
            if (!f0.a(1, zoneBundle)) {
                b.a.a.b_2 requestTask = new b.a.a.b_2(listener, "YOUR_ADCOLONY_ZONE_ID");
                try {
                    // If the executor rejects the task, the same listener and zone id go to the
                    // fallback call instead.
                    b.a.a.a_2.a_5.execute(requestTask);
                } catch (RejectedExecutionException e) {
                    b.a.a.a_2.a(listener, "YOUR_ADCOLONY_ZONE_ID");
                }
            } else {
                zone = v.b().u.get("YOUR_ADCOLONY_ZONE_ID");
                // A zone missing from the map is replaced by a new one and logged, so the listener
                // never gets null.
                if (zone == null) {
                    zone = new m("YOUR_ADCOLONY_ZONE_ID");
                    StringBuilder builder = b.b.a.a.a_2.a("Zone info for ")
                            .append(new StringBuilder().append("YOUR_ADCOLONY_ZONE_ID")
                            .append(" doesn't exist in hashmap").toString());
                    h2 category = h2.d;
                    String message = builder.toString();
                    t2.a(0, category.a, message, category.b);
                }
                listener.a(zone);
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.nav_view);
        MainPagerAdapter adapter = new MainPagerAdapter(g());
        // With a limit of 3 and three pages, all pages stay created while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // This listener and navListener mirror each other. Page positions 0..2 and the three menu
        // ids must map the same way in both.
        viewPager.a(new ViewPager.j() {
            @Override
            public void b(int position) {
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
            public void a(int i) {
            }
            @Override
            public void a(int i, float v, int i2) {
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        taskReceiver = new TaskReceiver();
        IntentFilter filter = new IntentFilter();
        // The actions come from string resources, so senders must broadcast exactly these resource
        // values.
        filter.addAction(getString(R.string.task_added));
        filter.addAction(getString(R.string.task_executed));
        // Registered once per instance and unregistered in onDestroy.
        registerReceiver(taskReceiver,filter);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits at once only when the counts match; otherwise a dialog asks for confirmation
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addedCount == executedCount) {
                finish();
            }else {
                a.b.k.k.a_2 builder = new a.b.k.k.a_2(new ContextThemeWrapper(
                        MainActivity.this, R.style.AppTheme_AlertDialog));
                AlertController.b_2 params = builder.a_5;
                params.c = android.R.drawable.stat_sys_warning;
                params.f = "Task is not completed";
                params.h = "Do you really want to exit Instant Saver";
                // The empty listener only lets the button dismiss the dialog; the screen and the
                // counts are left unchanged.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                AlertController.b_2 cancelParams = builder.a_5;
                cancelParams.l = "Cancel";
                cancelParams.n = cancelListener;
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                AlertController.b_2 exitParams = builder.a_5;
                exitParams.i = "Exit";
                exitParams.k = exitListener;
                builder.a().show();
            }
        }
        // super.onKeyDown is never called, so Back closes the screen only through finish() above.
        return false;
    }

    public BottomNavigationView.c_2 navListener = new BottomNavigationView.c_2() {
        @Override
        public boolean a(MenuItem item) {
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
        // This is null only if onCreate stopped before registration; unregistering an unregistered
        // receiver would throw.
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
        if(interstitialAd != null){
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    public class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with a null action are ignored. The two checks are independent, so identical
            // resource strings would count both.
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
