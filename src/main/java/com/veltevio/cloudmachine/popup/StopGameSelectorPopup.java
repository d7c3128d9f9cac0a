/*
 * Shows a two-option floating menu near an anchor point. One option schedules a stop and the other
 * stops at once; each closes the menu and then calls the listener the caller supplied, if there is
 * one. The menu is offset up and left from the anchor and kept on screen by clamping.
 */
package com.veltevio.cloudmachine.popup;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.dialog.CommonDialogs.BaseDialogParams;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;

public class StopGameSelectorPopup extends BaseDialog<StopGameSelectorPopup.StopGameSelectorParams> {
    private TextView scheduleStopView;

    private TextView stopNowView;

    private View blankView;

    private LinearLayout rootLayout;

    public StopGameSelectorPopup(Context context, final StopGameSelectorParams params) {
        super(context, params);
        setContentView(R.layout.view_stop_game_selector);
        // Reuses the view ids tv_open_new_game and tv_view_recent from its own layout for the
        // schedule and stop-now rows.
        scheduleStopView = (TextView) findViewById(R.id.tv_open_new_game);
        stopNowView = (TextView) findViewById(R.id.tv_view_recent);
        blankView = findViewById(R.id.layout_blank);
        scheduleStopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() runs before the listener, so the listener may open another popup without
                // this one still showing.
                close();
                if (config.scheduleStopListener != null) {
                    config.scheduleStopListener.onClick(v);
                }
            }
        });
        stopNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (config.stopNowListener != null) {
                    config.stopNowListener.onClick(v);
                }
            }
        });
        rootLayout = (LinearLayout) findViewById(R.id.root);
        // Moves the menu 15 dp left of the anchor and clamps at 0. An anchorX of 30 at density 3
        // gives 30 - 45 = -15, which clamps to 0.
        int x = config.anchorX - DensityUtils.dipToPx(this.context, 15.0f);
        if (x < 0) {
            x = 0;
        }
        // Lifts the menu 90 dp above the anchor and also subtracts the status bar height. An
        // anchorY of 400 with 270 px for 90 dp and a 72 px status bar gives 58. Any negative
        // result clamps to 0.
        int y = (config.anchorY - DensityUtils.dipToPx(this.context, 90.0f)) - DensityUtils.getStatusBarHeight(AppContext.getContext());
        if (y < 0) {
            y = 0;
        }
        rootLayout.setX(x);
        rootLayout.setY(y);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onHide() {
    }

    @Override
    public void initWindowParams() {
        // Builds fresh window params with fixed type, flags, format and size values; the type is
        // set twice to the same value.
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = 2003;
        windowParams.flags = 16777216;
        windowParams.type = 2003;
        windowParams.format = 1;
        windowParams.width = -1;
        windowParams.height = -1;
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void onHomeKey() {
        close();
    }

    @Override
    protected void onBackKey() {
        close();
    }

    /**
     * The anchor coordinates are in pixels. Either listener may be null, in which case its option
     * only closes the menu.
     */
    public static class StopGameSelectorParams extends BaseDialogParams {
        public int anchorX;
        public int anchorY;
        public View.OnClickListener scheduleStopListener;
        public View.OnClickListener stopNowListener;
    }
}
