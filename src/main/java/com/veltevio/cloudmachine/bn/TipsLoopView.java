/*
 * Base overlay that rotates a list of TipsInfo texts in tipsText. setLoopTips stores the list and
 * interval. showLoopTips shows the current tip, moves the index on with wrap-around and reposts
 * loopTask on the inherited handler. loopTask calls showLoopTips again, so the tips keep cycling
 * until hideLoopTips hides the text, resets the index and removes the task. Subclasses assign
 * tipsText in createView.
 */
package com.veltevio.cloudmachine.bn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.overlay.BaseHmcpView;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.List;

public abstract class TipsLoopView extends BaseHmcpView {
    private final String TAG2 = TipsLoopView.class.getSimpleName();
    private int tipIndex;
    private long intervalMs;
    protected TextView tipsText;
    protected List<TipsInfo> tips;

    public TipsLoopView(ViewGroup parent, Context context) {
        super(parent, context);
    }

    public TipsLoopView(ViewGroup parent, Context context, ScreenOrientation mOrientation) {
        super(parent, context, mOrientation);
    }

    public TipsLoopView(ViewGroup parent, Context context, ScreenOrientation mOrientation, HmcpPlayerListener hmcpPlayerExceptionListener) {
        super(parent, context, mOrientation, hmcpPlayerExceptionListener);
    }


    /**
     * Stores the list and delay and starts again at the first tip; nothing is shown until
     * showLoopTips runs.
     */
    public void setLoopTips(List<TipsInfo> tips, long delay) {
        LogUtils.i(TAG2, "===setLoopTipsInfo=====");
        this.tips = tips;
        tipIndex = 0;
        intervalMs = delay;
    }

    public void showLoopTips() {
        LogUtils.i(TAG2, "===showLoopTipsView=====");
        // With no view, a null list or an empty list, nothing is shown and nothing is scheduled,
        // so the loop ends.
        if (tipsText != null && tips != null && tips.size() > 0) {
            // Compares two different constants, so the condition is never true and the text is
            // always made visible.
            if ("migu".equals("cloudphone")) {
                tipsText.setVisibility(View.GONE);
            } else {
                tipsText.setVisibility(View.VISIBLE);
            }
            tipsText.setText(tips.get(tipIndex).getV());
            // e.g. with 3 tips the index goes 0, 1, 2 and then back to 0.
            if (tipIndex == tips.size() - 1) {
                tipIndex = 0;
            } else {
                tipIndex++;
            }
            if (handler != null) {
                // Removing before posting keeps at most one loopTask pending, even when
                // showLoopTips is called directly while the loop runs.
                handler.removeCallbacks(loopTask);
                handler.postDelayed(loopTask, intervalMs);
            }
        }
    }

    public void hideLoopTips() {
        LogUtils.i(TAG2, "===hideLoopTipsView=====");
        if (tipsText != null) {
            tipsText.setVisibility(View.GONE);
            // The index is reset only when tipsText exists; the pending task is removed either
            // way.
            tipIndex = 0;
        }
        if (handler != null) {
            handler.removeCallbacks(loopTask);
        }
    }

    /**
     * 循环显示tip
     */
    Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            showLoopTips();
        }
    };
}
