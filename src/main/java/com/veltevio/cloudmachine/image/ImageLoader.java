/*
 * Shows remote images in views through a two-level cache. load checks the bitmaps in memory first.
 * Otherwise fetch runs on a background executor: it reuses the cached file or downloads it,
 * decodes it and stores the bitmap, and the result is posted back to the main thread. displayImage
 * tags each view with its latest URL before loading, so a late result for an older URL leaves the
 * view alone. All cached data lives in ImageCache.
 */
package com.veltevio.cloudmachine.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.download.Downloader;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.util.FileUtil;

/**
 * Images from URLs: downloaded over HTTP once into the cache folder, decoded, kept in memory, and
 * shown in image views (each view shows the URL it was last given).
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Bound to the main looper so that callbacks from the background fetch run where views may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(ImageView view, String url) {
        displayImage(view, url, (Drawable) null, null);
    }

    public void displayImage(ImageView view, String url, int placeholderRes) {
        displayImage(view, url, view.getResources().getDrawable(placeholderRes), null);
    }

    public void displayImage(ImageView view, String url, Drawable placeholder) {
        displayImage(view, url, placeholder, null);
    }

    public void displayImage(ImageView view, String url, ImageLoadCallback callback) {
        displayImage(view, url, (Drawable) null, callback);
    }

    private void displayImage(final ImageView view, final String url, final Drawable placeholder, final ImageLoadCallback callback) {
        // The tag must be set before loading starts, because a memory hit calls back at once and
        // compares against it.
        view.setTag(R.id.image_loader_url, url);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        } else {
            // Clearing the image at once keeps a reused view from showing the previous URL's
            // picture while this one loads.
            view.setImageDrawable(null);
        }
        load(url, new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A view recycled for another URL meanwhile keeps the newer one.
                if (bitmap != null && TextUtils.equals(url, (String) view.getTag(R.id.image_loader_url))) {
                    view.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
        });
    }

    /**
     * The bitmap of url, to callback on the main thread.
     */
    public void load(final String url, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // Empty URLs and memory hits call back directly on the calling thread, not through the
            // handler.
            callback.onLoaded(null);
            return;
        }
        Bitmap cached = cache().get(url);
        if (cached != null && !cached.isRecycled()) {
            callback.onLoaded(cached);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        String path = cache().getFile(url);
        // An existing file skips the download. A failed download deletes its partial file so the
        // next attempt starts over.
        if (!FileUtil.exists(path) && !Downloader.download(url, path)) {
            Logger.log(TAG, "download failed: " + url);
            FileUtil.deleteFile(path);
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that fails to decode is removed, so it is downloaded again next time.
        if (bitmap == null) {
            FileUtil.deleteFile(path);
            return null;
        }
        cache().put(url, bitmap);
        return bitmap;
    }

    private static ImageCache cache() {
        return ImageCache.getInstance(AppContext.getContext());
    }
}
