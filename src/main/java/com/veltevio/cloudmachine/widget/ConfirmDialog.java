/*
 * Shows a modal confirm dialog with a title, an optional message and confirm and cancel buttons,
 * configured through the nested Builder. Builder.show() constructs the dialog; the constructor
 * inflates the layout, looks up the views and binds the Builder's values and listeners, in that
 * order. The back key is ignored, so the dialog closes only through a button. Each button
 * dismisses the dialog first and then calls its listener, if one is set, with the clicked view.
 */
package com.veltevio.cloudmachine.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.resource.CommonResources;
import com.veltevio.cloudmachine.util.DensityUtils;

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout contentLayout;
    private View rootView;

    /**
     * Kept so that bindData and the click handlers can still read the Builder's values after
     * construction.
     */
    private Builder builder;

    private ConfirmDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.widget_dialog_common_default, null);
        // A screen-sized minimum lets the first layout pass span the whole screen. bindData later
        // replaces it with the measured size of the content.
        rootView.setMinimumWidth(DensityUtils.getScreenWidth());
        rootView.setMinimumHeight(DensityUtils.getScreenHeight());
        setContentView(rootView);
        this.builder = builder;
        initViews();
        bindData();
    }

    /**
     * Empty override swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.common_layout_content);
        // The button, message and title ids come from CommonResources rather than R.id, so they
        // must match ids inside widget_dialog_common_default.
        confirmButton = (TextView) findViewById(CommonResources.Ids.confirmId);
        cancelButton = (TextView) findViewById(CommonResources.Ids.cancelId);
        messageView = (TextView) findViewById(CommonResources.Ids.messageId);
        titleView = (TextView) findViewById(CommonResources.Ids.titleId);
    }

    private void bindData() {
        // Posted so it runs after layout, when contentLayout has real dimensions. Reading them
        // here directly would give 0.
        contentLayout.post(new Runnable() {

            @Override
            public void run() {
                int w = contentLayout.getWidth();
                int h = contentLayout.getHeight();
                rootView.setMinimumWidth(w);
                rootView.setMinimumHeight(h);
            }
        });
        if( !TextUtils.isEmpty(builder.title) ) {
            titleView.setText(builder.title);
        } else {
            // An empty or null title falls back to the common_tips string.
            titleView.setText(R.string.common_tips);
        }
        if( TextUtils.isEmpty(builder.message) ) {
            messageView.setVisibility(View.GONE);
        } else {
            // Only a SpannableString gets LinkMovementMethod, which lets its clickable spans
            // respond to taps. Any other CharSequence, including other Spanned types, gets
            // scrolling instead.
            if( builder.message instanceof SpannableString ) {
                messageView.setText(builder.message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                messageView.setText(builder.message);
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }
        // When no custom texts are given, the button labels stay as defined in the layout.
        if( !TextUtils.isEmpty(builder.confirmText) ) {
            confirmButton.setText(builder.confirmText);
        }
        if( !TextUtils.isEmpty(builder.cancelText) ) {
            cancelButton.setText(builder.cancelText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not a listener is set, and before the
                // listener runs.
                dismiss();
                if( builder.confirmListener != null ) {
                    builder.confirmListener.onClick(v);
                }
            }
        });
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.common_green));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if( builder.cancelListener != null ) {
                    builder.cancelListener.onClick(v);
                }
            }
        });
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private String title;
        private String cancelText;
        private String confirmText;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;
        /**
         * This Builder has no setter for it, so it stays false and show() always turns off
         * cancelling on an outside touch.
         */
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog. Texts are copied into the views during construction, but
         * the listeners are read from this Builder at click time, so a listener set later still
         * takes effect.
         */
        public ConfirmDialog show() {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
