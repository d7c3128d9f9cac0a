/*
 * Shows a small dimmed guide for the hang-up float view as a system-alert window, positioned by
 * hand in the centre of the screen. Both buttons close it, and one of them also turns off future
 * hang-up tips through HangUpManager.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.floating.HangUpManager;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.common.cloudmachine.lib.R;

public class FloatViewGuide extends BaseDialog<FloatViewGuide.GuideDialogParams> {

    private TextView noTipsText;
    private TextView knownText;

    public FloatViewGuide(Context context, GuideDialogParams params) {
        super(context, params);
        setContentView(R.layout.view_float_view_guide);

        noTipsText = (TextView) findViewById(R.id.tv_no_tips_anymore);
        knownText = (TextView) findViewById(R.id.tv_have_known);
        noTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button changes HangUpManager state; the other button just closes.
                HangUpManager.getInstance().setShouldShowHangingUpTips(false);
                close();
            }
        });

        knownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Showing and hiding need no extra work here; the click listeners are set once in the
     * constructor.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void initWindowParams() {
        super.initWindowParams();

        // Wrap-content sizing lets the x/y below place the window from its top-left corner.
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        //以下两行是控制背景的灰阶的
        windowParams.dimAmount = 0.5f;
        windowParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres a 330 dp box: on a 1080 px wide screen at density 3, 330 dp is 990 px, so x =
        // (1080 - 990) / 2 = 45. The same formula sets y from the screen height.
        windowParams.x = (DensityUtils.getScreenWidth() - DensityUtils.dipToPx(context, 330.0f)) / 2;
        windowParams.y = (DensityUtils.getScreenHeight() - DensityUtils.dipToPx(context, 330.0f)) / 2;
    }

    @Override
    public void onActivated(boolean isPortrait) {
        super.onActivated(isPortrait);
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        DataReport.getInstance().onPause(getContext());
    }

    public static class GuideDialogParams extends CommonDialogs.BaseDialogParams {
    }
}
