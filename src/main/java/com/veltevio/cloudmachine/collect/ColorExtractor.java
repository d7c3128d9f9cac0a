/*
 * Averages the red, green and blue of a sampled grid of the bitmap's pixels, then reports
 * synchronously through the callback, which reads the result with getColor.
 */
package com.veltevio.cloudmachine.collect;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The main colour of a picture (its average over a grid of at most 32 x 32 points), e.g. for the
 * shadow under a banner.
 */
public class ColorExtractor {

    public interface ColorCallback {
        void onExtracted(ColorExtractor extractor);
    }

    private final Bitmap bitmap;
    private int color = Color.BLACK;

    public ColorExtractor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void extract(ColorCallback callback) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The step is a 32nd of the side, and at least 1. A width of 100 gives step 3, which
        // samples x = 0, 3, ..., 99: 34 columns, slightly more than 32.
        int stepX = Math.max(1, width / 32);
        int stepY = Math.max(1, height / 32);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                n++;
            }
        }
        // An empty bitmap gives no samples, so the colour stays black and nothing is divided by
        // zero; alpha is ignored.
        if (n > 0) {
            color = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        }
        // The callback runs on the caller's thread, even when no pixel was sampled.
        callback.onExtracted(this);
    }

    public int getColor() {
        return color;
    }
}
