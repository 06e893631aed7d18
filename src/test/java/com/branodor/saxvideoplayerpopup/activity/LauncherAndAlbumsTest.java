/*
 * Checks the launcher's button, the album list built from MediaStore rows, and the case with no
 * videos. setUp resets the app's shared state and registers a MediaStore provider that answers
 * every query with whatever mediaStoreRows holds at that moment. Each test writes files under
 * external storage through VideoFixtures, adds rows for them with addVideo, then builds the album
 * screen. Screens are inspected through their views, toasts and the intents they start.
 */
package com.branodor.saxvideoplayerpopup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.VideoFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndAlbumsTest {
    /**
     * Holds two columns: the file's absolute path and its bucket name. JUnit makes a new test
     * instance per test, so each test starts with an empty cursor; a test may set the field to
     * null.
     */
    private MatrixCursor mediaStoreRows = new MatrixCursor(
            new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME});

    @Before
    public void setUp() {
        VideoFixtures.setUp();
        // The device's MediaStore, answering with the rows that a test adds.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            // Projection, selection and sort order are ignored. The field is read at query time,
            // so setting it to null afterwards makes later queries return no cursor.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return mediaStoreRows;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private void addVideo(File file) {
        // Row values follow the column order: the absolute path first, then the parent folder's
        // name as the bucket.
        mediaStoreRows.addRow(new Object[]{file.getAbsolutePath(), file.getParentFile().getName()});
    }

    /**
     * Removes the next started intent from the shadow's queue; calling it again yields the one
     * after that. A null intent would throw here.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherButtonOpensTheAlbumScreen() {
        Activity launcher = Robolectric.buildActivity(LBRT_LauncherActivity.class).setup().get();
        shadowOf(launcher).getNextStartedActivity(); // the grant screens it asks for first
        shadowOf(launcher).getNextStartedActivity();

        // The two calls above drain the queue, so nextScreen sees the intent this click starts.
        launcher.findViewById(R.id.btn_video_albums).performClick();

        assertEquals(LBRT_VideoAlbumActivity.class.getName(), nextScreen(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void albumsAreTheBucketsWithTheirMp4CountAndOpenTheirVideos() throws Exception {
        // Movies gets two videos added to MediaStore, plus notes.txt, which is neither added nor a
        // .mp4 and must not raise the count above 2. Camera gets one video. Tile 0 is expected to
        // be Movies with 2, and tile 1 Camera with 1.
        File movies = VideoFixtures.folder("Movies");
        addVideo(VideoFixtures.write(movies, "one.mp4", 10));
        addVideo(VideoFixtures.write(movies, "two.mp4", 10));
        VideoFixtures.write(movies, "notes.txt", 10);
        File camera = VideoFixtures.folder("Camera");
        addVideo(VideoFixtures.write(camera, "three.mp4", 10));

        Activity albums = Robolectric.buildActivity(LBRT_VideoAlbumActivity.class).setup().get();
        // Flushes queued main-looper work so the loaded albums reach the list before it is read.
        VideoFixtures.idle();

        // The list fills the room under the title, as the activity lays it out.
        assertTrue(albums.findViewById(R.id.rv_album).getHeight() > 0);
        // item measures and lays out the list at 1080 x 1920 on each call before looking up the
        // holder. An unbound position gives a null holder and would throw.
        TextView name = VideoFixtures.item(albums, R.id.rv_album, 0).findViewById(R.id.tv_album_name);
        TextView count = VideoFixtures.item(albums, R.id.rv_album, 0).findViewById(R.id.tv_videos_in_album);
        assertEquals("Movies", name.getText().toString());
        assertEquals("2", count.getText().toString());
        count = VideoFixtures.item(albums, R.id.rv_album, 1).findViewById(R.id.tv_videos_in_album);
        assertEquals("1", count.getText().toString());

        VideoFixtures.item(albums, R.id.rv_album, 0).performClick();
        Intent intent = shadowOf(albums).getNextStartedActivity();
        assertEquals(LBRT_VideoExactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(movies.getAbsolutePath(), intent.getStringExtra("albumPath"));
        assertTrue(albums.isFinishing());
    }

    @Test
    public void noVideosShowsTheToastAndBackOpensTheLauncher() {
        Activity albums = Robolectric.buildActivity(LBRT_VideoAlbumActivity.class).setup().get();
        VideoFixtures.idle();
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());

        // A MediaStore that gives no cursor at all is the same as no videos.
        mediaStoreRows = null;
        // This second screen's query gets null from the provider, and the screen must still end
        // with the same toast.
        Robolectric.buildActivity(LBRT_VideoAlbumActivity.class).setup();
        VideoFixtures.idle();
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());
        // Whatever dialog the screen opened last must already be dismissed once loading ends, even
        // on the null-cursor path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Both the back icon and the system back key lead to the launcher; each check pops its own
        // started intent.
        albums.findViewById(R.id.iv_back).performClick();
        assertEquals(LBRT_LauncherActivity.class.getName(), nextScreen(albums));
        albums.onBackPressed();
        assertEquals(LBRT_LauncherActivity.class.getName(), nextScreen(albums));
    }
}
