package com.branodor.saxvideoplayerpopup.floatingview;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

/**
 * Pinch-to-resize for the floating window. Each scale step resizes both the video surface and the
 * window layout.
 */
public class LBRT_ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private View floatingView;
    private LBRT_FloatingVideoView floatingVideoView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    private int floatingVideoViewWidth, floatingVideoViewHeight;

    public LBRT_ScaleGestureListener(View floatingView, LBRT_FloatingVideoView floatingVideoView, WindowManager windowManager, WindowManager.LayoutParams params) {
        this.floatingView = floatingView;
        this.floatingVideoView = floatingVideoView;
        this.windowManager = windowManager;
        this.params = params;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // using ScaleGestures we can determine the span of the distance between fingers
        float scaleFactor = scaleGestureDetector.getScaleFactor();

        // getScaleFactor is relative to the previous event, so the factors compound: 400 px scaled
        // by 1.1 twice gives 440, then 484. The int cast truncates at each step, and the size
        // never goes below the popup's minimum width and height.
        floatingVideoViewWidth = Math.max((int) (floatingVideoViewWidth * scaleFactor), floatingView.getMinimumWidth());
        floatingVideoViewHeight = Math.max((int) (floatingVideoViewHeight * scaleFactor), floatingView.getMinimumHeight());
        floatingVideoView.setFixedVideoSize(floatingVideoViewWidth, floatingVideoViewHeight);

        params.width = floatingVideoViewWidth;
        params.height = floatingVideoViewHeight;

        // Without this call the window keeps its old size even though params changed.
        windowManager.updateViewLayout(floatingView, params);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // remember the current size as the base for scaling
        floatingVideoViewWidth = floatingVideoView.getWidth();
        // onScale events are delivered only when this returns true.
        floatingVideoViewHeight = floatingVideoView.getHeight();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
