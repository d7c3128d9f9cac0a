/*
 * Draws a capsule-shaped box into its bounds and optionally centres text in it. The box is inset
 * by half the stroke width so a one-dip outline stays inside the bounds, and its corner radius is
 * half the shorter side. Fill, outline and text are drawn in that order. The setters only change
 * paint and flag state, and build(color) returns this same drawable, so one builder instance is
 * one drawable.
 */
package com.veltevio.cloudmachine.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.veltevio.cloudmachine.util.DensityUtils;

/**
 * A rounded box drawn in code: filled and/or outlined, with optional centred text (a channel
 * label), or a plain filled dot (build(color)).
 */
public class SelectorDrawableBuilder extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float strokeWidth;
    private boolean strokeEnabled;
    private boolean fillEnabled = true;
    /**
     * Transparent, the default, means no fill is drawn even while fill is enabled.
     */
    private int fillColor = Color.TRANSPARENT;
    private String text;

    public SelectorDrawableBuilder(Context context) {
        // One dip in pixels, fixed at construction; it sets both the outline width and the inset
        // used in draw.
        strokeWidth = DensityUtils.dipToPxExact(context, 1f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A filled dot (round box) of color.
     */
    public Drawable build(int color) {
        setFillEnabled(true);
        setFillColor(color);
        return this;
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    /**
     * Only a text change asks for a redraw; the other setters take effect on the next draw.
     */
    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = strokeWidth / 2;
        box.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        // Half the shorter side rounds the ends fully: a 100x40 box after the inset gets radius
        // 20, and a square becomes a circle.
        float radius = Math.min(box.width(), box.height()) / 2;
        if (fillEnabled && fillColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(box, radius, radius, fillPaint);
        }
        if (strokeEnabled) {
            canvas.drawRoundRect(box, radius, radius, strokePaint);
        }
        if (text != null && text.length() > 0) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Shifts the baseline so the span from ascent to descent is centred vertically. Ascent
            // is negative, so ascent -30 and descent 8 put the baseline 11 pixels below the
            // centre.
            float baseline = box.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, box.centerX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
