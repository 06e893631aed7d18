/*
 * Full-screen player screen that takes a video path and name from the launching intent, finds that
 * path in the shared LBRT_VideoExactActivity.videoModelArrayList for previous/next, share and
 * index tracking, and plays it in an ExoMedia VideoView. While playing, a runnable on handler
 * repeats every 100 ms to copy the position into the seek bar and the seconds label, and it stops
 * itself once playback stops; each seek, restart and resume removes and reposts it. A touch on the
 * video shows the overlaid controls for a while; a drag shows the volume level on the left half of
 * the screen and changes system brightness on the right half. Speed, aspect-ratio step, lock,
 * repeat, rotation and saved position are static, so they carry over to the new instance a
 * rotation creates. The floating-view and back actions first show the shared interstitial if it is
 * loaded and act once it is closed, and otherwise act at once.
 */
package com.branodor.saxvideoplayerpopup.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.branodor.saxvideoplayerpopup.LBRT_Help;
import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.floatingview.LBRT_VideoService1;
import com.branodor.saxvideoplayerpopup.floatingview.LBRT_VideoService2;
import com.branodor.saxvideoplayerpopup.floatingview.LBRT_VideoService3;

import java.io.File;

public class LBRT_MainActivity extends LBRT_BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {


    /**
     * Index into videoModelArrayList used by previous, next and share; it keeps its old value when
     * the started path is not found in the list.
     */
    private static int currentVideoIndex = 0;
    /**
     * Position in ms captured before a rotation request. The prepared listener seeks to it once
     * when it is above zero.
     */
    private static long previousPosition = 0;
    /**
     * Set from the player's duration in ms each time a video is prepared.
     */
    public static long currentPlayingVideoDuration = 0;
    /**
     * Refreshed in ms by updateTimeTask on each 100 ms tick while playing.
     */
    public static long currentPlayingVideoPosition = 0;
    /**
     * Path and name of the video last started with a non-null path; playVideo falls back to them
     * when called with a null path.
     */
    public static String currentPlayingVideoPath = null;
    public static String currentPlayingVideoName = null;
    /**
     * Count of popup launches from this screen, checked against 3 before another floating service
     * is started.
     */
    public static int counter = 0;
    /**
     * Only the first true flag, checked in the order 1, 2, 3, picks which floating service class
     * gets started.
     */
    public static boolean service_1 = true;
    public static boolean service_2 = false;
    public static boolean service_3 = false;
    /**
     * Service intent built in the floating-view branch; it is a field so the ad-close callback can
     * assign it.
     */
    Intent intent = null;

    View toolbar;
    FrameLayout flBtnsHolder;
    private ImageView ivBack;
    private TextView tvToolbarTitle, tvCurrentPosition, tvVideoLength, tvPlaybackSpeed, tvVolume, tvBrightness;
    private SeekBar sbVideoSeeker;
    private Button btnUnlock, btnSettings, btnRotate, btnLock, btnFloating, btnRepeat;
    private Button btnPlaybackSpeed, btnAspectRatio, btnSeekBack, btnPrevious, btnPlayPause, btnNext, btnSeekForward;
    private ImageView btnShare;
    private LinearLayout llVolumeControl, llBrightnessControl;
    private VideoView videoView;
    /**
     * handler drives the progress polling; unlockBtnHandler hides the unlock button after a delay
     * and is replaced by a new instance when lock is pressed.
     */
    private Handler handler = new Handler(), unlockBtnHandler = new Handler();

