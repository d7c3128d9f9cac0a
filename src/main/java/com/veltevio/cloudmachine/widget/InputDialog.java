/*
 * Modal dialog with a title, a single text input and two buttons, built through the nested
 * Builder. The constructor inflates the edit layout, finds the views and binds the Builder's
 * title, preset text, hint and button labels. Both buttons dismiss first and then, if their
 * listener is set, pass the current input text along with the clicked view. No validation is done,
 * so empty text is passed on. The back key is ignored, and touching outside cancels only if
 * setCancelable(true) was called.
 */
package com.veltevio.cloudmachine.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.DensityUtils;

public class InputDialog extends Dialog {

    private TextView titleView;
    /**
     * Wraps the edit field. This class uses its setText, setHint, getText and getEditText methods.
     */
    private GameInputView inputView;
    private TextView negButton;
    private TextView posButton;
    private LinearLayout contentLayout;
    private View rootView;

    private Builder builder;

    private InputDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.widget_dialog_common_edit, null);
        rootView.setMinimumWidth(DensityUtils.getScreenWidth());
        // Starts at full screen size. The task posted in bindData shrinks the minimum to the
        // content once it has been laid out.
        rootView.setMinimumHeight(DensityUtils.getScreenHeight());
        setContentView(rootView);
        this.builder = builder;
        initViews();
        bindData();
    }

    /**
     * The back key does nothing, so a button is the only way to close the dialog unless cancelling
     * on an outside touch is enabled.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.common_layout_content);
        negButton = (TextView) findViewById(R.id.common_dialog_btn_neg);
        posButton = (TextView) findViewById(R.id.common_dialog_btn_pos);
        inputView = (GameInputView) findViewById(R.id.common_input_view);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
    }

    private void bindData() {
        // Runs after layout, when contentLayout's width and height are known; before that they
        // read 0.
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
            titleView.setText(R.string.common_tips);
        }
        if(!TextUtils.isEmpty(builder.text) ) {
            inputView.setText(builder.text);
            // Places the cursor after the preset text, so typing appends to it.
            inputView.getEditText().setSelection(builder.text.length());
        }
        if( !TextUtils.isEmpty(builder.hint) ) {
            inputView.setHint(builder.hint);
        }
        // Empty labels keep the button texts from the layout.
        if( !TextUtils.isEmpty(builder.negativeText) ) {
            negButton.setText(builder.negativeText);
        }
        if( !TextUtils.isEmpty(builder.positiveText) ) {
            posButton.setText(builder.positiveText);
        }
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read after dismiss, from the same view, so the listener still
                // receives what was typed. It is read only when a listener is set.
                dismiss();
                if( builder.negativeListener != null ) {
                    String s = inputView.getText();
                    builder.negativeListener.onInput(v, s);
                }
            }
        });
        // The positive button's colour is set in code, so it overrides the layout's text colour.
        posButton.setTextColor(getContext().getResources().getColor(R.color.common_green));
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if( builder.positiveListener != null ) {
                    String s = inputView.getText();
                    builder.positiveListener.onInput(v, s);
                }
            }
        });
    }

    public static class Builder {
        private Context context;
        /**
         * A CharSequence, so styled text may be preset. Its length sets the cursor position.
         */
        private CharSequence text;
        private CharSequence hint;
        private String title;
        private String negativeText;
        private String positiveText;
        private OnInputListener negativeListener;
        private OnInputListener positiveListener;
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveListener(OnInputListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnInputListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The text and labels are copied into the views when the dialog is built, while the
         * listeners are read from this Builder on each click.
         */
        public InputDialog show() {
            InputDialog dialog = new InputDialog(this);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }
    }

    /**
     * s is the input text at the moment of the click and may be empty.
     */
    public static interface OnInputListener {
        void onInput(View v, String s);
    }
}
