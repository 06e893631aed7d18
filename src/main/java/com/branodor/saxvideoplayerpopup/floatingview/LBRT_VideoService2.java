/*
 * Runs a video player in a draggable popup window drawn over other apps, kept alive as a
 * foreground service. onCreate builds the window parameters, then inflateFloatingView attaches the
 * popup, wires the seek bar, buttons and gesture detectors back to this service, and plays the
 * current video. playVideo starts playback once the media is prepared and kicks off
 * mUpdateTimeTask, which refreshes the labels and progress every 100 ms until it is removed. The
 * playlist, index, path, position, repeat, volume and minimized state are static, so they outlive
 * a single service instance: minimize saves the path and position, and the next onCreate plays
 * from them instead of reading them from the activities.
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

public class LBRT_VideoService2 extends Service implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener{

    /**
     * Id handed to utils.foregroundNotification when minimizing; onCreate starts the foreground
     * notification with id 400.
     */
    private static final int NOTIFICATION_ID = 5;

    /**
     * Index of the playing video in videoModelArrayList; static, so it survives a minimize and
     * restore. Next and previous step it, and playVideo sets it again by path.
     */
    private static int currentVideoIndex = 0;

    /**
     * True after the sound button set music volume to maximum; it starts false, so the first press
     * raises the volume and the next one mutes it.
     */
    private static boolean isMaxVolume = false;

    private Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private Notification.Builder notification;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move adds the finger's travel
     * since then to initialX and initialY.
     */
    private float initialTouchX, initialTouchY;

    private int initialX, initialY;

    /**
     * Set by minimize so the next onCreate keeps the saved path and position instead of reading
     * them from the activities; that onCreate clears it again.
     */
    public static boolean isMinimized = false;

    private static ArrayList<LBRT_VideoModel> videoModelArrayList;

    private static String currentVideoPath;

    /**
     * Start offset in milliseconds for the next prepared video; it becomes -1 once applied, so
     * later videos start from the beginning.
     */
    private static long currentPosition = 0;

    /**
     * Posts only mUpdateTimeTask, the self-repeating progress refresh.
     */
    private Handler mHandler = new Handler();

    private View floatingView;

    private ScaleGestureDetector mScaleGestureDetector;

    private GestureDetector mGestureDetector;

    /**
     * Given to the gesture listener together with toggleControlsRunnable; close and minimize
     * remove that runnable from it before the popup goes away.
     */
    private Handler handler = new Handler();

    private FrameLayout topLayout;

    private LinearLayout bottomLayout;

    private LBRT_FloatingVideoView floatingVideoView;

    private SeekBar sbProgress;

    private Button btnPlayPause, btnNext, btnPrevious, btnRepeat, btnClose, btnMinimize, btnSound, btnHome;

    private LBRT_Utilities utils;

    private TextView tvCurrentPosition, tvMaxDuration;

    /**
     * Read by the completion listener: when set, a finished clip restarts instead of stopping.
     */
    private static boolean isRepeatSet = false;

    /**
     * Flips the top and bottom bars together: if both are shown both hide; otherwise, including
     * when only one is shown, both are made visible and redrawn.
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



    /**
     * All setup happens in onCreate, which runs once per instance, so repeated start commands
     * don't rebuild the popup.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Do not restart the service if it gets killed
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
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the application context is kept; inflation, toasts, resources and system services
        // in this class all go through it.
        context=getApplicationContext();

        utils = new LBRT_Utilities(context);

        // Set the parameters of the window
        params = new WindowManager.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Set the position of the window within the screen
        params.gravity= Gravity.CENTER;

        // Getting the WindowManager service
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Must come after windowManager is fetched, because inflateFloatingView adds the popup to
        // it and passes it to the scale listener.
        inflateFloatingView();

        // From Android O a notification needs a channel; the builder is created with the package
        // name as its channel, then setChannelId replaces it with the id from utils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, getPackageName());
            notification.setChannelId(utils.getNotificationChannelId());
        }else {
            notification = new Notification.Builder(this);
        }
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getString(R.string.app_name));
        notification.setContentText("Floating Videos are running");

        // The builder stays in the notification field so minimize can pass it on later.
        startForeground(400, notification.build());
    }

    /**
     * Builds the popup, attaches it to the window, connects every control to this service and
     * starts the chosen video; windowManager and params must already be set.
     */
    private void inflateFloatingView() {
        LayoutInflater inflater= LayoutInflater.from(context);

        floatingView= inflater.inflate(R.layout.lbrt_popup_floating_view,null,false);

        // Floor of 360 by 480 pixels for the wrap-content window.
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

        // If the window can't be attached, the BadTokenException is dropped and setup carries on
        // with the detached view.
        try {
            windowManager.addView(floatingView, params);
        }catch (WindowManager.BadTokenException e){

        }

        long duration = floatingVideoView.getDuration();
        tvCurrentPosition.setText(utils.milliSecondsToTimer(floatingVideoView.getCurrentPosition()));
        tvMaxDuration.setText(utils.milliSecondsToTimer(duration));

        // Updating progress bar
        sbProgress.setProgress(0);
        // Progress runs 0 to 100 as a percentage; getProgressPercentage and progressToTimer
        // convert it against the clip's duration.
        sbProgress.setMax(100);

        sbProgress.setOnSeekBarChangeListener(this);

        // Touches on the popup body reach onTouch, which feeds both detectors and drags the
        // window.
        floatingView.setOnTouchListener (this);

        // The scale listener receives the same params object that onTouch moves, along with the
        // views and the window manager.
        mScaleGestureDetector = new ScaleGestureDetector(this, new LBRT_ScaleGestureListener (floatingView, floatingVideoView, windowManager, params));
        mGestureDetector = new GestureDetector(this, new LBRT_SimpleGestureListener (handler, toggleControlsRunnable, topLayout, bottomLayout));

        btnPlayPause.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMinimize.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);


        LBRT_MainActivity.service_1 = false;
        LBRT_MainActivity.service_2 = false;
        LBRT_MainActivity.service_3 = true;

        // After a minimize the static list, path and position still hold what minimize saved, so
        // only the flag is cleared; otherwise all three are copied from the activities' static
        // fields.
        if(isMinimized){
            isMinimized = false;
        }else {
            videoModelArrayList = LBRT_VideoExactActivity.videoModelArrayList;

            currentVideoPath = LBRT_MainActivity.currentPlayingVideoPath;
            currentPosition = LBRT_MainActivity.currentPlayingVideoPosition;
        }

        playVideo(currentVideoPath);

    }

    /**
     * Looks the path up case-insensitively to set currentVideoIndex; if no entry matches, the
     * previous index stays. An empty list skips the lookup.
     */
    private void playVideo(String path) {


        for (int i = 0; i < videoModelArrayList.size(); i++) {
            if (videoModelArrayList.get(i).getVideoPath().equalsIgnoreCase(path)) {
                currentVideoIndex = i;
                break;
            }
        }

        floatingVideoView.setVideoPath(path);
        // Runs once the media is prepared: starts playback, applies any saved position, shows the
        // pause icon and starts the progress loop.
        floatingVideoView.setOnPreparedListener(mediaPlayer -> {

            floatingVideoView.start();

            // A positive handed-over position is applied right after start, so playback resumes
            // where the activity left off.
            if (currentPosition > 0) {
                floatingVideoView.seekTo((int) currentPosition);
                // Example: a handed-over 42000 seeks to 42 s, and the -1 keeps the next or
                // previous video from also jumping to 42 s.
                currentPosition = -1;
            }

            // Placeholder labels in plain numbers (0 and whole seconds); the first run of
            // mUpdateTimeTask 100 ms later rewrites both in timer format.
            tvCurrentPosition.setText(String.valueOf(0));
            tvMaxDuration.setText(String.valueOf(floatingVideoView.getDuration()/1000));
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));
            updateProgressBar();

        });

        // On completion the progress loop stops and the play icon is shown; with repeat on, the
        // same clip restarts and the pause icon and loop come back.
        floatingVideoView.setOnCompletionListener(mediaPlayer -> {
            mHandler.removeCallbacks(mUpdateTimeTask);
            btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_play));

            if(isRepeatSet){
                btnPlayPause.setBackground(context.getResources().getDrawable(R.drawable.selector_pause));
                floatingVideoView.start();
                updateProgressBar();
            }
        });
    }

    /**
     * Periodic task that refreshes the time labels and the progress bar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Keeps running until removed from mHandler, which happens on a seek drag, on completion
        // and in onDestroy.
        public void run() {
            long totalDuration = floatingVideoView.getDuration();
            long currentDuration = floatingVideoView.getCurrentPosition();

            // Displaying Total Duration time
            tvMaxDuration.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            tvCurrentPosition.setText(utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            sbProgress.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared again so the loop posted below is the only one pending.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The seek bar max is set to 100 in inflateFloatingView, so the progress is turned back
        // into a position in the clip's milliseconds, forward or backward.
        floatingVideoView.seekTo(utils.progressToTimer(seekBar.getProgress(), floatingVideoView.getDuration()));

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Posts only the first run; each run reposts itself, so one call starts a loop rather than a
     * single refresh.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event before the drag logic, so taps and pinches are read from
        // the same stream that moves the window.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //remember the initial position.
                initialX = params.x;
                initialY = params.y;

                //get the touch location
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Returning true claims the gesture, so the following move events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                //Calculate the X and Y coordinates of the view.
                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                //Update the layout with new X & Y coordinates
                windowManager.updateViewLayout(floatingView, params);

                return true;
            default:
                // Up and all other actions are left to the view.
                return false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_play_pause:

                if(floatingVideoView.isPlaying()){
                    btnPlayPause.setBackgroundResource(R.drawable.selector_play);
                    floatingVideoView.pause();
                }else{
                    btnPlayPause.setBackgroundResource(R.drawable.selector_pause);
                    floatingVideoView.start();
                }

                break;
            case R.id.btn_close:

                // Pending control toggles are dropped before the view is removed, and the main
                // activity's service_2 and counter are updated as the popup closes.
                handler.removeCallbacks(toggleControlsRunnable);
                LBRT_MainActivity.service_2 = true;
                LBRT_MainActivity.counter--;
                windowManager.removeView(floatingView);
                stopSelf();
                break;
            case R.id.btn_minimize:

                handler.removeCallbacks(toggleControlsRunnable);

                // Any exception here is caught and the rest of the block is skipped.
                try {
                    Toast.makeText(context, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
                    // The video and position that the restored popup plays from.
                    currentVideoPath = videoModelArrayList.get(currentVideoIndex).getVideoPath();
                    currentPosition = floatingVideoView.getCurrentPosition();
                    isMinimized = true;

                    // The builder from onCreate goes to utils with NOTIFICATION_ID, and the toast
                    // above points the user to that notification to reopen the popup.
                    utils.foregroundNotification(notification, NOTIFICATION_ID);

                    stopSelf();
                    windowManager.removeView(floatingView);

                } catch (Exception e) {
                }
                break;
            case R.id.btn_sound:
                // Toggles the music stream between 0 and its maximum with no UI flags; the static
                // flag keeps the state across popups, while the icon changes only on a press.
                final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if(isMaxVolume){
                    isMaxVolume = false;
                    btnSound.setBackgroundResource(R.drawable.volume_off);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }else{
                    isMaxVolume = true;
                    btnSound.setBackgroundResource(R.drawable.volume_on);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
                break;
            case R.id.btn_home:
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // brings an existing main activity forward by finishing the activities above it.
                Intent intent = new Intent(context, LBRT_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
                LBRT_MainActivity.counter--;
                LBRT_MainActivity.service_2 = true;
                windowManager.removeView(floatingView);
                break;
            case R.id.btn_next:
                // Wraps past the end: with 3 videos, index 2 becomes 3 and then 0.
                currentVideoIndex++;
                if(currentVideoIndex == videoModelArrayList.size()){
                    currentVideoIndex = 0;
                }

                playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                break;
            case R.id.btn_previous:
                // Doesn't wrap: at index 0 it drops to -1, is reset to 0, and only a toast is
                // shown while the current video keeps playing.
                currentVideoIndex--;

                if(currentVideoIndex < 0){
                    currentVideoIndex = 0;
                    Toast.makeText(context, "Last Video in the list.", Toast.LENGTH_SHORT).show();
                }else {
                    playVideo(videoModelArrayList.get(currentVideoIndex).getVideoPath());
                }
                break;
            case R.id.btn_repeat:
                // Only the flag and icon change here; the completion listener reads the flag when
                // the clip ends.
                if(isRepeatSet){
                    isRepeatSet = false;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat));
                }else {
                    isRepeatSet = true;
                    btnRepeat.setBackground(getResources().getDrawable(R.drawable.selector_repeat_true));
                }
                break;
        }
    }
}
