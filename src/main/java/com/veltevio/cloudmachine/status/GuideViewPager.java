package com.veltevio.cloudmachine.status;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the hanging-up guide (EnterCloudMachineGuide); its pages are turned by a timer.
 */
public class GuideViewPager extends ViewPager {
    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
