/*
 * Queries the media store on a background thread for each video's file path and bucket name. For
 * each distinct bucket name it adds one album entry to the caller's list. The first video seen for
 * that bucket supplies the album's thumbnail, and that video's folder becomes the album path. The
 * constructor shows a non-cancelable progress dialog right away. onPostExecute then either
 * refreshes the caller's adapter or shows a toast when the list is empty, and dismisses the dialog
 * either way.
 */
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

        // The dialog is created and shown here, so it is already on screen before execute is
        // called.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Albums");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String dataColumn = MediaStore.Video.Media.DATA;
        String bucketColumn = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
        String[] projection = {dataColumn, bucketColumn};

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Vector<String> albumList = new Vector<>();
        String videoPath;
        LBRT_AlbumModel albumModel;
        // Both the projection and the URI are fixed, so every video the provider exposes is
        // scanned, in the provider's default order.
        @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // No cursor, as when the media provider is unavailable, counts as no videos.
        if (cursor == null)
            return null;
        if (cursor.moveToFirst()) {
            int dataIndex;
            int bucketIndex;
            do {
                dataIndex = cursor.getColumnIndex(dataColumn);
                videoPath = cursor.getString(dataIndex);

                bucketIndex = cursor.getColumnIndex(bucketColumn);
                String albumName = cursor.getString(bucketIndex);

                // Albums are keyed by bucket name alone, so two folders with the same name produce
                // one entry that keeps the first row's path and thumbnail.
                if (!albumList.contains(albumName)) {
                    albumModel = new LBRT_AlbumModel();
                    albumModel.setAlbumName(albumName);
                    albumModel.setAlbumThumbnailPath(videoPath);

                    // The album path is the video path up to its last slash, for example
                    // /sdcard/Movies/a.mp4 gives /sdcard/Movies.
                    String albumPath = videoPath.substring(0, videoPath.lastIndexOf('/'));
                    albumModel.setAlbumPath(albumPath);


                    File albumFolder = new File(albumPath);

                    // The count comes from listing the folder, not from cursor rows, and counts
                    // only names ending in lowercase .mp4. A folder that cannot be listed gives
                    // "0".
                    if (albumFolder.listFiles() != null) {
                        int videoCount = 0;
                        File[] files = albumFolder.listFiles();
                        for (File file : files) {
                            if (file.getName().endsWith(".mp4")) {
                                videoCount = videoCount + 1;
                            }
                        }
                        albumModel.setVideosInAlbum(String.valueOf(videoCount));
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
        // An early return on a null cursor still reaches here, so the empty-list toast also covers
        // that case.
        if (albumModelArrayList.size() > 0) {
            albumAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(context, "No videos found", Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }
}
