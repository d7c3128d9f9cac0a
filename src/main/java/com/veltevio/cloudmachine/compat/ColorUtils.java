package com.veltevio.cloudmachine.compat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours, drawables and permission checks that work on every API level.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * The colour itself, or fallback when it has no alpha (not a colour that would show).
     */
    public static int resolveColor(int color, int fallback) {
        return Color.alpha(color) == 0 ? fallback : color;
    }
}
