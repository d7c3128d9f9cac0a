/*
 * Adjusts how an AppBarLayout reacts to flings from a nested scrolling view. onNestedPreScroll
 * records in scrolledDown whether the last pre-scroll moved down. onNestedFling then flips the
 * fling velocity's sign to match that direction. For upward flings over a RecyclerView, it marks
 * the fling consumed once the list is well past its top.
 */
package com.veltevio.basic_lib.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 修改fling行为
 */

public class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Written on each onNestedPreScroll and read by the next onNestedFling; it is true only when
     * that pre-scroll had a positive dy.
     */
    private boolean scrolledDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout parent,
                        AppBarLayout child,
                        View target,
                        float velocityX,
                        float velocityY,
                        boolean consumed) {
        // && binds tighter than ||, so the sign flips only when it disagrees with scrolledDown.
        // With velocityY 1200 after an upward pre-scroll it becomes -1200; after a downward one it
        // stays 1200. Zero is never changed.
        if (velocityY > 0 && !scrolledDown || velocityY < 0 && scrolledDown) {
            velocityY = velocityY * -1;
        }
        // This replaces any incoming consumed value. A first visible adapter position of 5 gives
        // true and 2 gives false, and the result goes to the base behavior.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final int firstPos = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            consumed = firstPos > 3; // 第一个子view的位置大于3时视为已消费
        }
        return super.onNestedFling(parent, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                       AppBarLayout child,
                                       View target,
                                       int dx,
                                       int dy,
                                       int[] consumed,
                                       int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Recorded after super, so the base pre-scroll handling is unchanged; a dy of 0 counts as
        // not scrolling down.
        scrolledDown = dy > 0;
    }
}
