/*
 * Shows the device's video albums in a two-column grid and shows a width-fitted banner ad below
 * it. initialize() builds the list and adapter, and LBRT_LoadVideoAlbumsAsyncTask is then given
 * both, so what it loads appears in the grid. The banner waits for the first layout pass so its
 * width can come from the container. The back icon and the back key both show the shared LBRT_Help
 * interstitial when one is loaded, and move to LBRT_LauncherActivity only after it closes. Only
 * the back key also finishes this screen.
 */
package com.branodor.saxvideoplayerpopup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.branodor.saxvideoplayerpopup.LBRT_Help;
import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.adapter.LBRT_AlbumAdapter;
import com.branodor.saxvideoplayerpopup.model.LBRT_AlbumModel;
import com.branodor.saxvideoplayerpopup.task.LBRT_LoadVideoAlbumsAsyncTask;

import java.util.ArrayList;

public class LBRT_VideoAlbumActivity extends LBRT_BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvToolbarTitle;
    private RecyclerView rvAlbum;

    private ArrayList<LBRT_AlbumModel> albumModelArrayList;
    private LBRT_AlbumAdapter albumAdapter;

    private PublisherAdView admobadView;
    private FrameLayout adContainerView;
    /**
     * Global layout fires on every layout pass; this flag limits banner creation to the first one.
     */
    public boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lbrt_activity_video_album);

        // Must run before the task below, which receives the list and adapter that initialize()
        // creates; called earlier, it would get nulls.
        initialize();

        adContainerView = findViewById(R.id.ad_view_container);

        // The listener is never removed, so later layout passes still call it and only the flag
        // stops a reload.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                });


        // The task shares the list that the adapter was built with, so items it adds can appear in
        // the grid.
        new LBRT_LoadVideoAlbumsAsyncTask(this, albumModelArrayList, albumAdapter).execute();
    }

    private void initialize() {
        ivBack = findViewById(R.id.iv_back);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        tvToolbarTitle.setText("Video Albums");

        rvAlbum = findViewById(R.id.rv_album);
        // Two columns per row.
        rvAlbum.setLayoutManager(new GridLayoutManager(this, 2));

        albumModelArrayList = new ArrayList<>();
        albumAdapter = new LBRT_AlbumAdapter(this, albumModelArrayList);
        rvAlbum.setAdapter(albumAdapter);

        ivBack.setOnClickListener(this);

        setLayoutOfView(this, ivBack, 90, 90);
    }

    @Override
    public void onClick(View v) {
        // A null LBRT_Help.interstitialAd throws here and is caught below, so navigation still
        // happens without an ad.
        try {
            if (LBRT_Help.interstitialAd.isLoaded()) {
                // The listener is set before show() so that navigation waits until the user closes
                // the ad, not until it opens.
                LBRT_Help.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Requests the next interstitial before leaving, so a later screen can
                        // find one loaded.
                        LBRT_Help.loadInterstitial(getApplicationContext());
                        openActivity(LBRT_LauncherActivity.class);
                    }
                });
                LBRT_Help.interstitialAd.show();

            } else {
                LBRT_Help.loadInterstitial(getApplicationContext());
                openActivity(LBRT_LauncherActivity.class);
            }
        } catch (Exception e) {
            LBRT_Help.loadInterstitial(getApplicationContext());
            openActivity(LBRT_LauncherActivity.class);
        }
    }

    /**
     * Same ad flow as onClick, but it builds the Intent itself and calls finish(), which drops
     * this screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        try {
            if (LBRT_Help.interstitialAd.isLoaded()) {
                LBRT_Help.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        LBRT_Help.loadInterstitial(getApplicationContext());

                        Intent i = new Intent(getApplicationContext(), LBRT_LauncherActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                LBRT_Help.interstitialAd.show();
            } else {
                LBRT_Help.loadInterstitial(getApplicationContext());

                Intent i = new Intent(getApplicationContext(), LBRT_LauncherActivity.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            LBRT_Help.loadInterstitial(getApplicationContext());

            Intent i = new Intent(getApplicationContext(), LBRT_LauncherActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        // This colour fills any part of the ad view the ad does not cover.
        admobadView.setBackgroundColor(this.getResources().getColor(android.R.color.holo_blue_light));
        // Clears anything already in the container so it holds just this banner.
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);
        admobadView.setAdSizes(adSize);
        // Requests from the listed device are served as test ads.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        admobadView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp, which the adaptive banner API takes. For
     * example, 1080 px at density 2.75 gives 392.7, and the int cast cuts that to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // The width is 0 while the container has not been measured, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }
}
