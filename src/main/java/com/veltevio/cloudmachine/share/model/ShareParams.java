/*
 * Holds what one share sends: title, summary, target URL, image paths and a result listener. The
 * constructor copies ShareConfig.platform, and the setters return this so calls can be chained.
 * loadBitmap() and getImagePath() pick the picture in the same order: first the local path, then
 * the network image path. The Weibo activity decodes the picture through loadBitmap(), and the QQ
 * base class passes getImagePath() on as a file path.
 */
package com.veltevio.cloudmachine.share.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.HashMap;

public class ShareParams implements Serializable {
    private int shareType = 0;
    private int reserved = 0;

    String title = "";
    String summary = "";
    String targetUrl = "";
    String imageLocalUrl = "";
    String imageUrl = "";
    /**
     * This is a snapshot of ShareConfig.platform taken at construction, not a live link to it.
     */
    int platform = 0;
    String networkImagePath = "";

    HashMap<Object, Object> extras = new HashMap<>();

    ShareCallback listener;

    /**
     * Maps a share type to a quality: 2 or 4 give 80, anything else gives 200. Cases 2 and 4 fall
     * through to the shared return.
     */
    public static int imageQualityFor(int shareType) {
        int quality = 200;
        switch(shareType) {
            case 2:
            case 4:
                quality = 80;
            default:
                return quality;
        }
    }

    /**
     * Tries the local path first, through a stream that try-with-resources closes. If opening or
     * decoding throws, for example because the file is missing, the exception is printed and the
     * network path is tried next. If decodeStream merely returns null, that null is returned at
     * once and the network path is never tried. When both paths are empty, the result is null.
     */
    public Bitmap loadBitmap () {
        if(!TextUtils.isEmpty(getImageLocalUrl())) {
            try {
                try (FileInputStream in = new FileInputStream(new File(getImageLocalUrl()))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(getNetworkImagePath())) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(getNetworkImagePath());
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same priority as loadBitmap() but only checks for empty strings, not whether the
     * file exists. When both paths are empty it returns "", never null.
     */
    public String getImagePath () {
        if (!TextUtils.isEmpty(getImageLocalUrl())) {
            return getImageLocalUrl();
        } else if (!TextUtils.isEmpty(getNetworkImagePath())) {
            return getNetworkImagePath();
        } else {
            return "";
        }

    }

    /**
     * imageLocalUrl stays "" until setImageLocalUrl is called, so only imageUrl is set here. If
     * ShareConfig.install has not run yet, platform is 0.
     */
    public ShareParams (String title, String url, String imageUrl, String summary, ShareCallback listener){
        platform = ShareConfig.platform;
        this.title = title;
        targetUrl = url;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.listener = listener;
        Logger.log("ShareParams", "mOriginalBitmapPath = " + imageUrl);
    }

    /**
     * Every string is empty and the listener is null.
     */
    public ShareParams() {
        this("", "", "", "", null);
    }

    public int getShareType() {
        return shareType;
    }

    public ShareParams setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary () {
        return summary;
    }

    public String getImageLocalUrl() {
        return imageLocalUrl;
    }

    public ShareParams setImageLocalUrl(String imageLocalUrl) {
        this.imageLocalUrl = imageLocalUrl;
        return  this;
    }

    public String getImageUrl () {
        return imageUrl;
    }

    public String getNetworkImagePath () {return networkImagePath;}

    public String getTargetUrl() {
        return targetUrl;
    }

    public ShareParams setListener (ShareCallback listener) {
        this.listener = listener;
        return this;
    }

    public ShareCallback getListener() {
        return listener;
    }
}
