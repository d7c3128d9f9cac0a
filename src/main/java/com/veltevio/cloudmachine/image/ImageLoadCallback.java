package com.veltevio.cloudmachine.image;

import android.graphics.Bitmap;

/**
 * Told on the main thread when an image is ready; null when it could not be had.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bitmap);
}
