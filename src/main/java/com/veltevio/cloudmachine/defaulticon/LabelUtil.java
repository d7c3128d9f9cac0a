/*
 * Builds a filled, stroked label drawable in a single colour that shows the given text and is
 * sized to fit it. The width comes from measureWidth, which adds up glyph widths from a shared
 * Paint, adds padding and keeps a fixed minimum. The height is fixed.
 */
package com.veltevio.cloudmachine.defaulticon;

import android.graphics.Color;
import android.graphics.Paint;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.drawable.SelectorDrawableBuilder;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;

public class LabelUtil {

    /**
     * Pixel sizes converted from dp once, when the class loads, so AppContext must already hold a
     * context by then.
     */
    private final static int minWidth = (int) DensityUtils.dipToPx(AppContext.getContext(), 34f);
    private final static int labelHeight = (int) DensityUtils.dipToPx(AppContext.getContext(), 16f);
    /**
     * Used only to measure text for the label width. Its 12 dp size is set in the static block.
     */
    private static Paint textPaint = new Paint();

    static {
        textPaint.setTextSize(DensityUtils.dipToPx(AppContext.getContext(), 12f));
    }

    public static SelectorDrawableBuilder createLabel(int color, String text) {
        Logger.log("LabelUtil", "color : " + color);
        Logger.log("LabelUtil", "text : " + text);

        // Transparent means no colour was chosen, so the green fallback is used. Any other value
        // goes through ColorUtils.resolveColor with the same green as its fallback.
        int finalColor = Color.parseColor("#31d685");
        if (color != Color.TRANSPARENT) {
            finalColor = ColorUtils.resolveColor(color,
                    Color.parseColor("#31d685"));
        }
        SelectorDrawableBuilder drawable = new SelectorDrawableBuilder(
                AppContext.getContext());
        drawable.setStrokeEnabled(true);
        drawable.setFillEnabled(true);
        drawable.setBounds(0, 0, measureWidth(text), labelHeight);
        drawable.setTextSize(AppContext.getContext().getResources()
                .getDimensionPixelSize(R.dimen.pt_24));
        drawable.setStrokeColor(finalColor);
        drawable.setFillColor(finalColor);
        drawable.setText(text);
        return drawable;
    }

    /**
     * Rounds each glyph width up before adding it, adds 10 dp of padding, then clamps the total to
     * minWidth. If 10 dp is 20 px and 34 dp is 68 px, glyph widths 15.2 and 14.1 give 16 + 15 + 20
     * = 51, so 68 is returned. Null or empty text always yields minWidth.
     */
    private static int measureWidth(String label) {
        int w = 0;
        if (label != null && label.length() > 0) {
            int len = label.length();
            float[] widths = new float[len];
            textPaint.getTextWidths(label, widths);
            for (int j = 0; j < len; j++) {
                w += (int) Math.ceil(widths[j]);
            }
        }
        w += (int) DensityUtils.dipToPx(AppContext.getContext(), 10f);
        if (w < minWidth) {
            return minWidth;
        }
        return w;
    }
}