    /**
     * Speed multiplier, always a whole number here because it is set as seek bar progress + 1,
     * reapplied on each prepare.
     */
    private static float playbackSpeed = 1;
    /**
     * Next aspect-ratio step to apply; it starts at FOUR_ISTO_THREE, so the first press gives 4:3,
     * then 16:9, then full screen, and repeats.
     */
    private static int selectedRatioValue = 2;
    /**
     * While true, touches keep the controls hidden and only briefly show the unlock button.
     */
    private static boolean isLocked = false;
    /**
     * Tracks which orientation the rotate button last requested; setAspectRatio uses it to choose
     * which screen side to fit.
     */
    private static boolean isRotated = false;
    private static boolean isRepeatSet = false;
    /**
     * True after a completion without repeat; play/pause and the seek bar then restart the video
     * instead of resuming it.
     */
    private static boolean isPlaybackFinished = false;
    /**
     * Last touch Y of a drag on each half of the screen; the brightness one decides whether the
     * next move raises or lowers brightness.
     */
    private static float previousVolumeY = 0f;
    private static float previousBrightnessY = 0f;
    /**
     * System brightness in the 0 to 255 range, read again from settings on every move before being
     * changed.
     */
    private static int brightness = 0;

    private static final int FULL_SCREEN = 1;
    private static final int FOUR_ISTO_THREE = 2;
    private static final int SIXTEEN_ISTO_NINE = 3;
    /**
     * Skip step used by the seek buttons; multiplied by 1000 to get ms, so each press moves 10000
     * ms.
     */
    private static final int SEEK_IN_SECONDS = 10;

