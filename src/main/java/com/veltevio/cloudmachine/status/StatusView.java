/*
 * Overlay that switches between hidden, a loading spinner and an error panel with a no-network or
 * no-data icon and text, all driven by setStatus. Taps on the refresh button or anywhere on the
 * view pass the current status to one registered OnStatusClickListener, which can then decide how
 * to react. The view starts hidden because init ends with setStatus(0).
 */
package com.veltevio.cloudmachine.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.common.cloudmachine.lib.R;

public class StatusView extends FrameLayout {

    private ProgressBar progressBar;
    private View errorRoot;
    private ImageView errorIcon;
    private TextView errorTips;
    private TextView refreshButton;

    /**
     * Holds the last value given to setStatus. This is what click callbacks receive.
     */
    private int status;
    /**
     * Resource ids for the two error states, used by setStatus cases 2 and 3.
     */
    private int noNetIcon = R.drawable.ic_no_net;
    private int noDataIcon = R.drawable.ic_no_data;
    private int noNetText = R.string.status_no_net;
    private int noDataText = R.string.status_no_data;

    private OnStatusClickListener clickListener;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_status_lib, this);
        progressBar = (ProgressBar) findViewById(R.id.view_status_loading);
        errorRoot = findViewById(R.id.view_status_error_root);
        errorIcon = (ImageView) findViewById(R.id.view_status_error_icon);
        errorTips = (TextView) findViewById(R.id.view_status_error_tips);
        refreshButton = (TextView) findViewById(R.id.view_status_refresh);
        // Both click handlers check for a listener, so clicks made before one is registered are
        // ignored.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onStatusClick(status);
                }
            }
        });
        // The whole view is clickable too, so a tap outside the refresh button sends the same
        // status.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onStatusClick(status);
                }
            }
        });
        setStatus(0);
    }

    // 0: hidden, 1: loading, 2: no network, 3: no data
    public void setStatus(int status) {
        // The value is stored before the switch. A value outside 0 to 3 is still stored and
        // reported on click, but no visibility changes.
        this.status = status;

        switch (status) {
            // Only the outer view is hidden. Children keep their state, which cases 1 to 3 reset
            // when they show the view again.
            case 0:
                setVisibility(GONE);
                break;
            case 1:
                // The error panel is hidden before the spinner is shown, so the two never appear
                // together.
                errorRoot.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            case 2:
                errorIcon.setImageResource(noNetIcon);
                errorTips.setText(noNetText);
                progressBar.setVisibility(GONE);
                errorRoot.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            case 3:
                errorIcon.setImageResource(noDataIcon);
                errorTips.setText(noDataText);
                progressBar.setVisibility(GONE);
                errorRoot.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Keeps one listener and replaces any earlier one; passing null stops callbacks.
     */
    public void setOnStausClickListener(OnStatusClickListener listener) {
        this.clickListener = listener;
    }
}
