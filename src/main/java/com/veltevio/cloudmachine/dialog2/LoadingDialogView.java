/*
 * Shows a loading message with optional tap-to-dismiss. It takes its views from the config's
 * provider, a reflectively created provider, or the built-in layout, as the other dialogs here do.
 * setupViews fills in the message and, when the config is cancelable, lets the dismiss area and
 * the back key close the dialog. The window parameters centre a wrap-content window and, with
 * passThroughTouches, let touches reach what lies beneath.
 */
package com.veltevio.cloudmachine.dialog2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.log.Logger;

/**
 * 通用加载弹窗
 */

public final class LoadingDialogView extends BaseDialog<CommonDialogs.LoadingDialogConfig> {
    private CommonDialogs.LoadingViewProvider dialogView;
    private View dismissArea;
    private TextView messageText;

    public LoadingDialogView(Context context, CommonDialogs.LoadingDialogConfig config) {
        super(context, config);
        if (config.provider != null) {
            dialogView = config.provider;
        } else if (CommonDialogs.loadingProviderClass != null) {
            try {
                if (CommonDialogs.loadingProviderClass.getConstructor() != null) {
                    dialogView = CommonDialogs.loadingProviderClass.newInstance();
                } else if (CommonDialogs.loadingProviderClass.getConstructor(Context.class) != null) {
                    dialogView = (CommonDialogs.LoadingViewProvider) CommonDialogs.loadingProviderClass.getConstructor(Context.class).newInstance(this);
                } else {
                    dialogView = null;
                }
            } catch (Exception e) {
                Logger.info("CommonLoadingView", "CommonLoadingView构造方法缺乏，请修改");
                dialogView = null;
                setContentView(CommonDialogs.LoadingViewProvider.LAYOUT);
            }
        } else {
            setContentView(CommonDialogs.LoadingViewProvider.LAYOUT);
        }

        if (dialogView != null) {
            dialogView.attach(this);
            setContentView(dialogView.getRootView());
        }
        setupViews();
    }

    protected void setupViews() {
        // This local view shadows the provider field of the same name and is used only to install
        // the null click listener below.
        View dialogView;
        if (this.dialogView != null) {
            dialogView = this.dialogView.getDialogView();
            dismissArea = this.dialogView.getDismissArea();
            messageText = this.dialogView.getMessageText();
        } else {
            dialogView = findViewById(CommonDialogs.LoadingViewProvider.DIALOG_ID);
            dismissArea = findViewById(CommonDialogs.LoadingViewProvider.DISMISS_ID);
            messageText = (TextView) findViewById(CommonDialogs.LoadingViewProvider.MESSAGE_ID);
        }
        // Setting a click listener, even a null one, marks the view clickable, so taps on the
        // dialog body are consumed by the view itself.
        dialogView.setOnClickListener(null);

        messageText.setText(config.message);
        // Without cancelable, no listener is installed and taps on the dismiss area do nothing.
        if (config.cancelable) {
            dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void initWindowParams() {
        super.initWindowParams();

        if (config.passThroughTouches) {
            // The flags are replaced, not added to, which discards whatever super set. With
            // NOT_TOUCHABLE the window receives no touches, so the dismiss area cannot close it
            // and touches pass to the windows beneath.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onBackKey() {
        // Back closes the dialog only when it is cancelable; otherwise the key is ignored here.
        if (config.cancelable) {
            close();
        }
    }
}
