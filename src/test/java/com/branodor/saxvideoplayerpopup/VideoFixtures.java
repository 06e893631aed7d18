package com.branodor.saxvideoplayerpopup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branodor.saxvideoplayerpopup.activity.LBRT_MainActivity;
import com.branodor.saxvideoplayerpopup.activity.LBRT_VideoExactActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Files and screens that the tests share: video files under external storage, which the host's
 * media player plays, and the player opened from the video list as the app opens it.
 */
public final class VideoFixtures {
    public static final int DURATION = 25_000;

    private VideoFixtures() {
    }

    // The app's loading tasks run at once on the calling thread; the app's shared state is reset.
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "currentVideoIndex", 0);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "previousPosition", 0L);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "playbackSpeed", 1f);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "selectedRatioValue", 2);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "isRepeatSet", false);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "isPlaybackFinished", false);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "isLocked", false);
        ReflectionHelpers.setStaticField(LBRT_MainActivity.class, "previousBrightnessY", 0f);
        LBRT_MainActivity.counter = 0;
        LBRT_MainActivity.service_1 = true;
        LBRT_MainActivity.service_2 = false;
        LBRT_MainActivity.service_3 = false;
    }

    public static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    // A file of that many bytes; a .mp4 one also plays in the host's media player for DURATION ms.
    public static File write(File dir, String name, int bytes) throws IOException {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The row or tile at that position, laid out.
    public static View item(Activity activity, int recyclerId, int position) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    // Lists the folder and taps the row at that position, which opens the player on it.
    public static LBRT_MainActivity openPlayer(File dir, int position) {
        Activity list = Robolectric.buildActivity(LBRT_VideoExactActivity.class,
                new Intent().putExtra("albumPath", dir.getAbsolutePath())).setup().get();
        idle();
        item(list, R.id.rv_video, position).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        LBRT_MainActivity player = Robolectric.buildActivity(LBRT_MainActivity.class, intent).setup().get();
        idle();
        return player;
    }
}
