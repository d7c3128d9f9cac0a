/*
 * Base for activities that slide up from the bottom. onCreate applies the popup style, inflates a
 * full-screen frame and listens for taps on that frame. Subclasses place their view inside the
 * frame with addContent. A tap that reaches the frame itself finishes the activity, and finish
 * plays the slide transition.
 */
package com.veltevio.cloudmachine.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltevio.cloudmachine.R;

/**
 *
 * 封装底部弹出框的基本功能的Activity
 *
 */

public class BasePopupActivity extends BaseActivity implements
        View.OnClickListener {

    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.slide_out_bottom);
        // The popup style is applied before setContentView so the layout is inflated with it.
        onApplyThemeResource(this.getTheme(), R.style.PopupActivityStyle, true);
        setContentView(R.layout.base_popup_activity);
        contentFrame = (FrameLayout) findViewById(R.id.root_content);
        contentFrame.setOnClickListener(this);
    }

    public void addContent(View child) {
        // addContent does nothing if it is called before onCreate has found the frame.
        if (null != contentFrame) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentFrame.addView(child, lp);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only taps on the frame itself close the popup. Taps handled by child views do not reach
        // this listener.
        if (id == R.id.root_content) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish() so it applies to the closing animation.
        overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.slide_out_bottom);
    }

}
