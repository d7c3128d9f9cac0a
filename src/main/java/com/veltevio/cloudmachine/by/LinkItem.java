/*
 * Pairs a display string with the listener to run on a click. Both are fixed at construction, and
 * the getters hand them back unchanged.
 */
package com.veltevio.cloudmachine.by;

import android.view.View;

/**
 * A piece of text that does something when clicked.
 */
public class LinkItem {
    private final String text;
    private final View.OnClickListener clickListener;

    public LinkItem(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
