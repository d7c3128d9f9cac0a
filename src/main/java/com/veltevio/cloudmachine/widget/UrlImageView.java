/*
 * Image view that hands URL loading to the shared ImageLoader and remembers the URL last
 * requested. Each load method passes the view and the URL to a displayImage overload and then
 * stores the URL, so getUrl returns the most recent request.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.image.ImageLoader;
import com.veltevio.cloudmachine.view.BaseImageView;

public class UrlImageView extends BaseImageView {
	private String url;

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getUrl() {
		return this.url;
	}

	public void loadImage(String url, ImageLoadCallback callback) {
		ImageLoader.getInstance().displayImage(this, url, callback);
		this.url = url;
	}

	/**
	 * Shows the resource drawable at once, then passes the same resource id on to the loader
	 * together with the URL.
	 */
	public void loadImageRes(String url, int res) {
		setImageDrawable(getResources().getDrawable(res));
		ImageLoader.getInstance().displayImage(this, url, res);
		this.url = url;
	}

	public void setImage(String url) {
		ImageLoader.getInstance().displayImage(this, url);
		this.url = url;
	}

    /**
     * holder goes straight to the loader; this view does not set it itself.
     */
    public void loadImageDrawable(String url, Drawable holder) {
        ImageLoader.getInstance().displayImage(this, url, holder);
        this.url = url;
    }
}
