/*
 * Lists the videos of one album vertically. The folder path comes from the "albumPath" extra, and
 * LBRT_LoadVideoListAsyncTask fills the list in the background. click(position) opens
 * LBRT_MainActivity with the chosen video's name and path. The back icon and the back key both
 * return to the album screen with no interstitial. The banner is loaded the same way as on the
 * album screen: once, on the first layout, with its width in dp taken from the container.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.adapter.LBRT_VideoAdapter;
import com.branodor.saxvideoplayerpopup.model.LBRT_VideoModel;
import com.branodor.saxvideoplayerpopup.task.LBRT_LoadVideoListAsyncTask;

import java.util.ArrayList;

public class LBRT_VideoExactActivity extends LBRT_BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvToolbarTitle;
    private RecyclerView rvVideo;

    /**
     * Static and public, so other classes can reach the list. initialize() swaps in a fresh list
     * on every onCreate, so it holds the list of the newest instance.
     */
    public static ArrayList<LBRT_VideoModel> videoModelArrayList;
    private LBRT_VideoAdapter videoAdapter;

    private PublisherAdView admobadView;
    private FrameLayout adContainerView;
    /**
     * Stops the banner from being rebuilt on each later layout pass.
     */
    public boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lbrt_activity_video_exact);

        initialize();

        // Runs after initialize() because the task needs the list and adapter created there.
        loadVideos();

        adContainerView = findViewById(R.id.ad_view_container);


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

    }

    private void initialize() {
        ivBack = findViewById(R.id.iv_back);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        tvToolbarTitle.setText("Videos");

        rvVideo = findViewById(R.id.rv_video);
        rvVideo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        videoModelArrayList = new ArrayList<>();
        videoAdapter = new LBRT_VideoAdapter(this, videoModelArrayList);
        rvVideo.setAdapter(videoAdapter);

        ivBack.setOnClickListener(this);

        setLayoutOfView(this, ivBack, 90, 90);

    }

    /**
     * position must be a valid index into videoModelArrayList, or get() throws
     * IndexOutOfBoundsException.
     */
    public void click(int position) {

        Intent intent = new Intent(getApplicationContext(), LBRT_MainActivity.class);
        // If an LBRT_MainActivity is already in the task, the activities above it are cleared and
        // that instance gets this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoName", videoModelArrayList.get(position).getVideoName());
        intent.putExtra("videoPath", videoModelArrayList.get(position).getVideoPath());
        startActivity(intent);
    }

    private void loadVideos() {
        String albumPath = getIntent().getStringExtra("albumPath");

        // With no extra, no task runs and the list stays empty.
        if (albumPath != null) {
            // The album path is passed as the task's execute() argument.
            new LBRT_LoadVideoListAsyncTask(this, videoModelArrayList, videoAdapter).execute(albumPath);
        }
    }

    /**
     * Both back paths go to the album list rather than to the previous screen on the stack.
     */
    @Override
    public void onBackPressed() {
        openActivity(LBRT_VideoAlbumActivity.class);
    }

    @Override
    public void onClick(View v) {
        openActivity(LBRT_VideoAlbumActivity.class);
    }

    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        admobadView.setBackgroundColor(this.getResources().getColor(android.R.color.holo_blue_light));
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);
        admobadView.setAdSizes(adSize);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        admobadView.loadAd(adRequest);
    }

    /**
     * Pixels are divided by density to give dp. For example, a 720 px container at density 2.0
     * gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // An unmeasured container reports 0, so the screen width is used.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }
}
