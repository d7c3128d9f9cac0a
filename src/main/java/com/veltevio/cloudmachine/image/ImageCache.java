package com.veltevio.cloudmachine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Where ImageLoader keeps images: decoded bitmaps in memory and the downloaded files in the cache
 * folder ("images"). clearCache drops both (a new user logs in: user.LoginManager).
 */
public class ImageCache {
    private static ImageCache instance;

    private Context context;
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private File dir() {
        return new File(context.getCacheDir(), "images");
    }

    public Bitmap get(String url) {
        return memory.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
    }

    /** The file the image of url is downloaded to. */
    public String getFile(String url) {
        return new File(dir(), Integer.toHexString(url.hashCode()) + "_" + url.length()).getPath();
    }

    public void clearCache() {
        memory.evictAll();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
