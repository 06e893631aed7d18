/*
 * Runs a draggable, resizable video player popup as a foreground service that draws over other
 * apps. onCreate builds the overlay window parameters and inflates the popup. initialize then
 * finds the controls, adds the view to the window manager, wires the listeners and starts
 * playVideo. Playback state is kept in static fields, so a popup that was minimized and started
 * again resumes the same video at the saved position. A Handler loop refreshes the time labels and
 * seek bar every 100 ms, and seek bar dragging suspends that loop. Touch moves drag the window,
 * while the gesture detectors toggle the controls and rescale the popup.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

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

/**
 * The service itself is the seek bar, touch and click listener, so every control callback lands on
 * the fields declared below.
 */
public class LBRT_VideoService1 extends Service implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    private View floatingView;

    private Context context;
    private LBRT_FloatingVideoView floatingVideoView;
    private FrameLayout topLayout;
    private LinearLayout bottomLayout;
    private Button btnPlayPause, btnNext, btnPrevious, btnRepeat, btnClose, btnMinimize, btnSound, btnHome;
    private SeekBar sbProgress;
    private TextView tvCurrentPosition, tvMaxDuration;

    //  position on touch
    private int initialX, initialY;
    /**
     * Raw screen coordinates at ACTION_DOWN; each move is measured from these rather than from the
     * previous event, so rounding does not accumulate.
     */
    private float initialTouchX, initialTouchY;

    //  posts the show/hide controls runnable
    private Handler handler = new Handler();

    //  playback state
    private static int currentVideoIndex;
    /**
     * Saved offset in milliseconds; a value of -1 means it has been consumed and the next prepared
     * video starts from its beginning.
     */
    private static long currentPosition;
    private static String currentVideoPath;
    /**
     * Static so the repeat and volume choices outlive a stopped service and apply to the next
     * popup.
     */
    private static boolean isRepeatSet, isMaxVolume;
    /**
     * Set by minimize and read once by the next initialize to choose between the saved static
     * state and fresh data from the activities.
     */
    public static boolean isMinimized;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Static playlist taken from the video list activity; playVideo and the next and previous
     * buttons index into it.
     */
    private static ArrayList<LBRT_VideoModel> videoModelArrayList;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        utils = new LBRT_Utilities(context);

        // The window wraps its content and is not focusable, so key input keeps going to the app
        // underneath; the overlay window type comes from the base activity.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Must follow the window manager lookup, because initialize adds the inflated view to it.
        inflateFloatingView();

        // From Android O a notification needs a channel, so the builder there takes the channel id
        // from the utilities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(LBRT_VideoService1.this, getPackageName());
            notification.setChannelId(utils.getNotificationChannelId());
        } else {
            notification = new Notification.Builder(LBRT_VideoService1.this);
        }

        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getString(R.string.app_name));
        notification.setContentText("Floating Videos are running");

        // Going foreground keeps the popup's service alive while the user works in other apps.
        startForeground(400, notification.build());
    }

    /**
     * Notification id that minimize passes to the utilities together with the builder created in
     * onCreate.
     */
    private static final int NOTIFICATION_ID = 5;
    private Notification.Builder notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is ignored, and the system does not recreate the service if it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Close, home and minimize stop the service, and the progress loop ends with it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    /**
     * Posted through the gesture listener: it hides both bars only when both are shown, so if just
     * one is visible the next run shows both.
     */
    private Runnable toggleControlsRunnable = new Runnable() {
        @Override
        public void run() {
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

    private LBRT_Utilities utils;

    //  inflates the floating view and add into windows manager
    private void inflateFloatingView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the size comes from the window parameters rather than from
        // a container.
        floatingView = inflater.inflate(R.layout.lbrt_popup_floating_view, null, false);

        // Minimum size of 360 by 480 pixels for the popup before any scaling.
        floatingView.setMinimumWidth(360);
        floatingView.setMinimumHeight(480);

        initialize();
    }

    //  initialize view's and add into windows manager
    private void initialize() {
        //  find view's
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

        //  added into windows manager
        try {
            // A rejected window token is swallowed, so setup continues even though nothing is on
            // screen.
            windowManager.addView(floatingView, params);
        } catch (WindowManager.BadTokenException ignored) {
        }

        //  show initial position and duration
        long duration = floatingVideoView.getDuration();
        tvCurrentPosition.setText(utils.milliSecondsToTimer(floatingVideoView.getCurrentPosition()));
        tvMaxDuration.setText(utils.milliSecondsToTimer(duration));

        // The seek bar works in percent, 0 to 100, which the progress loop and onStopTrackingTouch
        // convert to and from milliseconds.
        sbProgress.setProgress(0);
        sbProgress.setMax(100);

        sbProgress.setOnSeekBarChangeListener(this);

        //  add touch and click listeners on view's
        floatingView.setOnTouchListener(this);

        // The scale listener gets the window manager and parameters so it can resize the overlay
        // window itself.
        mScaleGestureDetector = new ScaleGestureDetector(
                context,
                new LBRT_ScaleGestureListener(floatingView, floatingVideoView, windowManager, params)
        );

        mGestureDetector = new GestureDetector(
                context,
                new LBRT_SimpleGestureListener(handler, toggleControlsRunnable, topLayout, bottomLayout)
        );

        btnPlayPause.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMinimize.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);

        // Marks service_2 as the active popup in the main activity's flags; close and home later
        // set service_1 back to true.
        LBRT_MainActivity.service_1 = false;
        LBRT_MainActivity.service_2 = true;
        LBRT_MainActivity.service_3 = false;

        // After a minimize, the static path, position and playlist from the previous instance are
        // reused and the flag is cleared; otherwise the activities supply them.
        if (isMinimized) {
            isMinimized = false;
        } else {
            //  get data from the activities
            videoModelArrayList = LBRT_VideoExactActivity.videoModelArrayList;
            currentVideoPath = LBRT_MainActivity.currentPlayingVideoPath;
            currentPosition = LBRT_MainActivity.currentPlayingVideoPosition;
        }

        playVideo(currentVideoPath);
    }

    /**
     * Finds the playlist index by a case-insensitive path match; if nothing matches,
     * currentVideoIndex keeps its earlier value, and next or previous step from there.
     */
    private void playVideo(String videoPath) {
        //  get current video index using video path
        for (int i = 0; i < videoModelArrayList.size(); i++) {
            if (videoModelArrayList.get(i).getVideoPath().equalsIgnoreCase(videoPath)) {
                currentVideoIndex = i;
                break;
            }
        }

        //  set video path
        floatingVideoView.setVideoPath(videoPath);
        // Runs each time a new path finishes preparing, including after next and previous.
        floatingVideoView.setOnPreparedListener(mediaPlayer -> {
            //  play video
            floatingVideoView.start();

            //  if a saved position exists
            //  seek to it once
            if (currentPosition > 0) {
                floatingVideoView.seekTo((int) currentPosition);
                currentPosition = -1;
            }

            //  set current and max duration
            tvCurrentPosition.setText(String.valueOf(0));
            // Shows whole seconds until the first progress tick 100 ms later rewrites both labels;
            // for example, 125000 ms first appears as 125.
            tvMaxDuration.setText(String.valueOf(floatingVideoView.getDuration() / 1000));

            //  set play/pause drawable
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));

            //  update progress bar
            updateProgressBar();
        });
        // Stops the progress loop at the end; with repeat on, it restarts the same prepared video
        // and a new loop.
        floatingVideoView.setOnCompletionListener(mediaPlayer -> {
            //  remove progress bar callbacks
            mHandler.removeCallbacks(mUpdateTimeTask);
            //  set play/pause drawable
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_play));

            //  if repeat is set
            //  start and update video again
            if (isRepeatSet) {
                btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));
                floatingVideoView.start();
                updateProgressBar();
            }
        });
    }

    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms until removeCallbacks is called, so each caller that stops
     * playback or takes over the seek bar must remove it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = floatingVideoView.getDuration();
            long currentDuration = floatingVideoView.getCurrentPosition();

            // Displaying Total Duration time
            tvMaxDuration.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            tvCurrentPosition.setText(utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            sbProgress.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));

            //  Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Suspends the refresh so the loop does not move the thumb while the user drags it.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Turns the released thumb percentage back into a millisecond offset of the current
        // duration, then restarts the refresh loop.
        floatingVideoView.seekTo(utils.progressToTimer(seekBar.getProgress(), floatingVideoView.getDuration()));

        updateProgressBar();
    }

    /**
     * Seeking happens only on release in onStopTrackingTouch, so intermediate thumb moves are
     * ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void updateProgressBar() {
        // The first refresh runs 100 ms later, and each run then schedules the next.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        //  pass the event to the gesture detectors
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);

        //  change the view position on touch
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //remember the initial position.
                initialX = params.x;
                initialY = params.y;

                //get the touch location
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Consuming ACTION_DOWN makes the view receive the following move events.
                return true;

            case MotionEvent.ACTION_MOVE:
                //Calculate the X and Y coordinates of the view.
                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                //Update the layout with new X & Y coordinates
                windowManager.updateViewLayout(floatingView, params);
                return true;
        }

        // Up and other actions are left unconsumed after the detectors have seen them.
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Cancels a pending control toggle, sets service_1 back to true and decrements the
            // main activity's counter before removing the window and stopping.
            case R.id.btn_close:
                //close the popup and stop the service
                handler.removeCallbacks(toggleControlsRunnable);
                LBRT_MainActivity.service_1 = true;
                LBRT_MainActivity.counter--;

                windowManager.removeView(floatingView);
                stopSelf();

                break;

            case R.id.btn_minimize:
                handler.removeCallbacks(toggleControlsRunnable);

                // Saves the current path and position to static fields and sets isMinimized, so
                // the next initialize resumes there; any exception skips the remaining steps
                // silently.
                try {
                    Toast.makeText(context, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
                    // The video and position that the restored popup plays from.
                    currentVideoPath = videoModelArrayList.get(currentVideoIndex).getVideoPath();
                    currentPosition = floatingVideoView.getCurrentPosition();
                    isMinimized = true;
                    utils.foregroundNotification(notification, NOTIFICATION_ID);
                    stopSelf();
                    windowManager.removeView(floatingView);
                } catch (Exception e) {
                }
                break;

            // Switches the music stream between silent and its maximum volume; isMaxVolume starts
            // false, so the first press raises the volume to maximum.
            case R.id.btn_sound:
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (isMaxVolume) {
                    isMaxVolume = false;
                    btnSound.setBackgroundResource(R.drawable.volume_off);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                } else {
                    isMaxVolume = true;
                    btnSound.setBackgroundResource(R.drawable.volume_on);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }

                break;

            case R.id.btn_home:
                // A service has no task of its own, so the activity is started in a new task, with
                // clear-top bringing an existing main activity to the front.
                Intent intent = new Intent(context, LBRT_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                stopSelf();

                LBRT_MainActivity.counter--;
                LBRT_MainActivity.service_1 = true;

                windowManager.removeView(floatingView);

                break;

            // Only toggles the player and its icon; the progress loop keeps running while paused.
            case R.id.btn_play_pause:
                if (floatingVideoView.isPlaying()) {
                    btnPlayPause.setBackgroundResource(R.drawable.selector_play);
                    floatingVideoView.pause();
                } else {
                    btnPlayPause.setBackgroundResource(R.drawable.selector_pause);
                    floatingVideoView.start();
                }
                break;

            // Wraps past the end: with five videos, index 4 becomes 5 and then 0.
            case R.id.btn_next:
                currentVideoIndex = currentVideoIndex + 1;

                if (currentVideoIndex == videoModelArrayList.size()) {
                    currentVideoIndex = 0;
                }

                playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                break;

            // Does not wrap: at index 0 the value drops to -1, is reset to 0, a toast is shown and
            // nothing new is played.
            case R.id.btn_previous:

                currentVideoIndex = currentVideoIndex - 1;

                if (currentVideoIndex < 0) {
                    currentVideoIndex = 0;
                    Toast.makeText(context, "Last Video in the list.", Toast.LENGTH_SHORT).show();
                    return;
                }
                playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                break;

            // Only flips the flag and icon; the completion listener reads the flag when the video
            // ends.
            case R.id.btn_repeat:
                if (isRepeatSet) {
                    isRepeatSet = false;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat));
                } else {
                    isRepeatSet = true;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat_true));
                }
                break;
        }
    }
}
