package com.branodor.saxvideoplayerpopup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.branodor.saxvideoplayerpopup.R;

/**
 * Home screen after the splash. It asks for the grants that later screens use, and its button
 * opens the album screen.
 */
public class LBRT_LauncherActivity extends LBRT_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbrt_activity_launcher);

        findViewById(R.id.btn_video_albums).setOnClickListener(v -> openActivity(LBRT_VideoAlbumActivity.class));

        // The album and video lists read the device's videos.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        Uri packageUri = Uri.parse("package:" + getPackageName());
        // The popup services draw their window over other apps.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
        }
        // The player's brightness swipe writes the system setting.
        if (!Settings.System.canWrite(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
        }
    }
}
