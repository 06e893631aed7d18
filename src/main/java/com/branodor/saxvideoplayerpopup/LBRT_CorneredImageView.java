/*
 * Clips the image to a rounded rectangle the size of the view. Each onDraw rebuilds one reused
 * path from the current size, clips the canvas to it, then lets ImageView draw as usual.
 */
package com.branodor.saxvideoplayerpopup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Album cover that draws its image with rounded corners.
 */
public class LBRT_CorneredImageView extends ImageView {
    /**
     * Corner radius in raw pixels, not scaled by display density.
     */
    private static final float RADIUS = 24f;
    private final Path path = new Path();

    public LBRT_CorneredImageView(Context context) {
        super(context);
    }

    public LBRT_CorneredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBRT_CorneredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), RADIUS, RADIUS, Path.Direction.CW);
        // The clip must come before super.onDraw, because only drawing done after it is cut to the
        // rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
