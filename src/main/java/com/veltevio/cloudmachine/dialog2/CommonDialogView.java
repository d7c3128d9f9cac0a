/*
 * Builds a confirm/cancel message dialog from a CommonDialogs.DialogConfig. The constructor picks
 * where the views come from: the config's provider, a provider created by reflection from
 * CommonDialogs.commonProviderClass, or the built-in layout. bindViews then takes the five views
 * from that source, and bindData fills them and wires the buttons. Config flags decide whether
 * clicks, the back key and outside touches close the dialog, and onHide reports a dismissal to the
 * config's listener.
 */
package com.veltevio.cloudmachine.dialog2;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.float_view_lib.R;

/**
 * 通用弹窗
 *
 */

public final class CommonDialogView extends BaseDialog<CommonDialogs.DialogConfig> {
    /**
     * Set only when a provider is in use. When null, views are looked up by id in the built-in
     * layout, and bindViews branches on this.
     */
    private CommonDialogs.CommonDialogProvider dialogView;
    private View contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView messageText;
    private TextView titleText;

    public CommonDialogView(Context context, CommonDialogs.DialogConfig config) {
        super(context, config);
        if (config.provider != null) {
            dialogView = config.provider;
        } else if (CommonDialogs.commonProviderClass != null) {
            // Any reflection failure ends in the catch below, which drops the provider and falls
            // back to the built-in layout.
            try {
                if (CommonDialogs.commonProviderClass.getConstructor() != null) {
                    dialogView = CommonDialogs.commonProviderClass.newInstance();
                } else if (CommonDialogs.commonProviderClass.getConstructor(Context.class) != null) {
                    dialogView = (CommonDialogs.CommonDialogProvider) CommonDialogs.commonProviderClass.getConstructor(Context.class).newInstance(this);
                } else {
                    dialogView = null;
                }
            } catch (Exception e) {
                Logger.info("CommonDialogView", "CommonDialogView构造方法缺乏，请修改");
                dialogView = null;
                setContentView(CommonDialogs.CommonDialogProvider.LAYOUT);
            }
        } else {
            setContentView(CommonDialogs.CommonDialogProvider.LAYOUT);
        }
        // The provider is attached before its root view becomes the content, and both happen
        // before bindViews asks it for the child views.
        if (dialogView != null) {
            dialogView.attach(this);
            setContentView(dialogView.getRootView());
        }
        // bindData dereferences every view, so bindViews must run first. A provider or layout that
        // yields a null view makes bindData throw.
        bindViews();
        bindData();
    }

    private void bindViews() {
        if (dialogView != null) {
            contentView = dialogView.getContentView();
            confirmButton = dialogView.getConfirmButton();
            cancelButton = dialogView.getCancelButton();
            messageText = dialogView.getMessageText();
            titleText = dialogView.getTitleText();
        } else {
            contentView = findViewById(CommonDialogs.CommonDialogProvider.CONTENT_ID);
            confirmButton = (TextView) findViewById(CommonDialogs.CommonDialogProvider.CONFIRM_ID);
            cancelButton = (TextView) findViewById(CommonDialogs.CommonDialogProvider.CANCEL_ID);
            messageText = (TextView) findViewById(CommonDialogs.CommonDialogProvider.MESSAGE_ID);
            titleText = (TextView) findViewById(CommonDialogs.CommonDialogProvider.TITLE_ID);
        }
    }

    private void bindData() {
        // A null or empty title falls back to the common_tips string resource, so the title view
        // is never left blank.
        if (!TextUtils.isEmpty(config.title)) {
            titleText.setText(config.title);
        } else {
            titleText.setText(R.string.common_tips);
        }
        // A null or empty message hides the message view. A SpannableString gets link handling so
        // its clickable spans respond. Plain text gets scrolling so a long message can scroll
        // inside the fixed-width window.
        if (TextUtils.isEmpty(config.message)) {
            messageText.setVisibility(View.GONE);

        } else if (config.message instanceof SpannableString) {
            messageText.setText(config.message);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());  //设置此方法，textview才可以点击
        } else {
            messageText.setText(config.message);
            messageText.setMovementMethod(ScrollingMovementMethod.getInstance());

        }
        // Only the confirm button can be hidden; the cancel button keeps whatever visibility its
        // layout gives it.
        if (config.hideConfirmButton) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }

        confirmButton.setText(config.confirmText);
        cancelButton.setText(config.cancelText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal runs before the listener, so the listener is always called after
                // close() has been requested.
                if (config.dismissOnClick) {
                    dismissDialog();
                }

                if (config.confirmListener != null) {
                    config.confirmListener.onClick(view);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (config.dismissOnClick) {
                    dismissDialog();
                }

                if (config.cancelListener != null) {
                    config.cancelListener.onClick(view);
                }
            }
        });
    }

    public void dismissDialog() {
        close();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A non-cancelable dialog consumes every key event, not just back, so none reach super or
        // the views.
        if (!config.cancelable) {
            return true;
        }
        // Only the back key's ACTION_DOWN closes the dialog, and returning true swallows it; other
        // keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // state comes from BaseDialog; the dismiss listener is notified only while
        // state.dismissing is false.
        if (!state.dismissing && config.dismissListener != null) {
            config.dismissListener.onDismiss();
        }
    }

    @Override
    public void initWindowParams() {
        super.initWindowParams();
        // Width is a fixed 300 dp converted to pixels for the screen density, for example about
        // 825 px at density 2.75.
        windowParams.width = DensityUtils.dipToPx(getContext(), 300.0f);
        windowParams.dimAmount = 0.5f;
        // The dim flag is added to the flags super set, and dimAmount 0.5 darkens what lies behind
        // the window to half strength.
        windowParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    protected void onOutsideTouch() {
        super.onOutsideTouch();
        // super.onOutsideTouch runs first; the dialog then closes only if the config asks for it.
        if (config.dismissOnTouchOutside) {
            dismissDialog();
        }
    }
}
