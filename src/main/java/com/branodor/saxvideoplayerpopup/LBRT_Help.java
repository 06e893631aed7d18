package com.branodor.saxvideoplayerpopup;

import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial shared by the screens that show one before moving on.
 */
public class LBRT_Help {
    public static InterstitialAd interstitialAd;

    // Replaces the shared interstitial with a new one and starts loading it.
    public static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
    }
}
