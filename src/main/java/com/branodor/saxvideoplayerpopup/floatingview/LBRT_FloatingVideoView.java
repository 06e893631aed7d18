/*
 * A VideoView whose only addition is setFixedVideoSize, which pins the size of the underlying
 * surface buffer through its SurfaceHolder. The constructors forward unchanged, so the view can be
 * built in code or from XML.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LBRT_FloatingVideoView extends VideoView {
    public LBRT_FloatingVideoView(Context context) {
        super(context);
    }

    public LBRT_FloatingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBRT_FloatingVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedVideoSize(int designatedWidth, int designatedHeight) {
        getHolder().setFixedSize(designatedWidth, designatedHeight);
    }
}
