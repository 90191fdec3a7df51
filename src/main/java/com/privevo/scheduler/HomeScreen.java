/*
 * Main menu activity. It lays out six menu tiles: five swap a fragment into container_main, and
 * the sixth starts SharingActivity. It also shows a banner ad and an interstitial ad; a Timer
 * tries to show the interstitial every two minutes, and the ad is reloaded after each dismissal.
 * On API 23 and up it asks at start for any listed permission not yet granted. If started with
 * extras whose openEmail value is "openEmail", it opens the email schedule form straight away.
 */
package com.privevo.scheduler;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
import static android.Manifest.permission.SET_WALLPAPER;
import static android.Manifest.permission.SET_WALLPAPER_HINTS;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreen extends FragmentActivity {

    /**
     * Menu tiles looked up in onCreate; each tile's click handler decides which screen opens.
     */
    LinearLayout wifiLayout,smsLayout,profileLayout,wallpaperLayout,emailLayout,settingLayout;
    Handler handler;
    Runnable refreshTask;
    /**
     * Background timer that drives the interstitial attempts; it must be cancelled in onDestroy,
     * or its thread keeps running after the activity is gone.
     */
    Timer timer;
    private com.facebook.ads.AdView bannerAd; // Facebook Banner ad
    private com.facebook.ads.InterstitialAd interstitialAd; // Facebook Interstitial ad
    boolean adsReady = false;


    /**
     * Collects only the permissions that checkSelfPermission reports as not granted and asks for
     * all of them in one request with code 10, which onRequestPermissionsResult matches; when
     * every one is already granted, no dialog is shown.
     */
    private void requestAppPermissions() {
        String[] requestPermissions = new String[]{
                CHANGE_WIFI_STATE,
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
                RECEIVE_BOOT_COMPLETED,
                ACCESS_WIFI_STATE,
                ACCESS_NETWORK_STATE,
                WAKE_LOCK,
                MODIFY_AUDIO_SETTINGS,
                SET_WALLPAPER,
                SET_WALLPAPER_HINTS,
                INTERNET

        };

        List<String> result = new ArrayList<>();
        for (String p : requestPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, p);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                result.add(p);
            }
        }

        if (!result.isEmpty()) {
            ActivityCompat.requestPermissions(this, result.toArray(new String[result.size()]), 10);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; calling it after content has been
        // added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        setContentView(R.layout.homescreen);

        // Instantiate a BannerView
        bannerAd = new com.facebook.ads.AdView(this, getApplicationContext().getResources().getString(R.string.banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Instantiate an InterstitialAd object
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getApplicationContext().getResources().getString(R.string.intertial_ad_unit_id));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads a new ad once the shown one is closed, so a later timer tick finds a
                // loaded ad again.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();

        // Runtime permission requests exist only from API 23 (M); below that, no request is made
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestAppPermissions();

        handler = new Handler();
        // The TimerTask runs on the timer's own background thread, so the ad is shown on the UI
        // thread. It first runs 120000 ms (2 minutes) after start and then every 2 minutes, until
        // onDestroy cancels the timer.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.i("checktimer", "1");

                // A tick does nothing unless an ad is loaded and not invalidated; a tick that
                // finds nothing ready simply waits 120000 ms for the next one.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.show();
                            }
                        });
                    }
                }
            }

        }, 120000, 120000);

        //****Banner Ads****
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        // The banner is placed in the adView container before loadAd, so it shows there once it
        // has loaded.
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        Bundle b = new Bundle();
        Bundle extras = getIntent().getExtras();
        // Extras are present only when the activity was started with them, such as from a
        // notification. The email form opens only when the value stored under "openEmail" is the
        // literal string "openEmail"; extras without that key open the menu.
        if (extras != null) {
            // getLong returns 0 when no id extra is present, so extras with openEmail but no id
            // give id 0.
            long id = extras.getLong("id");
            String emailApp = extras.getString("openEmail");
            if ("openEmail".equals(emailApp)) {
                AddEmailScheduleFragment edit = new AddEmailScheduleFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replacing container_main with the form and adding the step to the back stack
                // means Back returns to the menu; the AddEmailSchedule tag lets the fragment be
                // found with findFragmentByTag.
                transaction.replace(R.id.container_main, edit, "AddEmailSchedule");
                transaction.addToBackStack(null);
                transaction.commit();


                Intent openEmail = new Intent(HomeScreen.this, AddEmailScheduleFragment.class);
                Bundle localbundle = new Bundle();
                //Add your data to bundle
                localbundle.putLong("id", id);
                localbundle.putBoolean("fromNotification", true);
                //Add the bundle to the intent
                openEmail.putExtras(localbundle);



            }
        }


            wifiLayout=(LinearLayout)findViewById(R.id.linear_wifi);
            smsLayout=(LinearLayout)findViewById(R.id.linear_sms);
            profileLayout =(LinearLayout)findViewById(R.id.linear_profile);
            wallpaperLayout =(LinearLayout)findViewById(R.id.linear_wallpaper);
            emailLayout =(LinearLayout)findViewById(R.id.linear_email);
            settingLayout =(LinearLayout)findViewById(R.id.linear_setting);
            // Each tile follows the same pattern: it replaces container_main with a new fragment
            // under its own tag and pushes the step onto the back stack. The four animation ids
            // are enter, exit, pop-enter and pop-exit, so Back plays the back_slide pair.
            wallpaperLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WallpaperScreenFragment edit = new WallpaperScreenFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                    transaction.replace(R.id.container_main, edit, "WallpaperScreen");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileFragment edit = new UserProfileFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                transaction.replace(R.id.container_main, edit, "UserProfileScreen");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsFragment edit = new SmsFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                transaction.replace(R.id.container_main, edit, "SMSScreen");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiFragment edit = new WifiFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                transaction.replace(R.id.container_main, edit, "WifiScreen");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFragment edit = new EmailFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                transaction.replace(R.id.container_main, edit, "EmailScreen");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // The settings tile starts SharingActivity as a separate activity, so it is not part of
        // the fragment back stack.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this,SharingActivity.class));
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the timer thread stops trying to show the
        // interstitial after the activity is destroyed; a tick already running may still finish.
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a refreshTask post queued by onResume that has not run yet, so it does not fire
        // while the activity is paused.
        handler.removeCallbacks(refreshTask);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 10, the code used by requestAppPermissions, is handled; grantResults
        // is empty when the request is cancelled, which the length check covers.
        switch (requestCode) {
            case 10: {

                if (grantResults.length > 0) {
                    String Permission = "";
                    for (String per : permissions) {
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            Permission += "\n" + per;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queues refreshTask 60000 ms (one minute) after each resume; onPause removes it if it has
        // not run by then.
        handler.postDelayed(refreshTask, 60000);

    }
}
