/*
 * Exercises the player screen, opened each time through VideoFixtures.openPlayer on a folder of
 * three 2,048-byte .mp4 files that the host media player treats as 25-second videos. The helpers
 * read the title, find the video view, click a control and then flush the main looper; play
 * advances the looper's clock so playback moves on in simulated time. The player keeps its state
 * in static fields that VideoFixtures.setUp resets before each test. One test relies on that state
 * carrying over from one player to the next.
 */
package com.branodor.saxvideoplayerpopup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.VideoFixtures;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        VideoFixtures.setUp();
        dir = VideoFixtures.folder("Player");
        // The files have equal sizes and differ only by name. Their order comes from the list
        // screen, so tests compare against name(i) rather than a literal file name.
        VideoFixtures.write(dir, "a.mp4", 2_048);
        VideoFixtures.write(dir, "b.mp4", 2_048);
        VideoFixtures.write(dir, "c.mp4", 2_048);
    }

    private static String title(LBRT_MainActivity player) {
        return ((TextView) player.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    private static String name(int index) {
        // Reads the static list that the video list screen filled; the previous and next checks
        // expect the player to step through it in this order.
        return LBRT_VideoExactActivity.videoModelArrayList.get(index).getVideoName();
    }

    private static VideoView video(LBRT_MainActivity player) {
        return player.findViewById(R.id.video_view);
    }

    private static void click(LBRT_MainActivity player, int id) {
        player.findViewById(id).performClick();
        // Flushing after each click lets the work the click posted run before the test asserts.
        VideoFixtures.idle();
    }

    private static void play(long milliseconds) {
        // idleFor moves the main looper's clock forward and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Test
    public void playsTheChosenVideoAndPausesAndResumes() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 1);

        assertEquals(name(1), title(player));
        // The length label shows whole seconds: a DURATION of 25,000 ms shows as "25".
        assertEquals("25", ((TextView) player.findViewById(R.id.tv_video_length)).getText().toString());
        assertTrue(video(player).isPlaying());

        // One button toggles: the first tap pauses and the second resumes.
        click(player, R.id.btn_play_pause);
        assertFalse(video(player).isPlaying());
        click(player, R.id.btn_play_pause);
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void previousStopsAtTheFirstAndNextWrapsToIt() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);

        // At index 0, previous does not wrap; it shows the toast and the title stays on the first
        // video.
        click(player, R.id.btn_previous);
        assertEquals("Last Video in the list.", ShadowToast.getTextOfLatestToast());
        assertEquals(name(0), title(player));

        // Two nexts go from 0 to 1 to 2. A third, from the last index, wraps to 0 and playback
        // starts there.
        click(player, R.id.btn_next);
        click(player, R.id.btn_next);
        assertEquals(name(2), title(player));
        click(player, R.id.btn_next);
        assertEquals(name(0), title(player));
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void seekForwardStopsShortOfTheEnd() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);
        // Worked trace: after 10 s, one forward seek lands at 20,000 ms, so a step is 10 s. The
        // next step would pass 25,000 ms and is held at DURATION - 1 = 24,999. Seeking back 10 s
        // then gives 14,999, which is DURATION - 10,001.
        play(10_000);

        click(player, R.id.btn_seek_forward);
        assertEquals(20_000, video(player).getCurrentPosition());
        click(player, R.id.btn_seek_forward);
        assertEquals(VideoFixtures.DURATION - 1, video(player).getCurrentPosition());
        click(player, R.id.btn_seek_back);
        assertEquals(VideoFixtures.DURATION - 10_001, video(player).getCurrentPosition());
    }

    @Test
    public void afterTheEndRepeatRestartsAndOtherwisePlayDoes() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);
        // Playing the full 25,000 ms ends playback with repeat off, and the video stops. Play then
        // restarts it from the beginning: after 1 s the seek bar's progress must lie in (0, 1000].
        play(VideoFixtures.DURATION);
        assertFalse(video(player).isPlaying());
        click(player, R.id.btn_play_pause);
        assertTrue(video(player).isPlaying());
        play(1_000);
        int progress = ((SeekBar) player.findViewById(R.id.sb_video_seeker)).getProgress();
        assertTrue(progress > 0 && progress <= 1_000);
        click(player, R.id.btn_play_pause);
        assertFalse(video(player).isPlaying());
        // This tap resumes playback before repeat is turned on.
        click(player, R.id.btn_play_pause);

        // With repeat on, the end is passed during the next 25 s. The video must still be playing
        // and be under 1 s in, so it started over rather than stopping.
        click(player, R.id.btn_repeat);
        play(VideoFixtures.DURATION);
        assertTrue(video(player).isPlaying());
        assertTrue(video(player).getCurrentPosition() < 1_000);
        click(player, R.id.btn_play_pause);
        assertFalse(video(player).isPlaying());
    }

    @Test
    public void seekAndNextBeforeTheFirstVideoIsReadyPlayTheNextOne() {
        for (File file : dir.listFiles()) { // each takes a second to open
            // The second MediaInfo argument is the preparation delay; registering again replaces
            // the zero-delay info that setUp's write gave these paths.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(VideoFixtures.DURATION, 1_000));
        }
        // Seek and next are pressed while the first video is still preparing. After the 1 s delay,
        // the second video is the one titled and playing.
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);

        click(player, R.id.btn_seek_forward);
        click(player, R.id.btn_next);
        play(1_000);
        assertEquals(name(1), title(player));
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void speedIsTheBarProgressPlusOne() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);

        // The dialog's bar counts from 0, so progress 1 shows 2.0x. Reopening the dialog must show
        // the bar at the value chosen before, which the static speed keeps between dialogs.
        click(player, R.id.btn_playback_speed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_playback_speed)).setProgress(1);
        assertEquals("2.0x", ((TextView) dialog.findViewById(R.id.tv_playback_speed)).getText().toString());
        dialog.dismiss();

        click(player, R.id.btn_playback_speed);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((SeekBar) dialog.findViewById(R.id.sb_playback_speed)).getProgress());
    }

    @Test
    public void aspectRatioCyclesFourToThreeSixteenToNineAndFullScreen() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;

        // Starting from the ratio value 2 that setUp sets, each tap moves to the next ratio and
        // the width stays the screen width. The heights divide before multiplying: for a width of
        // 320, 4:3 gives 320 / 3 * 4 = 424 and 16:9 gives 320 / 9 * 16 = 560. FullScreen takes the
        // screen height, and the fourth tap is back at 4:3.
        int[] heights = {width / 3 * 4, width / 9 * 16, height, width / 3 * 4};
        String[] toasts = {"4:3", "16:9", "FullScreen", "4:3"};
        for (int i = 0; i < heights.length; i++) {
            click(player, R.id.btn_aspect_ratio);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video(player).getLayoutParams();
            assertEquals(width, params.width);
            assertEquals(heights[i], params.height);
        }
    }

    private static void touch(LBRT_MainActivity player, int action, float x, float y) {
        // Delivers the event straight to the video view, with down time and event time 0 and no
        // modifier state.
        video(player).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void whileLockedATouchShowsOnlyTheUnlockButton() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);
        View controls = player.findViewById(R.id.fl_btns_holder);
        View unlock = player.findViewById(R.id.btn_unlock);

        click(player, R.id.btn_lock);
        play(3_000);
        touch(player, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());

        click(player, R.id.btn_unlock);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());

        // The lock outlasts the player, so the next one starts locked.
        click(player, R.id.btn_lock);
        // Back leaves this player while the static lock is still set, so the next player shows the
        // unlock button on its first touch.
        player.onBackPressed();
        player = VideoFixtures.openPlayer(dir, 0);
        touch(player, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_unlock).getVisibility());
    }

    @Test
    public void swipesShowTheVolumeOnTheLeftAndSetTheBrightnessOnTheRight() {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);
        ContentResolver resolver = player.getContentResolver();
        // A touch within 10 px of the right edge is on the brightness side; x = 10 later is on the
        // volume side.
        int right = player.getResources().getDisplayMetrics().widthPixels - 10;
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);

        // Without the grant to write system settings, the brightness is left as it is.
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) player.getSystemService(Context.APP_OPS_SERVICE));
        // With the write-settings app op refused, the first move must leave the brightness at 128.
        // Setting the op back to allowed lets the later moves write it.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ERRORED);
        touch(player, MotionEvent.ACTION_MOVE, right, 500);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // Trace with the grant: the move at y 500 takes the setting from 128 to 118, and the move
        // to y 400 brings it back to 128. The label reads 50 at 128, and the volume panel stays
        // hidden through brightness swipes.
        touch(player, MotionEvent.ACTION_MOVE, right, 500);
        assertEquals(118, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        touch(player, MotionEvent.ACTION_MOVE, right, 400);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("50", ((TextView) player.findViewById(R.id.tv_brightness)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.ll_volume_control).getVisibility());

        // A move near the left edge shows the volume panel with the music stream's current level;
        // lifting the finger hides it again.
        touch(player, MotionEvent.ACTION_MOVE, 10, 400);
        int volume = ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(String.valueOf(volume), ((TextView) player.findViewById(R.id.tv_volume)).getText().toString());
        touch(player, MotionEvent.ACTION_UP, 10, 400);
        assertEquals(View.GONE, player.findViewById(R.id.ll_volume_control).getVisibility());
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, 0);

        // The share goes through a chooser wrapping an ACTION_SEND of type video/mp4. Its Uri
        // comes from a FileProvider whose authority is the package name, and it is set as both the
        // data and EXTRA_STREAM. The read-grant flag lets the receiving app open it, and reading
        // it back yields the file's 2,048 bytes.
        click(player, R.id.btn_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getData();
        assertEquals("com.branodor.saxvideoplayerpopup", uri.getAuthority());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream in = player.getContentResolver().openInputStream(uri)) {
            assertEquals(2_048, in.readAllBytes().length);
        }
    }
}
