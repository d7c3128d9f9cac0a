package com.veltevio.cloudmachine.shadow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A shade at the foot of a banner (widget_banner_item): from clear at its top to the banner's own
 * colour (setShadowColor) at its bottom.
 */
public class ShadowView extends View {

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowColor(int color) {
        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color & 0x00FFFFFF, color | Color.BLACK}));
    }
}
