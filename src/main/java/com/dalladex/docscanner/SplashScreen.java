/*
 * Shows the launch screen, starts the Mobile Ads SDK and loads a full-screen interstitial. It then
 * opens MainActivity and finishes, either when a 4-second timer fires or when the ad callbacks
 * decide. The boolean fields are shared by lifecycle callbacks, the timer and the ad listener:
 * resumed gates both the timer and showing the ad, adClicked puts off navigation until the user
 * returns from the ad, and adLoaded and adShown decide whether onRestart shows the ad again or
 * loads a new one. Navigation goes through startNextIntent, which does nothing while another app's
 * activity is on top.
 */
package com.dalladex.docscanner;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.scanlibrary.ScanConstants;

import java.util.List;

public class SplashScreen extends AppCompatActivity {

    /**
     * This starts as true so the first timer can navigate. It is set false by onPause, by
     * startNextIntent and once an ad is shown, which keeps a pending timer from navigating again.
     */
    public boolean resumed=true;
    public Handler delayHandler;
    public boolean adClicked=false;
    public boolean adLoaded=false;
    public InterstitialAd interstitialAd;
    public boolean adShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the launcher starts the app while its task already holds activities, finishing here
        // returns the user to that task instead of opening a second splash screen. The return
        // skips all setup below.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        setContentView(R.layout.activity_splash_screeen);

        ScanConstants.cam_ocr_help="notshown";
        ScanConstants.gal_ocr_help="notshown";
        ScanConstants.crop_help="notshown";

        delayHandler = new Handler();
        System.out.println("^^^^^^@@@@@   onCreate before intent"+ resumed);
        // The SDK is initialized before loadAdmobFullScreenAd builds its first request.
        MobileAds.initialize(this, getString(R.string.Admob_AppID));
        loadAdmobFullScreenAd();
        callIntent();
    }

    /**
     * This posts a one-shot Runnable that runs 4000 ms later on delayHandler. It navigates only if
     * resumed is still true, so a pause, a shown ad or an earlier navigation makes it do nothing.
     */
    public void callIntent()
    {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(resumed) {
                    startNextIntent();
                    System.out.println("^^^^^^@@@@@   onCreate after calling handler " + resumed);
                }
            }
        },4000);

    }
    /**
     * This returns true only when the top task's top activity belongs to another package. An empty
     * list or any exception gives false, which lets navigation and showing the ad go ahead.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty())
            {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName()))
                {
                    return true;
                }
            }
        } catch (Exception ex) {
        }

        return false;
    }
    public void loadAdmobFullScreenAd() {


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_splash));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("4c4095117cf70d2cc154e0feeee8f17b").build();
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                // This is remembered so that onAdClosed leaves navigation to onResume, which runs
                // when the user comes back from where the ad led.
                adClicked = true;
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.

                super.onAdOpened();
            }
            // When the ad was not clicked, closing it navigates at once, because the timer was
            // disabled when the ad was shown.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if(adClicked) {
                    System.out.println("^^^^^^@@@@@   onAdClosed is adopened true " + resumed);
                }
                else {
                    System.out.println("^^^^^^@@@@@   onAdClosed is adopened false "+ resumed);
                    startNextIntent();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This only logs after 3 s, and navigation then relies on the 4-second timer from
                // callIntent.
                delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("^^^^^^@@@@@   onAdFailedToLoad is handler " + resumed);
                    }
                },3000);

            }
            @Override
            public void onAdLoaded() {
                // Show the ad only while the splash screen is still in the foreground.
                adLoaded=true;
                if(!resumed) {
                    System.out.println("^^^^^^@@@@@   onAdLoaded is adopened true " + resumed);
                }
                else if (interstitialAd.isLoaded()) {
                    System.out.println("^^^^^^@@@@@   onAdLoaded add is showing " + resumed);

                    if(!isApplicationSentToBackground(SplashScreen.this))
                        interstitialAd.show();

                    // Both are set even when the background check skipped show(), so the timer
                    // stops navigating. On return, onRestart shows the loaded ad because adLoaded
                    // is true.
                    adShown = true;
                    resumed=false;
                }
            }
        });

    }
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Runnables posted with postDelayed carry what 0, so this cancels the pending timer on
        // this handler.
        if(delayHandler!= null)
            delayHandler.removeMessages(0);
        System.out.println("^^^^^^@@@@@   onPause "+ resumed);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        System.out.println("^^^^^^@@@@@   onRestart is handler " + resumed);

        // A loaded ad is shown again on return. If no ad was loaded and none was shown, a new one
        // is requested, and callIntent then posts a fresh timer.
        if(adLoaded && (interstitialAd!=null)) {
            if (!isApplicationSentToBackground(SplashScreen.this))
                interstitialAd.show();
        }
        else if(!adShown)
            loadAdmobFullScreenAd();
        callIntent();
    }

    @Override
    public void onResume() {
        resumed = true;

        System.out.println("^^^^^^@@@@@   onResume  "+ resumed);
        // Returning after clicking the ad navigates at once, and adClicked is cleared first so a
        // later resume does not repeat it.
        if (adClicked) {

            adClicked = false;
            startNextIntent();

        }
        // onPause removed the timer and a pause without a stop skips onRestart, so it is posted
        // again here, replacing the one onCreate or onRestart posted.
        delayHandler.removeMessages(0);
        callIntent();
        super.onResume();
    }

    /**
     * resumed is cleared before starting MainActivity so that a pending timer cannot start it a
     * second time. When another app is on top nothing happens, and navigation waits for the timer
     * that onResume posts again.
     */
    public void startNextIntent() {
        if(!isApplicationSentToBackground(SplashScreen.this)) {
            resumed=false;
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

}
