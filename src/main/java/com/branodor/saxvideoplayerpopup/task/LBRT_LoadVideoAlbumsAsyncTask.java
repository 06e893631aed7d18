package com.branodor.saxvideoplayerpopup.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.branodor.saxvideoplayerpopup.adapter.LBRT_AlbumAdapter;
import com.branodor.saxvideoplayerpopup.model.LBRT_AlbumModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Builds one album entry per distinct bucket name found among MediaStore videos. Entries are
 * appended to the caller's list, and the adapter is refreshed on the UI thread.
 */
public class LBRT_LoadVideoAlbumsAsyncTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final ArrayList<LBRT_AlbumModel> albumModelArrayList;
    private final LBRT_AlbumAdapter albumAdapter;
    private final ProgressDialog progressDialog;

    public LBRT_LoadVideoAlbumsAsyncTask(Context context, ArrayList<LBRT_AlbumModel> albumModelArrayList,
                                         LBRT_AlbumAdapter albumAdapter) {
        this.context = context;
        this.albumModelArrayList = albumModelArrayList;
        this.albumAdapter = albumAdapter;

        // The dialog is shown here, so the task must be created on the UI thread. It cannot be
        // cancelled and stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Albums");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String xDATA = MediaStore.Video.Media.DATA;
        String xALBUM = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
        String[] projection = {xDATA, xALBUM};

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Vector<String> albumList = new Vector<>();
        String thumbHeaderPath;
        LBRT_AlbumModel albumModel;
        @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // No cursor, as when the media provider is unavailable, counts as no videos.
        if (cursor == null)
            return null;
        if (cursor.moveToFirst()) {
            int xDataIndex;
            int bucket;
            do {
                xDataIndex = cursor.getColumnIndex(xDATA);
                thumbHeaderPath = cursor.getString(xDataIndex);

                bucket = cursor.getColumnIndex(xALBUM);
                String albumName = cursor.getString(bucket);

                // Only the first row seen for a bucket name creates an entry, and that row's file
                // supplies the thumbnail and folder. Later rows with the same name are skipped,
                // even if they sit in another folder.
                if (!albumList.contains(albumName)) {
                    albumModel = new LBRT_AlbumModel();
                    albumModel.setAlbumName(albumName);
                    albumModel.setAlbumThumbnailPath(thumbHeaderPath);

                    // The folder is the path up to the last slash, e.g. "/sdcard/Movies/a.mp4"
                    // gives "/sdcard/Movies".
                    xDataIndex = thumbHeaderPath.lastIndexOf('/');
                    String albumPath = thumbHeaderPath.substring(0, xDataIndex);
                    albumModel.setAlbumPath(albumPath);


                    File allVideos = new File(albumPath);

                    // Counts only names ending in ".mp4" (case-sensitive) directly in that folder,
                    // not the MediaStore rows. An unlistable folder gives "0".
                    if (allVideos.listFiles() != null) {
                        int tempCount = 0;
                        File[] filesAreFiles = allVideos.listFiles();
                        for (File tempFile : filesAreFiles) {
                            if (tempFile.getName().endsWith(".mp4")) {
                                tempCount = tempCount + 1;
                            }
                        }
                        albumModel.setVideosInAlbum(String.valueOf(tempCount));
                    } else {
                        albumModel.setVideosInAlbum("0");
                    }
                    albumModelArrayList.add(albumModel);
                    albumList.add(albumName);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (albumModelArrayList.size() > 0) {
            albumAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(context, "No videos found", Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }
}
