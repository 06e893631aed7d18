/*
 * Checks the static isMinimized flags of the three video services in the order 1, 2, 3 and starts
 * only the first one found set. If several are minimized, only one is restored per launch.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

import android.content.Intent;
import android.os.Bundle;

import com.branodor.saxvideoplayerpopup.activity.LBRT_BaseActivity;

// restarts whichever of the floating video services 1 2 3 is minimized, then closes itself
public class LBRT_StartServiceActivity extends LBRT_BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LBRT_VideoService1.isMinimized) {
            startService(new Intent(LBRT_StartServiceActivity.this, LBRT_VideoService1.class));
        } else if (LBRT_VideoService2.isMinimized) {
            startService(new Intent(LBRT_StartServiceActivity.this, LBRT_VideoService2.class));
        } else if (LBRT_VideoService3.isMinimized) {
            startService(new Intent(LBRT_StartServiceActivity.this, LBRT_VideoService3.class));
        }
        // This runs even when no flag is set, so the screen never stays open.
        finish();
    }
}
