/*
 * Lists the files directly inside the directory given as the first execute argument. For each
 * regular file whose name ends in .mp4, it appends a video entry to the caller's list with the
 * name, absolute path and a readable size. Subfolders are not searched. As in the album task, a
 * non-cancelable dialog is shown on construction. onPostExecute toasts when the list is empty and
 * otherwise refreshes the adapter, then dismisses the dialog.
 */
package com.branodor.saxvideoplayerpopup.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.branodor.saxvideoplayerpopup.adapter.LBRT_VideoAdapter;
import com.branodor.saxvideoplayerpopup.model.LBRT_VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LBRT_LoadVideoListAsyncTask extends AsyncTask<String, Void, Void> {
    private final Context context;
    private final ArrayList<LBRT_VideoModel> videoModelArrayList;
    private final LBRT_VideoAdapter videoAdapter;
    private final ProgressDialog progressDialog;


    public LBRT_LoadVideoListAsyncTask(Context context, ArrayList<LBRT_VideoModel> videoModelArrayList, LBRT_VideoAdapter videoAdapter)
    {
            this.context=context;
            this.videoModelArrayList=videoModelArrayList;
            this.videoAdapter=videoAdapter;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Videos");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Only strings[0] is read, so execute needs at least one path, and any extra arguments are
        // ignored.
        File dir = new File(strings[0]);
        File[] files = dir.listFiles();
        LBRT_VideoModel videoModel;
        // listFiles returns null when the path is missing or not a readable directory, which
        // leaves the list unchanged.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // The match is case-sensitive, so a file named clip.MP4 is skipped.
                    if (file.getName().endsWith(".mp4")) {
                        videoModel = new LBRT_VideoModel();
                        videoModel.setVideoName(file.getName());
                        videoModel.setVideoPath(file.getAbsolutePath());
                        videoModel.setVideoSize(convertSizeOfFile(file));
                        videoModelArrayList.add(videoModel);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (videoModelArrayList.size() == 0) {
            Toast.makeText(context, "No Video Files Found", Toast.LENGTH_SHORT).show();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        progressDialog.dismiss();
    }

    // Calculate and return size of files.
    private String convertSizeOfFile(File file) {
        String fileSize = file.length() + " Bytes";
        // Each step divides only while the value still exceeds 1024, so the last unit reached
        // wins. For example, 3,145,728 bytes become 3072 KB and then "3.00 MBs", while 500 bytes
        // stay "500 Bytes".
        float value = file.length();
        // The comparisons are strict, so a file of exactly 1024 bytes stays "1024 Bytes" and 1025
        // bytes becomes "1.00 Kbs".
        if (value > 1024) {
            value = value / 1024;
            fileSize = String.format(Locale.US, "%.2f", value) + " Kbs";
        }
        if (value > 1024) {
            value = value / 1024;

            fileSize = String.format(Locale.US, "%.2f", value) + " MBs";
        }
        // GBs is the largest unit, so very large files can show values above 1024 GBs.
        if (value > 1024) {
            value = value / 1024;
            fileSize = String.format(Locale.US, "%.2f", value) + " GBs";
        }
        return fileSize;
    }
}
