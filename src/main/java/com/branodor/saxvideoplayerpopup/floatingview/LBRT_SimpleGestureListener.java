/*
 * Turns each confirmed single tap on the floating player into a show or hide of its top and bottom
 * control bars. Each tap also restarts a 20-second delayed runnable on a handler that the caller
 * supplies and owns.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LBRT_SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Handler handler;
    private Runnable runnable;
    private FrameLayout topLayout;
    private LinearLayout bottomLayout;

    public LBRT_SimpleGestureListener(Handler handler, Runnable runnable, FrameLayout topLayout, LinearLayout bottomLayout) {
        this.handler = handler;
        this.runnable = runnable;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
    }

    // using GestureDetector we can determine whether it is a drag or a tap
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // Removing the pending run first means each tap restarts the 20000 ms countdown rather
        // than queueing another run.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 20000);

        toggleVisibility();
        return true;
    }

    private void toggleVisibility() {
        // isShown() also checks ancestors. If either bar is hidden, both are made visible, so a
        // mixed state resolves to showing both.
        if (topLayout.isShown() && bottomLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            topLayout.invalidate();
            bottomLayout.invalidate();
        }
    }
}