    private AudioManager audioManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before setContentView, and initialize must run before
        // initializeVideoView because playVideo writes to the title view and the listeners use the
        // control views.
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lbrt_activity_main);
        initialize();
        initializeVideoView();
    }

    private void initialize() {
        toolbar = findViewById(R.id.toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        // Caps the title at half the screen width, e.g. 540 px on a screen 1080 px wide, so long
        // names leave room for the toolbar buttons.
        tvToolbarTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
        btnUnlock = findViewById(R.id.btn_unlock);
        flBtnsHolder = findViewById(R.id.fl_btns_holder);

        tvCurrentPosition = findViewById(R.id.tv_current_progress);
        tvVideoLength = findViewById(R.id.tv_video_length);
        sbVideoSeeker = findViewById(R.id.sb_video_seeker);

        llVolumeControl = findViewById(R.id.ll_volume_control);
        llBrightnessControl = findViewById(R.id.ll_brightness_control);
        tvVolume = findViewById(R.id.tv_volume);
        tvBrightness = findViewById(R.id.tv_brightness);

        ivBack.setOnClickListener(this);
        btnUnlock.setOnClickListener(this);
        btnSettings = findViewById(R.id.btn_settings);
        btnShare = findViewById(R.id.btn_share);

        sbVideoSeeker.setOnSeekBarChangeListener(this);
        btnSettings.setOnClickListener(this);

        btnShare.setOnClickListener(this);

        btnRotate = findViewById(R.id.btn_rotate);
        btnFloating = findViewById(R.id.btn_floating_view);
        btnLock = findViewById(R.id.btn_lock);

        btnRotate.setOnClickListener(this);
        btnFloating.setOnClickListener(this);
        btnLock.setOnClickListener(this);

        btnRepeat = findViewById(R.id.btn_repeat);
        btnPlaybackSpeed = findViewById(R.id.btn_playback_speed);
        btnAspectRatio = findViewById(R.id.btn_aspect_ratio);

        btnRepeat.setOnClickListener(this);
        btnPlaybackSpeed.setOnClickListener(this);
        btnAspectRatio.setOnClickListener(this);

        btnSeekBack = findViewById(R.id.btn_seek_back);
        btnPrevious = findViewById(R.id.btn_previous);
        btnPlayPause = findViewById(R.id.btn_play_pause);
        btnNext = findViewById(R.id.btn_next);
        btnSeekForward = findViewById(R.id.btn_seek_forward);

        btnSeekBack.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSeekForward.setOnClickListener(this);

        // The settings button is hidden on this screen while sharing is offered.
        btnSettings.setVisibility(View.GONE);
        btnShare.setVisibility(View.VISIBLE);

        // Set Dimensions of Icon Buttons
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutOfViewLandscape(this, btnSettings, 124, 124);
            setLayoutOfViewLandscape(this, btnRotate, 124, 124);
            setLayoutOfViewLandscape(this, btnFloating, 124, 124);
            setLayoutOfViewLandscape(this, btnLock, 124, 124);
            setLayoutOfViewLandscape(this, btnUnlock, 124, 124);
            setLayoutOfViewLandscape(this, btnRepeat, 124, 124);
            setLayoutOfViewLandscape(this, btnPlaybackSpeed, 124, 124);
            setLayoutOfViewLandscape(this, btnAspectRatio, 124, 124);
            setLayoutOfViewLandscape(this, btnSeekBack, 124, 124);
            setLayoutOfViewLandscape(this, btnPrevious, 124, 124);
            setLayoutOfViewLandscape(this, btnPlayPause, 124, 124);
            setLayoutOfViewLandscape(this, btnNext, 124, 124);
            setLayoutOfViewLandscape(this, btnSeekForward, 124, 124);
        } else {
            setLayoutOfView(this, btnSettings, 124, 124);
            setLayoutOfView(this, btnRotate, 124, 124);
            setLayoutOfView(this, btnFloating, 124, 124);
            setLayoutOfView(this, btnLock, 124, 124);
            setLayoutOfView(this, btnUnlock, 124, 124);
            setLayoutOfView(this, btnRepeat, 124, 124);
            setLayoutOfView(this, btnPlaybackSpeed, 124, 124);
            setLayoutOfView(this, btnAspectRatio, 124, 124);
            setLayoutOfView(this, btnSeekBack, 124, 124);
            setLayoutOfView(this, btnPrevious, 124, 124);
            setLayoutOfView(this, btnPlayPause, 124, 124);
            setLayoutOfView(this, btnNext, 124, 124);
            setLayoutOfView(this, btnSeekForward, 124, 124);
        }

        // Used only by the drag handler to read the music stream volume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initializeVideoView() {
        // A local intent that shadows the intent field; it only carries the videoName and
        // videoPath extras.
        Intent intent = getIntent();
        String videoName = intent.getStringExtra("videoName");
        String videoPath = intent.getStringExtra("videoPath");

        // Matches paths case-insensitively and stops at the first match; with no match the loop
        // leaves currentVideoIndex unchanged.
        for (int i = 0; i < LBRT_VideoExactActivity.videoModelArrayList.size(); i++) {
            if (LBRT_VideoExactActivity.videoModelArrayList.get(i).getVideoPath().equalsIgnoreCase(videoPath)) {
                currentVideoIndex = i;
                break;
            }
        }
        playVideo(videoPath, videoName);
    }

    private void playVideo(String path, String videoName) {
        // Stops any pending progress polling before the view is looked up and rebound to a new
        // source.
        if (videoView != null) {
            handler.removeCallbacks(updateTimeTask);
            videoView = null;
        }
        videoView = findViewById(R.id.video_view);
        videoView.setOnTouchListener(LBRT_MainActivity.this);

        // A null path replays the stored path and name, for example when the launching intent
        // carries no videoPath.
        if (path != null) {
            currentPlayingVideoPath = path;
            currentPlayingVideoName = videoName;

            videoView.setVideoPath(path);
            tvToolbarTitle.setText(videoName);

        } else {
            videoView.setVideoPath(currentPlayingVideoPath);
            tvToolbarTitle.setText(currentPlayingVideoName);
        }

        // Playback starts from this
        videoView.setOnPreparedListener(() -> {
            isPlaybackFinished = false;
            videoView.start();

            videoView.setPlaybackSpeed(playbackSpeed);

            //To show initial time and duration of video
            tvCurrentPosition.setText(String.valueOf(0));
            tvVideoLength.setText(String.valueOf(videoView.getDuration() / 1000));

            currentPlayingVideoDuration = videoView.getDuration();

            // Controls are shown when a video starts and are hidden 2 seconds after it is
            // prepared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    flBtnsHolder.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                }
            }, 2000);

            // A saved rotation position is applied once; setting it to -1 keeps later prepares
            // from seeking again.
            if (previousPosition > 0) {
                videoView.seekTo(previousPosition);
                previousPosition = -1;
            }

            updateProgressBar();
        });

        // Without repeat, isPlaybackFinished stays true until play/pause or the seek bar restarts
        // the video instead of resuming it.
        videoView.setOnCompletionListener(() -> {    // restart the video, if repeat is set
            // Polling stops at the end; with repeat set it is restarted after restart(), and
            // without it the flag waits for the user.
            handler.removeCallbacks(updateTimeTask);
            isPlaybackFinished = true;
            if (isRepeatSet) {
                isPlaybackFinished = false;
                // With repeat on, the controls show for 2 seconds each time the video loops.
                flBtnsHolder.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flBtnsHolder.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                    }
                }, 2000);
                videoView.restart();
                updateProgressBar();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.btn_rotate:
                // The position in ms is saved before the orientation request so the prepared
                // listener of the next instance can resume from it.
                previousPosition = videoView.getCurrentPosition();
                if (isRotated) {
                    isRotated = false;
                    // set portrait mode
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    isRotated = true;
                    // set landscape mode
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;

            case R.id.btn_aspect_ratio:
                // Each press applies the stored step and then advances it, so the toast names the
                // ratio just applied.
                switch (selectedRatioValue) {
                    case FULL_SCREEN:
                        // Negative sizes are passed because the full-screen branch of
                        // setAspectRatio does not read them.
                        setAspectRatio(true, -1, -1);
                        Toast.makeText(this, "FullScreen", Toast.LENGTH_SHORT).show();
                        selectedRatioValue = FOUR_ISTO_THREE;
                        break;
                    case FOUR_ISTO_THREE:
                        setAspectRatio(false, 3, 4);
                        Toast.makeText(this, "4:3", Toast.LENGTH_SHORT).show();
                        selectedRatioValue = SIXTEEN_ISTO_NINE;
                        break;
                    case SIXTEEN_ISTO_NINE:
                        setAspectRatio(false, 9, 16);
                        Toast.makeText(this, "16:9", Toast.LENGTH_SHORT).show();
                        selectedRatioValue = FULL_SCREEN;
                        break;
                }
                break;

            case R.id.btn_floating_view:
                // At 3 launches only a toast is shown; otherwise the counter is raised before any
                // ad or service start.
                if (counter == 3) {
                    Toast.makeText(this, " Maximum 3 lbrt_popup_floating_view allows.", Toast.LENGTH_SHORT).show();
                } else {
                    counter++;
                    try {
                        // All three paths end the same way: request the next interstitial, build
                        // the intent for the first enabled service, finish this screen and start
                        // that service; only a loaded ad delays this until it is closed, and any
                        // exception takes the immediate path.
                        if (LBRT_Help.interstitialAd.isLoaded()) {
                            LBRT_Help.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    LBRT_Help.loadInterstitial(getApplicationContext());
                                    if (service_1) {
                                        intent = new Intent(getApplicationContext(), LBRT_VideoService1.class);
                                    } else if (service_2) {
                                        intent = new Intent(getApplicationContext(), LBRT_VideoService2.class);
                                    } else if (service_3) {
                                        intent = new Intent(getApplicationContext(), LBRT_VideoService3.class);
                                    }
                                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_SHORT).show();
                                    finish();
                                    startService(intent);
                                }
                            });
                            LBRT_Help.interstitialAd.show();
                        } else {
                            LBRT_Help.loadInterstitial(getApplicationContext());
                            if (service_1) {
                                intent = new Intent(getApplicationContext(), LBRT_VideoService1.class);
                            } else if (service_2) {
                                intent = new Intent(getApplicationContext(), LBRT_VideoService2.class);
                            } else if (service_3) {
                                intent = new Intent(getApplicationContext(), LBRT_VideoService3.class);
                            }
                            Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_SHORT).show();
                            finish();
                            startService(intent);
                        }
                    } catch (Exception e) {
                        LBRT_Help.loadInterstitial(getApplicationContext());
                        if (service_1) {
                            intent = new Intent(getApplicationContext(), LBRT_VideoService1.class);
                        } else if (service_2) {
                            intent = new Intent(getApplicationContext(), LBRT_VideoService2.class);
                        } else if (service_3) {
                            intent = new Intent(getApplicationContext(), LBRT_VideoService3.class);
                        }
                        Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_SHORT).show();
                        finish();
                        startService(intent);
                    }
                }
                break;

            case R.id.btn_lock:
                // Locking hides the controls and shows the unlock button for 3 seconds so it can
                // still be reached.
                isLocked = true;
                flBtnsHolder.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                btnUnlock.setVisibility(View.VISIBLE);
                unlockBtnHandler = new Handler();
                unlockBtnHandler.postDelayed(() -> btnUnlock.setVisibility(View.GONE), 3000);
                break;

            case R.id.btn_unlock:
                // Unlocking shows the controls again; their timed hide comes only from later
                // touches or prepares.
                isLocked = false;
                flBtnsHolder.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                btnUnlock.setVisibility(View.GONE);
                break;

            case R.id.btn_repeat:
                // Repeat is a toggle; the background swaps to show its state, and the completion
                // listener reads the flag.
                if (isRepeatSet) {
                    isRepeatSet = false;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat));
                } else {
                    isRepeatSet = true;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat_true));
                }
                break;

            case R.id.btn_playback_speed:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The dialog's seek bar reports to this activity's onProgressChanged, which tells
                // it apart from the video seek bar by id.
                View dialogView = layoutInflater.inflate(R.layout.lbrt_dialog_playback_control, null);
                builder.setView(dialogView);
                tvPlaybackSpeed = dialogView.findViewById(R.id.tv_playback_speed);
                SeekBar sbPlaybackSpeed = dialogView.findViewById(R.id.sb_playback_speed);
                // Restores the dialog to the stored speed, e.g. 3x gives progress 2; at 1x the
                // layout defaults are left as they are.
                if (playbackSpeed != 1) {
                    sbPlaybackSpeed.setProgress((int) (playbackSpeed - 1));
                    tvPlaybackSpeed.setText(playbackSpeed + "x");
                }

                sbPlaybackSpeed.setOnSeekBarChangeListener(this);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.btn_previous:
                // Previous does not wrap: at index 0 it stays at 0 and only shows a toast.
                currentVideoIndex--;
                if (currentVideoIndex < 0) {
                    currentVideoIndex = 0;
                    Toast.makeText(this, "Last Video in the list.", Toast.LENGTH_SHORT).show();
                } else {
                    playVideo(LBRT_VideoExactActivity.videoModelArrayList.get(currentVideoIndex).getVideoPath(),
                            LBRT_VideoExactActivity.videoModelArrayList.get(currentVideoIndex).getVideoName());
                }
                break;

            case R.id.btn_play_pause:
                // Three states: finished restarts from the beginning, playing pauses, and paused
                // resumes at the seek bar position in ms, then polling restarts.
                if (isPlaybackFinished) {
                    isPlaybackFinished = false;
                    videoView.restart();
                    updateProgressBar();
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.selector_pause));
                } else if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.selector_play));
                } else {
                    videoView.start();
                    videoView.seekTo(sbVideoSeeker.getProgress());
                    updateProgressBar();
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.selector_pause));
                }
                break;

            case R.id.btn_next:
                // Next wraps to the start, e.g. with 5 videos index 4 becomes 5 and is reset to 0.
                currentVideoIndex++;
                if (currentVideoIndex == LBRT_VideoExactActivity.videoModelArrayList.size())
                    currentVideoIndex = 0;

                playVideo(LBRT_VideoExactActivity.videoModelArrayList.get(currentVideoIndex).getVideoPath(),
                        LBRT_VideoExactActivity.videoModelArrayList.get(currentVideoIndex).getVideoName());
                break;

            case R.id.btn_seek_back:
                // Polling is stopped before seeking and reposted afterwards so a tick does not
                // write the old position back.
                handler.removeCallbacks(updateTimeTask);
                videoView.seekTo(videoView.getCurrentPosition() - SEEK_IN_SECONDS * 1000);
                // update timer progress again
                updateProgressBar();
                break;

            case R.id.btn_seek_forward:
                handler.removeCallbacks(updateTimeTask);
                // Forward skip is clamped to just before the end, e.g. position 55000 ms in a
                // 60000 ms video gives 65000, which becomes 59999.
                long seekTo = videoView.getCurrentPosition() + SEEK_IN_SECONDS * 1000;
                // check if we have reached the end of the video
                if (seekTo > videoView.getDuration()) {
                    // set the current progress to end value
                    seekTo = videoView.getDuration() - 1;
                }
                videoView.seekTo(seekTo);
                updateProgressBar();
                break;

            case R.id.btn_share:
                // Shares the list entry at currentVideoIndex through a content URI from the
                // FileProvider with this authority, and grants the receiving app read access to
                // it.
                Uri videoUri = FileProvider.getUriForFile(this, "com.branodor.saxvideoplayerpopup",
                        new File(LBRT_VideoExactActivity.videoModelArrayList.get(currentVideoIndex).getVideoPath()));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setDataAndType(videoUri, "video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share with"));
                break;
        }
    }

    /**
     * Fits the video to one screen side and scales the other from the ratio arguments; the
     * division runs before the multiplication, so any remainder is dropped.
     */
    private void setAspectRatio(boolean isFullScreen, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Rotated: height fills the screen and width is (screenHeight / width) * height, e.g. 1080
        // with 9 and 16 gives 120 * 16 = 1920.
        if (isRotated) {
            if (isFullScreen)
                params.width = screenWidth;
            else
                params.width = (screenHeight / width) * height;

            params.height = screenHeight;
        } else {
            // Not rotated: width fills the screen and height is (screenWidth / width) * height,
            // e.g. 1080 with 3 and 4 gives 360 * 4 = 1440.
            params.width = screenWidth;
            if (isFullScreen)
                params.height = screenHeight;
            else
                params.height = (screenWidth / width) * height;
        }

        videoView.setLayoutParams(params);
    }

    // Update timer on seekbar
    private void updateProgressBar() {
        // Posts the first tick after 100 ms; callers remove pending ticks first so only one chain
        // runs at a time.
        handler.postDelayed(updateTimeTask, 100);
    }

    // Periodically updates the position text and the seekbar while playing
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            // The seek bar works in ms, with max set to the duration on each tick, so
            // onStopTrackingTouch can pass its progress straight to seekTo.
            if (videoView.isPlaying()) {
                tvCurrentPosition.setText(String.valueOf(videoView.getCurrentPosition() / 1000));
                sbVideoSeeker.setProgress((int) videoView.getCurrentPosition());
                sbVideoSeeker.setMax((int) videoView.getDuration());
                handler.postDelayed(this, 100);

                currentPlayingVideoPosition = videoView.getCurrentPosition();
            } else {
                // Once playback is no longer running the task stops reposting itself, and a later
                // seek, restart or resume starts it again.
                handler.removeCallbacks(updateTimeTask);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the speed dialog's seek bar is handled here; changes to the video seek bar take
        // effect on release in onStopTrackingTouch.
        if (seekBar.getId() == R.id.sb_playback_speed) {
            // Speed is progress + 1, so progress 0 gives 1x and progress 2 gives 3x.
            playbackSpeed = progress + 1;
            tvPlaybackSpeed.setText(playbackSpeed + "x");

            videoView.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling is stopped during a drag so its ticks do not move the thumb under the user's
        // finger.
        if (seekBar == sbVideoSeeker) { // stop the timer until the user stops dragging the SeekBar
            handler.removeCallbacks(updateTimeTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbVideoSeeker) {
            // After a finished video the player is restarted first, then it seeks to the dragged
            // position in ms and polling resumes.
            if (isPlaybackFinished)
                videoView.restart();
            isPlaybackFinished = false;
            handler.removeCallbacks(updateTimeTask);
            videoView.seekTo(sbVideoSeeker.getProgress());
            updateProgressBar();
        }
    }


    // All the events on clicking on video are handled here
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the gesture, which keeps the later MOVE and UP events of the
        // same touch coming to this listener; other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                flBtnsHolder.setVisibility(isLocked ? View.GONE : View.VISIBLE);
                toolbar.setVisibility(isLocked ? View.GONE : View.VISIBLE);

                // Each touch shows the controls, unless locked, and schedules its own hide after
                // 3 seconds.
                // Earlier hides are not cancelled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flBtnsHolder.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                    }
                }, 3000);

                // When locked, a touch only shows the unlock button, and any pending hide is
                // replaced by one 3 seconds later.
                if (isLocked && btnUnlock.getVisibility() == View.GONE) {
                    btnUnlock.setVisibility(View.VISIBLE);
                    unlockBtnHandler.removeCallbacks(unlockBtnRunnable);
                    unlockBtnHandler.postDelayed(unlockBtnRunnable, 3000);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Drags on the left half of the screen show the current music stream volume and
                // record the Y position.
                if (event.getRawX() < (getResources().getDisplayMetrics().widthPixels / 2)) {
                    llVolumeControl.setVisibility(View.VISIBLE);

                    tvVolume.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    previousVolumeY = event.getY();
                } else {
                    llBrightnessControl.setVisibility(View.VISIBLE);

                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                    try {
                        brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                        brightness = 0;
                    }

                    // Moving up raises brightness by 10 and moving down or staying level lowers it
                    // by 10, clamped to 0 to 255.
                    if (event.getY() < previousBrightnessY) {
                        brightness += 10;
                    } else {
                        brightness -= 10;
                    }

                    if (brightness < 0)
                        brightness = 0;
                    else if (brightness > 255)
                        brightness = 255;

                    // Writing system settings needs the WRITE_SETTINGS grant. Without it, the
                    // setting is left as it is.
                    if (Settings.System.canWrite(this))
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                    // Shown as a percentage, e.g. 128 gives 128 * 100 / 255 = 50.
                    tvBrightness.setText(String.valueOf(brightness * 100 / 255));

                    previousBrightnessY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger hides only the panel for the half where it was lifted.
                if (event.getRawX() < (getResources().getDisplayMetrics().widthPixels / 2)) {
                    llVolumeControl.setVisibility(View.GONE);
                } else {
                    llBrightnessControl.setVisibility(View.GONE);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Hides the unlock button; the touch handler removes and reposts it so each tap restarts the
     * 3-second timer.
     */
    private Runnable unlockBtnRunnable = new Runnable() {
        @Override
        public void run() {
            btnUnlock.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves the screen after the interstitial closes when it is loaded, otherwise at once;
        // each path clears isRotated so the next screen starts not rotated, and an exception takes
        // the immediate path.
        try {
            if (LBRT_Help.interstitialAd.isLoaded()) {
                LBRT_Help.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        LBRT_Help.loadInterstitial(getApplicationContext());
                        isRotated = false;
                        finish();
                    }
                });
                LBRT_Help.interstitialAd.show();
            } else {
                LBRT_Help.loadInterstitial(getApplicationContext());
                isRotated = false;
                finish();
                super.onBackPressed();
            }
        } catch (Exception e) {
            LBRT_Help.loadInterstitial(getApplicationContext());
            isRotated = false;
            finish();
            super.onBackPressed();
        }
    }
}
