package com.branodor.saxvideoplayerpopup.floatingview;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.activity.LBRT_BaseActivity;
import com.branodor.saxvideoplayerpopup.activity.LBRT_MainActivity;
import com.branodor.saxvideoplayerpopup.activity.LBRT_VideoExactActivity;
import com.branodor.saxvideoplayerpopup.model.LBRT_VideoModel;

import java.util.ArrayList;

public class LBRT_VideoService3 extends Service implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    private LBRT_FloatingVideoView floatingVideoView;
    private Context context;
    /**
     * Static fields persist across service instances in the same process. This is how a minimized
     * popup resumes.
     */
    private static boolean isMaxVolume = false;
    private static boolean isRepeatSet = false;
    private GestureDetector mGestureDetector;
    private LBRT_Utilities utils;
    private ScaleGestureDetector mScaleGestureDetector;
    private static String currentVideoPath;
    private static long currentPosition;
    public static boolean isMinimized = false;
    private Button btnPlayPause, btnHome, btnSound, btnRepeat, btnNext,
            btnPrevious, btnClose, btnMinimize;
    private Handler handler = new Handler();
    private TextView tvCurrentPosition, tvMaxDuration;
    private SeekBar sbProgress;
    private LinearLayout bottomLayout;
    private FrameLayout topLayout;
    private static ArrayList<LBRT_VideoModel> videoModelArrayList;
    private static int currentVideoIndex;
    private WindowManager windowManager;
    private View floatingView;
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;
    private WindowManager.LayoutParams params;
    private Notification.Builder notification;
    private static final int NOTIFICATION_ID = 5;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        utils = new LBRT_Utilities(context);

        // Layout parameters for the floating window
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        //specify the view position
        params.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        inflateFloatingView();

        // The foreground notification uses id 400, while minimizing passes NOTIFICATION_ID (5) to
        // utils.foregroundNotification.
        int foregroundNotificationId = 400;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel given to the constructor is replaced on the next line by the id from
            // utils.getNotificationChannelId().
            notification = new Notification.Builder(this, getPackageName());
            notification.setChannelId(utils.getNotificationChannelId());
        } else {
            notification = new Notification.Builder(this);
        }
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getString(R.string.app_name));
        notification.setContentText("Floating Videos are running");

        // Must run in onCreate so the service is in the foreground before the overlay keeps
        // playing in the background.
        startForeground(foregroundNotificationId, notification.build());
    }

    /**
     * A separate handler that only drives mUpdateTimeTask. handler is reserved for the bar-toggle
     * runnable.
     */
    private Handler mHandler = new Handler();

    private void inflateFloatingView() {
        /**
         * Inflate the floating view layout we created
         */
        floatingView = LayoutInflater.from(context).inflate(R.layout.lbrt_popup_floating_view, null, false);

        // Minimum size in pixels.
        floatingView.setMinimumWidth(360);
        floatingView.setMinimumHeight(480);
        floatingVideoView = floatingView.findViewById(R.id.floating_video_view);
        bottomLayout = floatingView.findViewById(R.id.bottom_layout);
        topLayout = floatingView.findViewById(R.id.top_layout);
        sbProgress = floatingView.findViewById(R.id.sb_progress);
        btnPlayPause = floatingView.findViewById(R.id.btn_play_pause);
        btnNext = floatingView.findViewById(R.id.btn_next);
        btnPrevious = floatingView.findViewById(R.id.btn_previous);
        btnRepeat = floatingView.findViewById(R.id.btn_repeat);
        btnClose = floatingView.findViewById(R.id.btn_close);
        btnMinimize = floatingView.findViewById(R.id.btn_minimize);
        btnSound = floatingView.findViewById(R.id.btn_sound);
        btnHome = floatingView.findViewById(R.id.btn_home);
        tvCurrentPosition = floatingView.findViewById(R.id.tv_current_position);
        tvMaxDuration = floatingView.findViewById(R.id.tv_max_duration);

        // If the overlay token is rejected, the error is swallowed and setup continues on a view
        // that is not attached.
        try {
            windowManager.addView(floatingView, params);
        } catch (WindowManager.BadTokenException ignored) {
        }
        // These labels show the view's state before any path is set. The prepared listener and
        // mUpdateTimeTask overwrite them.
        long duration = this.floatingVideoView.getDuration();
        tvCurrentPosition.setText(utils.milliSecondsToTimer(floatingVideoView.getCurrentPosition()));
        tvMaxDuration.setText(utils.milliSecondsToTimer(duration));

        sbProgress.setProgress(0);
        sbProgress.setMax(100);

        sbProgress.setOnSeekBarChangeListener(this);
        floatingView.setOnTouchListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(this, new LBRT_ScaleGestureListener(floatingView, floatingVideoView, windowManager, params));
        mGestureDetector = new GestureDetector(this, new LBRT_SimpleGestureListener(handler, toggleControlsRunnable, topLayout, bottomLayout));

        btnPlayPause.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMinimize.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);

        // All three flags are cleared each time this popup is created, including the one for this
        // service.
        LBRT_MainActivity.service_1 = false;
        LBRT_MainActivity.service_2 = false;
        LBRT_MainActivity.service_3 = false;

        // isMinimized is static, so it outlives the stopped instance. A restart after minimizing
        // keeps the previous list, path and position. The flag is cleared so the next fresh start
        // reads them from the activities again.
        if (isMinimized) {
            isMinimized = false;
        } else {
            videoModelArrayList = LBRT_VideoExactActivity.videoModelArrayList;
            currentVideoPath = LBRT_MainActivity.currentPlayingVideoPath;
            currentPosition = LBRT_MainActivity.currentPlayingVideoPosition;
        }

        playVideo(currentVideoPath);
    }

    private void playVideo(String videoPath) {
        // When no entry matches the path, currentVideoIndex keeps its previous value. The list
        // must be non-null here.
        for (int i = 0; i < videoModelArrayList.size(); i++) {
            if (videoModelArrayList.get(i).getVideoPath().equalsIgnoreCase(videoPath)) {
                currentVideoIndex = i;
                break;
            }
        }
        floatingVideoView.setVideoPath(videoPath);
        floatingVideoView.setOnPreparedListener(mediaPlayer -> {
            floatingVideoView.start();
            // currentPosition is static, so a position carried over from the activity or a
            // minimized instance is applied on prepare.
            if (currentPosition > 0) {
                floatingVideoView.seekTo((int) currentPosition);
                currentPosition = -1;
            }
            // Temporary values in seconds. mUpdateTimeTask replaces them with formatted times
            // within 100 ms.
            tvCurrentPosition.setText(String.valueOf(0));
            tvMaxDuration.setText(String.valueOf(floatingVideoView.getDuration() / 1000));
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));
            updateProgressBar();
        });
        floatingVideoView.setOnCompletionListener(mediaPlayer -> {
            // Stops the refresh loop at the end of the video. It is restarted only when repeat is
            // on.
            mHandler.removeCallbacks(mUpdateTimeTask);
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_play));

            if (isRepeatSet) {
                btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));
                floatingVideoView.start();
                updateProgressBar();
            }
        });
    }

    /**
     * Progress changes are not handled while dragging
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The loop is paused so it cannot move the thumb back before the seek lands. The seek bar
        // max is 100, so progress is mapped against the duration in milliseconds.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // forward or backward to certain seconds
        floatingVideoView.seekTo(utils.progressToTimer(seekBar.getProgress(), floatingVideoView.getDuration()));

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // This only schedules the first run. Each run reposts itself, so the loop continues until
        // mUpdateTimeTask is removed. Every extra call starts one more chain.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and the seek bar every 100 ms
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Runs on the main thread through mHandler every 100 ms while scheduled.
        public void run() {
            long totalDuration = floatingVideoView.getDuration();
            long currentDuration = floatingVideoView.getCurrentPosition();
            // Displaying Total Duration time
            tvMaxDuration.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            tvCurrentPosition.setText(utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            // onProgressChanged is empty, so these programmatic updates cause no seek.
            sbProgress.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors see every event before drag handling, so taps, toggles and pinch-resize
        // work alongside dragging.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            // Returning true on DOWN is required, otherwise the view gets no MOVE events for the
            // drag.
            case MotionEvent.ACTION_DOWN:
                //remember the initial position.
                initialX = params.x;
                initialY = params.y;

                //get the touch location
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                //Calculate the X and Y coordinates of the view.
                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                //Update the layout with new X & Y coordinates
                windowManager.updateViewLayout(floatingView, params);
                return true;
        }
        // UP and multi-touch action codes are not consumed here.
        return false;
    }

    /**
     * On click listener for Play / Pause button, Home, Repeat, Next,
     * Previous
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * Toggle button between play and pause
             * check if video is already playing
             */
            case R.id.btn_play_pause:
                // check for already playing
                if (floatingVideoView.isPlaying()) {
                    btnPlayPause.setBackgroundResource(R.drawable.selector_play);

                    // Pausing Video
                    floatingVideoView.pause();
                } else {
                    // Resuming the pause video
                    btnPlayPause.setBackgroundResource(R.drawable.selector_pause);
                    floatingVideoView.start();
                }
                break;

            /**
             * Play the next video in the list
             */
            case R.id.btn_next:
                // get the next index of current video
                // check whether the index is the last video, if so play the first video
                currentVideoIndex = currentVideoIndex + 1;
                // Wraps past the end. With 3 videos, index 2 becomes 3 and then 0.
                if (currentVideoIndex == videoModelArrayList.size()) {
                    currentVideoIndex = 0;
                }

                playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                break;

            /**
             * Play the previous video in the list
             */
            case R.id.btn_previous:
                // get the previous index of current video
                // stay on the first video when going past the start
                currentVideoIndex = currentVideoIndex - 1;
                // Clamps at the first video without replaying it and only shows a toast.
                if (currentVideoIndex < 0) {
                    currentVideoIndex = 0;
                    Toast.makeText(context, "Last Video in the list.", Toast.LENGTH_SHORT).show();
                } else {
                    playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                }
                break;

            /**
             * Close the floating view and stop the service
             */
            case R.id.btn_close:
                handler.removeCallbacks(toggleControlsRunnable);
                // The close and home buttons set service_3 to true so this popup can start again.
                // The activity reads these flags and counter.
                LBRT_MainActivity.service_3 = true;
                LBRT_MainActivity.counter--;
                // The view is removed before stopSelf. Removing it twice would throw.
                windowManager.removeView(floatingView);
                stopSelf();
                break;

            /**
             * Minimizing the floating view and sending
             * back to the notification
             */
            case R.id.btn_minimize:
                handler.removeCallbacks(toggleControlsRunnable);
                try {
                    Toast.makeText(context, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
                    // The video and position that the restored popup plays from.
                    currentVideoPath = videoModelArrayList.get(currentVideoIndex).getVideoPath();
                    currentPosition = floatingVideoView.getCurrentPosition();
                    // Set before stopSelf so the next onCreate skips reloading the static state.
                    // Any failure below is swallowed, and the flag may already be true.
                    isMinimized = true;
                    utils.foregroundNotification(notification, NOTIFICATION_ID);
                    stopSelf();
                    windowManager.removeView(floatingView);
                } catch (Exception ignored) {
                }
                break;

            /**
             * Setting the current playing video to repeat
             * Change the button image when the video is set to repeat mode
             */
            case R.id.btn_repeat:
                // isRepeatSet is static and survives new instances. The button image changes only
                // here.
                if (isRepeatSet) {
                    isRepeatSet = false;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat));
                } else {
                    isRepeatSet = true;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat_true));
                }
                break;

            /**
             * Toggle the sound between muted and maximum
             * Change the button image depending on the volume
             */
            case R.id.btn_sound:
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // isMaxVolume is static and starts false, so the first tap sets the music stream
                // to its maximum. Flag 0 shows no system volume UI.
                if (isMaxVolume) {
                    isMaxVolume = false;
                    // mute
                    btnSound.setBackgroundResource(R.drawable.volume_off);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    isMaxVolume = true;
                    // max volume
                    btnSound.setBackgroundResource(R.drawable.volume_on);
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0
                    );
                }

                break;

            /**
             * Opening the application when the home button is clicked
             * Closing the popup too
             */
            case R.id.btn_home:
                Intent intent = new Intent(context, LBRT_MainActivity.class);
                // NEW_TASK is required to start an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
                LBRT_MainActivity.counter--;
                LBRT_MainActivity.service_3 = true;
                windowManager.removeView(floatingView);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated by the system after being killed. Playback state comes only
        // from the static fields.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Close, home and minimize stop the service, and the progress loop ends with it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service does not support binding.
        return null;
    }

    private Runnable toggleControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // If only one bar is visible, the next toggle shows both instead of hiding them.
            if (topLayout.isShown() && bottomLayout.isShown()) {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.invalidate();
                bottomLayout.invalidate();
            }
        }
    };
}
