/*
 * A RelativeLayout that tells a listener whenever its size changes: a smaller height counts as
 * shrunk, and anything else counts as restored.
 */
package com.veltevio.cloudmachine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可以监听到尺寸变化事件
 */
public class ResizeNotifyLayout extends RelativeLayout {

    public interface SizeChangeListener {
        void onSizeShrunk();
        void onSizeRestored();
    }

    SizeChangeListener listener;

    public ResizeNotifyLayout(Context context) {
        super(context);
    }

    public ResizeNotifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ResizeNotifyLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener nothing is reported. Any change where the height does not drop
        // reports restored, including a width-only change and the first sizing, where oldh is 0.
        // For example, 800 to 500 reports shrunk, and 500 to 800 reports restored.
        if(listener != null)
            if(h < oldh) {
                listener.onSizeShrunk();
            } else {
                listener.onSizeRestored();
            }
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
