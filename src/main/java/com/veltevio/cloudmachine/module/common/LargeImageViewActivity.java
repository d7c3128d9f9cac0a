/*
 * Shows one image full screen, loaded from the path or URL that start passes as the
 * "key_intent_url" extra. A tap on the image closes the screen. The save button writes the view's
 * current bitmap as a timestamped PNG into AppKeys.imageCacheDir, then broadcasts a media scan for
 * that file.
 */
package com.veltevio.cloudmachine.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.widget.ImageLoadingView;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 查看大图
 */
public class LargeImageViewActivity extends BaseActivity {
    private ImageLoadingView imageView;
    private String imagePath;
    /**
     * Formats the save time as a 14-digit stamp with second resolution, which goes into the file
     * name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Set on the first save and never cleared, so only the first save tap in the activity's
     * lifetime writes a file; later taps only show the toast.
     */
    private boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, which is why the layout is set
        // only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_large_image_view);
        findViews();
        readIntentUrl();
        bindListeners();
        // Runs after readIntentUrl so that imagePath holds the extra; it is null if the extra was
        // absent.
        imageView.loadImage(imagePath);
    }

    private void bindListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnSaveImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSaving) {
                    isSaving = true;
                    // 如果截图文件夹不存在，则先创建该文件夹
                    if (!FileUtil.exists(AppKeys.imageCacheDir)) {
                        FileUtil.mkdirs(AppKeys.imageCacheDir);
                    }
                    String imageName = AppKeys.imageCacheDir
                            + File.separator
                            + "示例应用截图"
                            + dateFormat.format(System.currentTimeMillis())
                            + ".png"; // '图片名字'
                    // 保存图片
                    FileUtil.saveBitmap(imageView.getLastBitmap(), new File(imageName));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageName)));
                    ToastUtil2.show("已保存到系统相册");
                } else {
                    ToastUtil2.show("已保存到系统相册");
                }
            }
        });
    }

    private void readIntentUrl() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("key_intent_url");
    }

    private void findViews() {
        imageView = (ImageLoadingView) findViewById(R.id.image_loading_view_large);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LargeImageViewActivity.class);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context launches into the caller's task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_intent_url", url);
        context.startActivity(intent);
    }
}
