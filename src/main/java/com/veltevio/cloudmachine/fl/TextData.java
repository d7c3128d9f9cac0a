/*
 * Holds a row's text and the listener to run on a tap, both fixed at construction. View type 1003
 * marks the row, and TextIconData reuses both fields under its own type.
 */
package com.veltevio.cloudmachine.fl;

import android.view.View;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * A text row (view type 1003) that does something when tapped.
 */
public class TextData extends ListItem {
    private final String text;
    private final View.OnClickListener clickListener;

    public TextData(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getViewType() {
        return 1003;
    }
}
