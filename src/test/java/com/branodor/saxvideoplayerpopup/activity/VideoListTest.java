/*
 * Checks the video list screen, opened with a folder path in the albumPath extra: which files it
 * lists, how it formats sizes, what a tap starts, and the empty-folder case. VideoFixtures.setUp
 * makes the loading task run inline, and open flushes the main looper, so the list is filled
 * before the asserts.
 */
package com.branodor.saxvideoplayerpopup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.VideoFixtures;
import com.branodor.saxvideoplayerpopup.model.LBRT_VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() {
        VideoFixtures.setUp();
    }

    private static Activity open(File dir) {
        Activity list = Robolectric.buildActivity(LBRT_VideoExactActivity.class,
                new Intent().putExtra("albumPath", dir.getAbsolutePath())).setup().get();
        VideoFixtures.idle();
        return list;
    }

    @Test
    public void listsTheMp4FilesWithTheirSizesAndOpensThePlayer() throws Exception {
        File dir = VideoFixtures.folder("Clips");
        // Worked sizes: 3,145,728 bytes is 3 x 1024 x 1024 and shows as "3.00 MBs", while 2,048
        // bytes is 2 x 1024 and shows as "2.00 Kbs". Sizes therefore use 1024-based units with two
        // decimals.
        File big = VideoFixtures.write(dir, "big.mp4", 3_145_728);
        VideoFixtures.write(dir, "small.mp4", 2_048);
        // A .jpg file and a directory named sub.mp4 sit beside the videos; the expected count of 2
        // means neither may be listed.
        VideoFixtures.write(dir, "cover.jpg", 2_048);
        new File(dir, "sub.mp4").mkdirs();

        Activity list = open(dir);

        // The list fills the room under the title, as the activity lays it out.
        assertTrue(list.findViewById(R.id.rv_video).getHeight() > 0);
        assertEquals(2, LBRT_VideoExactActivity.videoModelArrayList.size());
        // The test does not fix the order of the two rows, so it finds big.mp4's row before
        // reading sizes.
        int bigRow = LBRT_VideoExactActivity.videoModelArrayList.get(0).getVideoName().equals("big.mp4") ? 0 : 1;
        TextView size = VideoFixtures.item(list, R.id.rv_video, bigRow).findViewById(R.id.tv_video_size);
        assertEquals("3.00 MBs", size.getText().toString());
        LBRT_VideoModel small = LBRT_VideoExactActivity.videoModelArrayList.get(1 - bigRow);
        assertEquals("small.mp4", small.getVideoName());
        assertEquals("2.00 Kbs", small.getVideoSize());

        // The tap must pass the file's name and absolute path to the player as the videoName and
        // videoPath extras.
        VideoFixtures.item(list, R.id.rv_video, bigRow).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(LBRT_MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("big.mp4", player.getStringExtra("videoName"));
        assertEquals(big.getAbsolutePath(), player.getStringExtra("videoPath"));
    }

    @Test
    public void anEmptyFolderShowsTheToastAndBackOpensTheAlbums() {
        // An empty folder gives the toast. Both the back icon and the back key then return to the
        // album screen, each popping its own started intent.
        Activity list = open(VideoFixtures.folder("Empty"));
        assertEquals("No Video Files Found", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.iv_back).performClick();
        assertEquals(LBRT_VideoAlbumActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.onBackPressed();
        assertEquals(LBRT_VideoAlbumActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
