/*
 * Displays an image fetched from a URL, with a loading animation while it works and an optional
 * save button once an image is shown. loadImage maps the URL to a .png file under
 * AppKeys.imageCacheDir. A missing file is downloaded on BackgroundExecutor, and an existing one
 * is checked against the server's Content-Length in case it is still being written. Decoding
 * happens on the background thread, scaled down to the view size recorded after first layout, and
 * the result is posted to the main-thread handler for showBitmap. Detaching from the window drops
 * pending results and recycles the shown bitmap.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.image.ImageLoadCallback;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.util.ThreadUtils;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.download.Downloader;
import com.veltevio.cloudmachine.util.BackgroundExecutor;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageLoadingView extends FrameLayout {
	private final String logTag = "ImageLoadingView";
	/*
	 * 控件已从窗口移除后置为true，后台任务不再继续
	 */
	private boolean destroyed = false;
	private UrlImageView iconView;
	private ImageView loadingView;
	private ImageView savePhotoView;
	private boolean showSaveButton;
	private int loadingResId;
	private AnimationDrawable loadingAnimation;
	private String url;
	/*
	 * 解码图片时使用的控件尺寸
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;

	/**
	 * Delivers background results on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The bitmap currently shown; it is recycled when replaced or on detach.
	 */
	private Bitmap lastBitmap;

	/**
	 * After the first successful image, later loads skip the loading animation, so the old image
	 * stays in view.
	 */
	private boolean hasShowIconSuccessOnce;

	public ImageLoadingView(Context context) {
		this(context, null);
	}

	public ImageLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.wiget_image_with_loading,
				this);
		iconView = (UrlImageView) findViewById(R.id.common_image_view);
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		savePhotoView = (ImageView) findViewById(R.id.iv_save_photo);
		// Posted so it runs after the first layout, when getWidth and getHeight are real; until
		// then decoding uses full size.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				int parentWidth = getWidth();
				int parentHeight = getHeight();

				imageWidth = parentWidth;
				imageHeight = parentHeight;

				Logger.log(logTag, "parentWidth width : " + parentWidth);
				Logger.log(logTag, "parentHeight height : " + parentHeight);

				int min = parentHeight >= parentWidth ? parentWidth
						: parentHeight;

				// The indicator is a square one fifth of the shorter side: for example, 500 x 300
				// gives 60 x 60.
				int w = min / 5;

				LayoutParams params = (LayoutParams) loadingView
						.getLayoutParams();
				params.width = w;
				params.height = w;
				loadingView.setLayoutParams(params);
			}
		});

		// Load attributes
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageLoadingView, defStyle, 0);

		// Attribute 0 is the loading drawable; attribute 1 says whether to show the save button
		// after success.
		loadingResId = typedArray.getResourceId(0,
				R.drawable.animation_loading_pic);

		showSaveButton = typedArray.getBoolean(1, false);

		typedArray.recycle();

		loadingView.setBackgroundResource(loadingResId);

		Drawable drawable = loadingView.getBackground();
		// Only an AnimationDrawable background is started and stopped.
		if (drawable != null && drawable instanceof AnimationDrawable) {
			loadingAnimation = (AnimationDrawable) drawable;
		}
	}

	public UrlImageView getIconView() {
		return iconView;
	}

	public ImageView getLoadingView() {
		return loadingView;
	}

	public boolean getHasShowIconSuccessOnce() {
		return hasShowIconSuccessOnce;
	}

	public void setOnSaveImageViewClickListener(OnClickListener l) {
		savePhotoView.setOnClickListener(l);
	}

	public void setLoadingDrawable(int resId) {
		loadingView.setBackgroundResource(resId);

		Drawable drawable = loadingView.getBackground();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			loadingAnimation = (AnimationDrawable) drawable;
		}
	}

	public void loadImage(final String url) {
		loadImage(url, null);
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getLastBitmap() {
		return lastBitmap;
	}

	public void loadImage(final String url, final ImageLoadCallback callback) {
		this.url = url;
		Logger.log(logTag, "mUrl : " + this.url);
		if (loadingAnimation != null && !hasShowIconSuccessOnce) {
			loadingView.setVisibility(VISIBLE);
			loadingAnimation.start();
		}

		// An empty or null URL finishes at once, on the calling thread, with a null result.
		if (TextUtils.isEmpty(this.url)) {
			showBitmap((Bitmap) null, callback);
		} else {
			// The cache path is the directory, a separator, the name from getFileName and .png.
			String name = getFileName(this.url);
			final String newPath = (new StringBuilder(AppKeys.imageCacheDir))
					.append(File.separator).append(name).append(".png")
					.toString();

			Logger.log(logTag, "filePath : " + newPath);
			final File file = new File(newPath);
			if (file.exists()) {
				Logger.log(logTag, "file exist");
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// After detach, the task stops without posting anything.
						if (!destroyed) {
							// The file may have been deleted since it was checked on the calling
							// thread.
							if (!file.exists()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showBitmap((Bitmap) null, callback);
									}
								});
							} else {
								long filesize = file.length();
								// Makes a network request on this background thread.
								long minSize = getRemoteContentLength(url);
								// A local file smaller than the server's Content-Length counts as
								// still downloading, so this same task waits 2 s and is queued
								// again while the file keeps growing; otherwise it is deleted.
								// A length of 0 (missing header or error) always passes.
								if (filesize < minSize) {
									/* 文件还在下载中，需要等待一定时间，再重新查看 */
									ThreadUtils.sleep(2000);
									if (file.length() > filesize) {
										BackgroundExecutor.getInstance().execute(this);
									} else {
										/* 文件大小未变化，视为中断残留，删除后按失败处理 */
										FileUtil.deleteFile(newPath);
										handler.post(new Runnable() {
											@Override
											public void run() {
												showBitmap((Bitmap) null, callback);
											}
										});
									}
								} else {
									// Decoded here, so the main thread only attaches the bitmap.
									final Bitmap bitmap = decodeBitmap(newPath);
									handler.post(new Runnable() {
										@Override
										public void run() {
											showBitmap(bitmap, callback);
										}
									});
								}
							}
						}
					}
				});
			} else {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The file is missing, so it is downloaded to the cache path; a failed
						// download's partial file is deleted.
						if (Downloader.download(url, newPath)) {
							Logger.log(logTag, "download image success");
							final Bitmap bitmap = decodeBitmap(newPath);
							handler.post(new Runnable() {
								@Override
								public void run() {
									showBitmap(bitmap, callback);
								}
							});
						} else {
							FileUtil.deleteFile(newPath);
							Logger.log(logTag, "download image fail");
							handler.post(new Runnable() {
								@Override
								public void run() {
									showBitmap((Bitmap) null, callback);
								}
							});
						}
					}
				});
			}
		}
	}

	private void showBitmap(Bitmap bitmap, ImageLoadCallback callback) {
		if (loadingAnimation != null) {
			loadingAnimation.stop();
			loadingView.setVisibility(GONE);
		}

		if (bitmap != null) {
			hasShowIconSuccessOnce = true;
			iconView.setBackground(new BitmapDrawable(bitmap));
			// The previous bitmap is recycled only after the new one has replaced it as the
			// background.
			if (lastBitmap != null && !lastBitmap.isRecycled()) {
				lastBitmap.recycle();
			}
			lastBitmap = bitmap;
			if (showSaveButton) {
				savePhotoView.setVisibility(VISIBLE);
			}
		}

		// The callback also receives null on every failure path.
		if (callback != null) {
			callback.onLoaded(bitmap);
		}
	}

	private Bitmap decodeBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the bounds first, then doubles the sample size while the reduced image still
		// covers both view sides. For example, a 4000 x 3000 file in a 1000 x 700 view passes at 2
		// and at 4 (1000 x 750), stops at 8 (500 wide), and decodes with 4.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Before the first layout the sizes are -1, and the image decodes at full size.
		if (imageWidth > 0 && imageHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= imageWidth
					&& options.outHeight / (sampleSize * 2) >= imageHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(filePath, options);
	}

	private String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url is null");
		} else {
			if (url.contains("=")) {
				url = url.substring(url.lastIndexOf("="));
			} else if (url.contains("/")) {
				url = url.substring(url.lastIndexOf("/"));
			}
			return url;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-attaching lets later loads run again.
		destroyed = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyed = true;
		// Drops posted results, so showBitmap does not run on a detached view.
		handler.removeCallbacksAndMessages(null);
		if (lastBitmap != null && !lastBitmap.isRecycled()) {
			iconView.setBackground(null);
			lastBitmap.recycle();
			lastBitmap = null;
		}
	}

	/**
	 * 获取网络资源的大小
	 */
	private long getRemoteContentLength(String remoteUrl) {
		// Returns the Content-Length value found by a case-insensitive scan of the response
		// headers, or 0 when the header is absent, cannot be parsed or the request fails.
		long size = 0;
		HttpURLConnection huc = null;
		try {
			URL url = new URL(remoteUrl);
			huc = (HttpURLConnection) url.openConnection();
			Set<Map.Entry<String, List<String>>> set = huc.getHeaderFields()
					.entrySet();
			for (Map.Entry<String, List<String>> ent : set) {
				if (ent.getKey() != null
						&& ent.getKey().toLowerCase().equals("content-length")) {
					try {
						size = Long.valueOf(huc.getHeaderField(ent.getKey()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			size = 0;
		} finally {
			if (huc != null) {
				huc.disconnect();
			}
		}
		return size;
	}

}
