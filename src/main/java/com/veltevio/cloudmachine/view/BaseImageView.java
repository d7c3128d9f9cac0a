package com.veltevio.cloudmachine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that can clip its picture to an oval or to rounded corners, and that crops its
 * picture to fill itself unless told to keep the scale type it is given.
 */
public class BaseImageView extends AppCompatImageView {
    private boolean oval;
    private float cornerRadius;
    private boolean overrideScaleType = true;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (overrideScaleType && getDrawable() != null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (overrideScaleType && getDrawable() != null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * False keeps the scale type set on the view; true (the default) crops each picture to fill.
     */
    public void setOverrideScaleType(boolean overrideScaleType) {
        this.overrideScaleType = overrideScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (overrideScaleType) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (oval || cornerRadius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            if (oval) {
                clipPath.addOval(bounds, Path.Direction.CW);
            } else {
                clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
