package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the player SDK's video view: a plain FrameLayout that the stand-in player draws
 * nothing into.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK positions its debug overlay.
     */
    public void setLogMargin(float left, float right, float top, float bottom) {
    }
}
