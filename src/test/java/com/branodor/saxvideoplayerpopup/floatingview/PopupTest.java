/*
 * Robolectric tests that drive the floating video popup from the player screen through to its
 * overlay window, notification and buttons. Each test opens the player via VideoFixtures over
 * three videos in a "Popup" folder and presses the popup button. It then starts the requested
 * service by hand, because Robolectric only records start requests. Popup windows are found in the
 * shadow window manager by their floating_video_view child. Tests share static state: the
 * services' isMinimized flags, LBRT_MainActivity.currentPlayingVideoPosition and
 * LBRT_VideoExactActivity.videoModelArrayList. A check on a popup's video must follow pressPopup,
 * startRequestedService and prepared, in that order.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.VideoFixtures;
import com.branodor.saxvideoplayerpopup.activity.LBRT_MainActivity;
import com.branodor.saxvideoplayerpopup.activity.LBRT_VideoExactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * The same Application records started services and activities and owns the window manager
     * that holds the popup windows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() throws Exception {
        VideoFixtures.setUp();
        // These flags are static, so a value left by an earlier test would carry over; each test
        // clears all three first.
        LBRT_VideoService1.isMinimized = false;
        LBRT_VideoService2.isMinimized = false;
        LBRT_VideoService3.isMinimized = false;
        dir = VideoFixtures.folder("Popup");
        // Three videos give indices 0 to 2; the wrap-around test relies on "next" from index 2
        // going back to 0.
        VideoFixtures.write(dir, "a.mp4", 2_048);
        VideoFixtures.write(dir, "b.mp4", 2_048);
        VideoFixtures.write(dir, "c.mp4", 2_048);
    }

    private static String path(int index) {
        // The list is filled when the player opens, so this is only meaningful after pressPopup.
        return LBRT_VideoExactActivity.videoModelArrayList.get(index).getVideoPath();
    }

    // Plays the video at that row in the player for a while, then presses its popup button.
    private LBRT_MainActivity pressPopup(int row, long playedMs) {
        LBRT_MainActivity player = VideoFixtures.openPlayer(dir, row);
        // Advancing the main looper clock lets playback run; with 3_000 ms the first test expects
        // a position above 2_000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playedMs));
        player.findViewById(R.id.btn_floating_view).performClick();
        return player;
    }

    // Creates and starts the service that the app asked for last, as Android would.
    private Service startRequestedService() throws Exception {
        // Each call consumes one recorded start request and gives null when none is pending, which
        // the fourth-popup test uses to prove no service was asked for.
        Intent intent = shadowOf(app).getNextStartedService();
        // The class is resolved from the intent's component, so one helper starts whichever of the
        // three service classes the app chose.
        Class<? extends Service> serviceClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // create() and startCommand(0, 1) run onCreate and then onStartCommand with no flags and
        // start id 1, the order Android uses.
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }

    // The popup windows, leaving out the screens' own.
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> popups = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.floating_video_view) != null) popups.add(view);
        }
        return popups;
    }

    private View lastWindow() {
        // Throws IndexOutOfBoundsException when no popup window is open.
        return windows().get(windows().size() - 1);
    }

    // The popup's video, after the platform player has prepared it.
    private static LBRT_FloatingVideoView prepared(View window) {
        LBRT_FloatingVideoView video = window.findViewById(R.id.floating_video_view);
        // The shadow never prepares media itself, so the test fires the listener with a null
        // MediaPlayer; a listener that used its argument would fail here.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    private static void click(View window, int id) {
        window.findViewById(id).performClick();
    }

    @Test
    public void popupButtonPlaysTheVideoOnInAnOverlayWindowFromItsPosition() throws Exception {
        LBRT_MainActivity player = pressPopup(1, 3_000);
        // The player screen closes once the popup is accepted.
        assertTrue(player.isFinishing());

        Service popup = startRequestedService();
        assertTrue(popup instanceof LBRT_VideoService1);
        assertEquals(1, windows().size());
        Notification notification = shadowOf(popup).getLastForegroundNotification();
        assertEquals("videoPlayerChannel", notification.getChannelId());

        LBRT_FloatingVideoView video = prepared(lastWindow());
        assertEquals(path(1), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // The popup takes over the position reached in the player rather than starting from zero.
        assertTrue(LBRT_MainActivity.currentPlayingVideoPosition > 2_000);
        assertEquals(LBRT_MainActivity.currentPlayingVideoPosition, video.getCurrentPosition());
    }

    @Test
    public void minimizedPopupComesBackFromItsNotificationWithTheSameVideoAndPosition() throws Exception {
        pressPopup(0, 0);
        startRequestedService();
        prepared(lastWindow());
        // "Next" loads video 1 with a new path, so it must be prepared again before seeking.
        click(lastWindow(), R.id.btn_next);
        prepared(lastWindow()).seekTo(5_000);

        click(lastWindow(), R.id.btn_minimize);
        // Minimizing removes the window and leaves notification id 5 as the way back.
        assertTrue(windows().isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5);

        // The saved intent is what the notification's PendingIntent would send on a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity only asks for the service and finishes at once.
        assertTrue(Robolectric.buildActivity(LBRT_StartServiceActivity.class, tap).setup().get().isFinishing());
        assertTrue(startRequestedService() instanceof LBRT_VideoService1);
        LBRT_FloatingVideoView video = prepared(lastWindow());
        assertEquals(path(1), shadowOf(video).getVideoPath());
        // Both the path and the 5_000 ms position survive minimizing.
        assertEquals(5_000, video.getCurrentPosition());
    }

    @Test
    public void aFourthPopupIsRefusedUntilOneIsClosed() throws Exception {
        // Three popups fill all three service classes.
        for (int i = 0; i < 3; i++) {
            pressPopup(0, 0);
            startRequestedService();
        }
        LBRT_MainActivity player = pressPopup(0, 0);
        // The fourth press is refused with a toast, no service is requested and the player stays
        // open.
        assertEquals(" Maximum 3 lbrt_popup_floating_view allows.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(player.isFinishing());

        // Closing one window brings the count back to two, and the next request is served by
        // LBRT_VideoService2 rather than refused.
        click(windows().get(1), R.id.btn_close);
        assertEquals(2, windows().size());
        player.findViewById(R.id.btn_floating_view).performClick();
        assertTrue(startRequestedService() instanceof LBRT_VideoService2);
    }

    @Test
    public void afterHomeOpensThePlayerThreePopupsCanBeOpenedAgain() throws Exception {
        pressPopup(0, 0);
        startRequestedService();
        // "Home" removes the popup and opens the player screen.
        click(lastWindow(), R.id.btn_home);
        assertTrue(windows().isEmpty());
        assertEquals(LBRT_MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Home frees the popup's slot, so three popups fit again and only a fourth is refused.
        for (int i = 0; i < 3; i++) {
            pressPopup(0, 0);
            startRequestedService();
        }
        assertEquals(3, windows().size());
        pressPopup(0, 0);
        assertEquals(" Maximum 3 lbrt_popup_floating_view allows.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeHomeAndMinimizeLeaveNoProgressLoopRunning() throws Exception {
        List<Service> popups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pressPopup(0, 0);
            popups.add(startRequestedService());
            prepared(lastWindow());
        }
        int[] buttons = {R.id.btn_close, R.id.btn_home, R.id.btn_minimize};
        for (int i = 0; i < 3; i++) {
            // Index 0 each time, because the window clicked in the previous round has already been
            // removed.
            click(windows().get(0), buttons[i]);
            Service popup = popups.get(i);
            assertTrue(shadowOf(popup).isStoppedBySelf());
            // Robolectric does not call onDestroy after stopSelf, so the test does.
            popup.onDestroy(); // as Android does after stopSelf
            // Reads the fields by name, so renaming mHandler or mUpdateTimeTask breaks this test.
            Handler handler = ReflectionHelpers.getField(popup, "mHandler");
            assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(popup, "mUpdateTimeTask")));
        }
    }

    // That many fingers, the first two that far apart across the screen's middle.
    private static MotionEvent fingers(int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // x = 540 ± span/2; with span 1000 the first finger is at 40 and the others at 1040,
            // so the first two are exactly span apart.
            coords[i].x = 540 + (i == 0 ? -span : span) / 2;
            coords[i].y = 800;
        }
        // Down and event time 0, no meta or button state, precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingThePopupSmallerStopsAtItsMinimumSize() throws Exception {
        pressPopup(0, 0);
        View.OnTouchListener popup = (View.OnTouchListener) startRequestedService();
        View window = lastWindow();

        popup.onTouch(window, fingers(MotionEvent.ACTION_DOWN, 1, 1000));
        // Second finger down: ACTION_POINTER_DOWN with pointer index 1 in the index bits.
        popup.onTouch(window, fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 1000));
        // Sixteen moves shrink the span from 950 to 200 in steps of 50, far past the point where
        // the size clamps.
        for (int span = 950; span >= 200; span -= 50) {
            popup.onTouch(window, fingers(MotionEvent.ACTION_MOVE, 2, span));
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The popup never goes below 360 × 480, however far the fingers close.
        assertEquals(360, params.width);
        assertEquals(480, params.height);
    }

    @Test
    public void previousStopsAtTheFirstVideoAndNextWrapsToIt() throws Exception {
        pressPopup(0, 0);
        startRequestedService();
        LBRT_FloatingVideoView video = prepared(lastWindow());

        // At index 0 "previous" shows a toast and keeps the same video.
        click(lastWindow(), R.id.btn_previous);
        assertEquals("Last Video in the list.", ShadowToast.getTextOfLatestToast());
        assertEquals(path(0), shadowOf(video).getVideoPath());

        click(lastWindow(), R.id.btn_next);
        assertEquals(path(1), shadowOf(video).getVideoPath());
        // From index 1, two presses reach 2 and then wrap back to 0.
        click(lastWindow(), R.id.btn_next);
        click(lastWindow(), R.id.btn_next);
        assertEquals(path(0), shadowOf(video).getVideoPath());
    }
}
