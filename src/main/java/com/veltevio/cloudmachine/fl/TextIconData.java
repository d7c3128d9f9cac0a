package com.veltevio.cloudmachine.fl;

import android.view.View;

/**
 * A text row with an icon before it (view type 1004).
 */
public class TextIconData extends TextData {
    private final int iconRes;

    public TextIconData(int iconRes, String text, View.OnClickListener clickListener) {
        super(text, clickListener);
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getViewType() {
        return 1004;
    }
}
