package com.branodor.saxvideoplayerpopup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of every screen but the splash: the popup window type, design-pixel sizing and screen
 * switching.
 */
public class LBRT_BaseActivity extends Activity {

    // Overlay window type of the popup services; TYPE_PHONE is deprecated from Android O on.
    public static final int WINDOW_MANAGER_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_PHONE;

    // Sizes the view from pixels of a 1080 x 1920 portrait design, scaled to this display.
    public void setLayoutOfView(Context context, View view, int width, int height) {
        setLayout(context, view, width, height, 1080, 1920);
    }

    // Sizes the view from pixels of a 1920 x 1080 landscape design, scaled to this display.
    public void setLayoutOfViewLandscape(Context context, View view, int width, int height) {
        setLayout(context, view, width, height, 1920, 1080);
    }

    private void setLayout(Context context, View view, int width, int height, int designWidth, int designHeight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = displayMetrics.widthPixels * width / designWidth;
        params.height = displayMetrics.heightPixels * height / designHeight;
        view.setLayoutParams(params);
    }

    // Opens that screen and finishes this one.
    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }
}
