/*
 * Lets the user enter hours and minutes and reports an absolute stop time in seconds to the
 * positive or negative listener. The constructor inflates the time-select layout, finds the views,
 * binds texts and click handlers, and finally pre-fills the inputs from Builder.duration. Both
 * buttons turn the hours and minutes into seconds and add Clock.now() divided by 1000. The
 * positive button accepts only a non-zero entry and keeps the dialog open otherwise. The negative
 * button always closes and uses whatever was entered, with an empty field counting as zero.
 */
package com.veltevio.cloudmachine.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.util.ToastUtil2;

public class DurationDialog extends Dialog {

    private TextView titleView;
    private EditText hourInput;
    private EditText minuteInput;
    private TextView negButton;
    private TextView posButton;
    private LinearLayout contentLayout;
    private View rootView;

    private Builder builder;

    private DurationDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        rootView = LayoutInflater.from(builder.context).inflate(R.layout.widget_dialog_common_time_select, null);
        rootView.setMinimumWidth(DensityUtils.getScreenWidth());
        rootView.setMinimumHeight(DensityUtils.getScreenHeight());
        setContentView(rootView);
        this.builder = builder;
        initViews();
        bindData();
        // Must run after initViews, because it writes into hourInput and minuteInput.
        fillDefaults();
    }

    // duration is in seconds; split into hours and minutes
    private void fillDefaults() {
        // Keeps whole minutes only: 5430 seconds gives d = 90, m = 30 and h = 1, and the leftover
        // 30 seconds are dropped. A part that comes out as 0 leaves its field empty, and so does a
        // duration of 0 or less.
        if( builder.duration > 0 ) {
            long d = builder.duration / minuteSeconds;
            long m = d % 60;
            long h = d / 60;
            if( h > 0 ) {
                hourInput.setText(""+h);
            }
            if( m > 0 ) {
                minuteInput.setText(""+m);
            }
        }
    }

    /**
     * The back key is ignored, so only the buttons close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.common_layout_content);
        negButton = (TextView) findViewById(R.id.common_dialog_btn_neg);
        posButton = (TextView) findViewById(R.id.common_dialog_btn_pos);
        hourInput = (EditText) findViewById(R.id.common_dialog_edit_hour);
        minuteInput = (EditText) findViewById(R.id.common_dialog_edit_minute);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
    }

    private void bindData() {
        // Posted to run after layout, so that the content's real size replaces the screen-sized
        // minimum set in the constructor.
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
        if( !TextUtils.isEmpty(builder.negativeText) ) {
            negButton.setText(builder.negativeText);
        }
        if( !TextUtils.isEmpty(builder.positiveText) ) {
            posButton.setText(builder.positiveText);
        }
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The fields are read only when a listener is set. Empty fields count as 0, so a
                // negative click with nothing entered reports just the current time in seconds.
                // Integer.parseInt throws on text that is not a whole number.
                if( builder.negativeListener != null ) {
                    String h = hourInput.getText().toString();
                    String m = minuteInput.getText().toString();
                    long stopAtSeconds = 0;
                    int hour = TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
                    int minute = TextUtils.isEmpty(m) ? 0 : Integer.parseInt(m);
                    // hour is an int but hourSeconds is a long, so the product is computed as a
                    // long. For example, 2 hours and 15 minutes add 7200 + 900 = 8100 seconds to
                    // the current time.
                    stopAtSeconds += hour * hourSeconds;
                    stopAtSeconds += minute * minuteSeconds;
                    stopAtSeconds += (Clock.now() / 1000);
                    builder.negativeListener.onDuration(v, stopAtSeconds);
                }
            }
        });
        posButton.setTextColor(getContext().getResources().getColor(R.color.common_green));
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String h = hourInput.getText().toString();
                String m = minuteInput.getText().toString();
                // If both fields are empty, or both parse as 0, a toast is shown and the handler
                // returns without dismissing, so the user can correct the entry.
                if( TextUtils.isEmpty(h) && TextUtils.isEmpty(m) ) {
                    ToastUtil2.show("请输入大于1分钟的数值");
                    return;
                } else {
                    int hour = TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
                    int minute = TextUtils.isEmpty(m) ? 0 : Integer.parseInt(m);
                    if( hour == 0 && minute == 0 ) {
                        ToastUtil2.show("请输入大于1分钟的数值");
                        return;
                    } else {
                        long stopAtSeconds = 0;
                        stopAtSeconds += hour * hourSeconds;
                        stopAtSeconds += minute * minuteSeconds;
                        stopAtSeconds += (Clock.now() / 1000);
                        // The dialog is dismissed only after validation passes. The listener gets
                        // the same now-plus-duration value as on the negative path.
                        dismiss();
                        if( builder.positiveListener != null ) {
                            builder.positiveListener.onDuration(v, stopAtSeconds);
                        }
                    }
                }
            }
        });
    }

    /**
     * Instance fields are initialised before the constructor body runs, so fillDefaults and the
     * handlers can use these even though they are declared further down.
     */
    private final long minuteSeconds = 60;
    private final long hourSeconds = 60 * minuteSeconds;

    public static class Builder {
        private Context context;
        /**
         * In seconds. It is used only by fillDefaults to pre-fill the inputs.
         */
        private long duration;
        private String title;
        private String negativeText;
        private String positiveText;
        private OnDurationListener negativeListener;
        private OnDurationListener positiveListener;
        /**
         * Applied in show() through setCanceledOnTouchOutside.
         */
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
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

        public Builder setPositiveListener(OnDurationListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnDurationListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DurationDialog show() {
            DurationDialog dialog = new DurationDialog(this);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }
    }

    /**
     * stopAtSeconds is the current time, Clock.now()/1000, plus the entered duration; it is not
     * the duration alone.
     */
    public static interface OnDurationListener {
        void onDuration(View v, long stopAtSeconds);
    }
}
