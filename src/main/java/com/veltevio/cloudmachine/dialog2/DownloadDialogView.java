/*
 * Shows a download progress dialog that fetches the config's URL into its save path and closes
 * itself when the transfer ends. The constructor resolves the view source as the other dialogs
 * here do, then rejects a config without a URL or save path. After that it binds views, texts and
 * the result callback. onShow starts the download on a new thread, which posts progress, success
 * or failure messages to a main-looper handler. The handler updates the bar and percent text, or
 * invokes the callback and closes. onHide removes pending messages and nulls the handler, which
 * the worker reads before each post, so later results are dropped.
 */
package com.veltevio.cloudmachine.dialog2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.download.DownloadListener;
import com.veltevio.cloudmachine.download.Downloader;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.float_view_lib.R;

import java.io.File;

/**
 * 通用下载弹窗
 */

public final class DownloadDialogView extends BaseDialog<CommonDialogs.Download> {
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView tipsText;

    /**
     * The config's callback, stored by bindTask. It may be null, in which case the dialog just
     * closes on success or failure.
     */
    private CommonDialogs.Download.DownloadCallback downloadTask;
    private CommonDialogs.DownloadDialogProvider dialogView;

    public DownloadDialogView(Context context, CommonDialogs.Download config) {
        super(context, config);
        if (config.getProvider() != null) {
            dialogView = config.getProvider();
        } else if (CommonDialogs.downloadProviderClass != null) {
            try {
                if (CommonDialogs.downloadProviderClass.getConstructor() != null) {
                    dialogView = CommonDialogs.downloadProviderClass.newInstance();
                } else if (CommonDialogs.downloadProviderClass.getConstructor(Context.class) != null) {
                    dialogView = (CommonDialogs.DownloadDialogProvider) CommonDialogs.downloadProviderClass.getConstructor(Context.class).newInstance(this);
                } else {
                    dialogView = null;
                }
            } catch (Exception e) {
                Logger.info("CommonDownloadDialog", "CommonDownloadDialogView构造方法缺乏，请修改");
                dialogView = null;
                setContentView(CommonDialogs.DownloadDialogProvider.LAYOUT);
            }
        } else {
            setContentView(CommonDialogs.DownloadDialogProvider.LAYOUT);
        }
        if (dialogView != null) {
            dialogView.attach(this);
            setContentView(dialogView.getRootView());
        }

        // Validation runs before any view work, so a config missing its URL or save path fails in
        // the constructor with a RuntimeException rather than at show time.
        validateArguments();
        bindViews();
        bindTexts();
        bindTask();
    }

    @Override
    public void onHide() {
        // Clearing queued messages and nulling the handler keeps progress and result messages from
        // touching views after hide. The worker checks for null before each post, so its remaining
        // posts are dropped.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onShow() {
        startDownload();
    }

    private void bindTask() {
        downloadTask = config.getCallback();
    }

    private void validateArguments() {
        if (TextUtils.isEmpty(config.getUrl()) || TextUtils.isEmpty(config.getSavePath())) {
            throw new RuntimeException("请检查是否设置了下载的URL和保存的路径");
        }

    }

    private void bindViews() {
        if (dialogView != null) {
            contentContainer = dialogView.getContentContainer();
            titleText = dialogView.getTitleText();
            progressBar = dialogView.getProgressBar();
            percentText = dialogView.getPercentText();
            tipsText = dialogView.getTipsText();
        } else {
            contentContainer = (ViewGroup) findViewById(CommonDialogs.DownloadDialogProvider.CONTAINER_ID);
            titleText = (TextView) findViewById(CommonDialogs.DownloadDialogProvider.TITLE_ID);
            progressBar = (ProgressBar) findViewById(CommonDialogs.DownloadDialogProvider.PROGRESS_ID);
            percentText = (TextView) findViewById(CommonDialogs.DownloadDialogProvider.PERCENT_ID);
            tipsText = (TextView) findViewById(CommonDialogs.DownloadDialogProvider.TIPS_ID);
        }
    }

    private void bindTexts() {
        String title = config.getTitle();
        // An empty title or tips text falls back to the downloading_content and downloading_tips
        // string resources.
        titleText.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.downloading_content) : title);

        String tips = config.getTips();
        tipsText.setText(TextUtils.isEmpty(tips) ? getContext().getString(R.string.downloading_tips) : tips);
    }

    private void startDownload() {
        // 检查下载路径是否存在，如果存在，检查本地文件的大小
        String savePath = config.getSavePath();
        // The size of any file already at the save path becomes the resume offset passed to
        // Downloader. For example, a 1500-byte partial file gives 1500, and a missing file gives
        // 0.
        File file = new File(savePath);
        final int downloadedLength = (int) (file.exists() ? file.length() : 0);
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                // Downloader.download blocks this worker thread and reports failure by returning
                // an exception rather than throwing it; null means success.
                Exception exception = Downloader.download(config.getUrl(), config.getSavePath(), downloadedLength, new DownloadListener.ProgressCallback() {
                    @Override
                    public void onProgress(int max, int progress, Object... args) {
                        // Progress becomes a truncated whole percentage. For example, 250 of 1000
                        // gives 0.25 × 100 = 25, and 999 of 1000 gives 99.
                        int percent = (int) (progress * 1.0f / max * 100);
                        // The volatile field is read once into a local, so onHide nulling it
                        // between the check and the post cannot cause a NullPointerException.
                        Handler currentHandler = handler;
                        if (currentHandler != null) {
                            // What 1 carries the percent in arg1 for the handler below.
                            currentHandler.obtainMessage(1, percent, 0).sendToTarget();
                        }
                    }
                });
                Logger.info("CommonDownloadDialog", "下载完成，是否成功：" + (exception == null));
                Handler currentHandler = handler;
                if (currentHandler != null) {
                    if (exception == null) {
                        // What 2 signals success and what 3 signals failure; the handler maps both
                        // to the callback followed by close().
                        currentHandler.obtainMessage(2).sendToTarget();
                    } else {
                        Logger.error("CommonDownloadDialog", "Download,exception :" + exception.getMessage());
                        currentHandler.obtainMessage(3).sendToTarget();
                    }
                }
            }
        };

        // A plain thread that nothing here stops; nulling the handler only silences its messages.
        new Thread(downloadRunnable).start();
    }

    /**
     * Bound to the main looper so view updates and close() run on the UI thread. It is volatile so
     * the worker thread sees the null that onHide writes.
     */
    private volatile Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 下载中
                    progressBar.setProgress(msg.arg1);
                    percentText.setText(msg.arg1 + "%");
                    break;

                case 2:
                    // 下载成功
                    if (downloadTask != null) {
                        downloadTask.onSuccess();
                    }
                    // The callback runs before close(), so it fires while the dialog is still
                    // shown; the failure case below does the same.
                    close();
                    break;

                case 3:
                    // 下载失败
                    if (downloadTask != null) {
                        downloadTask.onFailure();
                    }
                    close();
                    break;
            }
        }

    };

    @Override
    public void initWindowParams() {
        super.initWindowParams();
        // Same sizing and dimming as the common dialog: a fixed 300 dp width and a half-strength
        // dim added to super's flags.
        windowParams.width = DensityUtils.dipToPx(getContext(), 300.0f);
        windowParams.dimAmount = 0.5f;
        windowParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }
}
