/*
 * Declares two static InterstitialAd fields that live for the whole process and stay null until
 * assigned.
 */
package com.dalladex.docscanner;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

public class MyApplicationClass extends Application {

    public static InterstitialAd interstitialAd_admob;
    public static InterstitialAd launchFullScreenAd;
}
