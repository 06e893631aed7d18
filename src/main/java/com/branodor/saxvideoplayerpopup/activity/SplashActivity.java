/*
 * Splash screen that sets up the consent SDK, asks for ad consent when needed, then loads an
 * interstitial and moves to LBRT_LauncherActivity. Consent is asked only when it has not been
 * recorded yet, a network is connected, and ConsentSDK places the user in the EEA. Otherwise
 * goToMain() runs at once. A boolean in the "consentpreff" preferences records that consent was
 * handled, so later launches skip the dialog. goToMain() posts openLauncher on a delay, and
 * onDestroy cancels it.
 */
package com.branodor.saxvideoplayerpopup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.branodor.saxvideoplayerpopup.LBRT_Help;
import com.branodor.saxvideoplayerpopup.R;

public class SplashActivity extends Activity {
    LinearLayout adView;
    /**
     * Static, assigned in loadInterstitial, and separate from LBRT_Help.interstitialAd.
     */
    static InterstitialAd interstitialAd;
    /**
     * Created while the activity is built on the main thread, so openLauncher runs on the main
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Must run before checkConsent below, because it assigns ConsentSDK.consentSDK.
        initConsentSDK(this);

        // The checks run left to right: the stored flag first, then connectivity, and the EEA
        // lookup only when both pass.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            ConsentSDK.consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The flag is written whatever the result, so the check is skipped on every
                    // later launch.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early cancels the move to the launcher.
        handler.removeCallbacks(openLauncher);
        super.onDestroy();
    }

    private Runnable openLauncher = new Runnable() {
        @Override
        public void run() {
            // the interstitial is only created once consent handling has finished
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // The launcher opens only after the user closes the ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        LBRT_Help.loadInterstitial(getApplicationContext());
                        finish();

                        Intent i = new Intent(getApplicationContext(), LBRT_LauncherActivity.class);
                        startActivity(i);
                    }
                });
                interstitialAd.show();
            } else {
                LBRT_Help.loadInterstitial(getApplicationContext());
                finish();

                Intent i = new Intent(getApplicationContext(), LBRT_LauncherActivity.class);
                startActivity(i);
            }
        }
    };

    private void goToMain() {
        loadInterstitial();
        loadBanner();
        // Runs once, 3500 ms after consent has finished or was found not needed. If the
        // interstitial isn't loaded by then, the launcher opens without it.
        handler.postDelayed(openLauncher, 3500);
    }

    /**
     * Only ever writes true; nothing in this class clears it.
     */
    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadBanner() {
    }

    private void loadInterstitial() {
        // Replaces any earlier instance, and the ad request is built by ConsentSDK.getAdRequest.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        // Sets the log tag, the privacy policy link and the publisher id from string resources.
        ConsentSDK.consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }
}
