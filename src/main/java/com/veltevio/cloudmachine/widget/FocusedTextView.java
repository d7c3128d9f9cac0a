/*
 * Text view whose isFocused always returns true, so framework behaviour that checks focus, such as
 * marquee scrolling, acts as if the view held focus.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * View that always reports itself as focused
 */
public class FocusedTextView extends AppCompatTextView {

    public FocusedTextView(Context context) {
        this(context, null);
    }

    /**
     * The shorter constructors chain to the three-argument one with null attributes and a default
     * style of 0.
     */
    public FocusedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
