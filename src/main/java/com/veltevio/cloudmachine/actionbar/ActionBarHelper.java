/*
 * Answers action-bar layout questions from one Context's screen configuration, display metrics and
 * appcompat resources: a size class, whether an overflow button is needed, the bar height and the
 * tab width. Each query reads fresh values, so results follow configuration changes without
 * rebuilding the helper.
 */
package com.veltevio.cloudmachine.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.appcompat.R;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public class ActionBarHelper {
    private Context mContext;

    public static ActionBarHelper obtain(Context context) {
        return new ActionBarHelper(context);
    }

    private ActionBarHelper(Context context) {
        mContext = context;
    }

    /**
     * 
     * @return  根据屏幕的 dp 宽高得出的尺寸等级, 取值 2 到 5
     */
    public int getScreenSizeType() {
        Configuration config = mContext.getResources().getConfiguration();
        int minWidth = config.screenWidthDp;
        int minHeight = config.screenHeightDp;
        int smallestWidth = config.smallestScreenWidthDp;
        int type;
        // Any device whose smallest width exceeds 600dp is class 5. Otherwise the current width
        // decides: a 411dp-wide phone in portrait gets 3 (below 500, at least 360), the same phone
        // in landscape at 731dp gets 5, and a 320dp screen gets 2.
        if (smallestWidth <= 600) {
            if (minWidth > 600) {
                type = 5;
            } else if (minWidth > 960 && minHeight > 720 || minWidth > 720 && minHeight > 960) {
                type = 5;
            } else if (minWidth >= 500 || minWidth > 640 && minHeight > 480 || minWidth > 480 && minHeight > 640) {
                type = 4;
            } else if (minWidth >= 360) {
                type = 3;
            } else {
                type = 2;
            }
        } else {
            type = 5;
        }
        return type;
    }

    public boolean shouldShowOverflowMenu() {
        // From API 19 the overflow button is always wanted; before that, only on devices without a
        // hardware menu key.
        if (Build.VERSION.SDK_INT >= 19)
          return true;
        ViewConfiguration config = ViewConfiguration.get(mContext);
        return !config.hasPermanentMenuKey();
    }

    public int getHalfScreenWidth() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Integer division, so a width of 1081 px gives 540.
        return screenWidth / 2;
    }

    public boolean isActionBarEmbedTabs() {
        return mContext.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight() {
        TypedArray attrs = mContext.obtainStyledAttributes(null, 
                R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        int height = attrs.getLayoutDimension(R.styleable.ActionBar_height, 0);
        Resources res = mContext.getResources();
        if (!isActionBarEmbedTabs()) {
            // When tabs are not embedded, the height is capped at the stacked max height
            // dimension.
            height = Math.min(height, 
                    res.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // Recycled only after the last read, because a recycled TypedArray must not be used again.
        attrs.recycle();
        return height;
    }

    public boolean isLegacyTarget() {
        // True for apps targeting an SDK below 14 (Ice Cream Sandwich).
        return mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int getTabMaxWidth() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
    }
}
