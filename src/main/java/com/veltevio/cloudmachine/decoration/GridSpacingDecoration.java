/*
 * Spaces items of a three-column grid so that each item of itemWidth sits inside one third of the
 * screen. The column comes from the adapter position modulo 3. The outer columns keep a 15 dip
 * inset on their outer edge, and the middle column is centred. Both widths are fixed when the
 * decoration is created.
 */
package com.veltevio.cloudmachine.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DensityUtils;

/**
 * Item间隔
 *
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int columnWidth = DensityUtils.getScreenWidth() / 3;
    private final int itemWidth = DensityUtils.dipToPx(AppContext.getContext(), 105);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition % 3 == 0) {
            //第一列
            outRect.left = DensityUtils.dipToPx(AppContext.getContext(), 15);
            // The inner side takes the rest of the column. With column 360, item 315 and inset 45
            // it gets 0, and the middle column gets (360-315)/2 = 22 on each side.
            outRect.right = columnWidth - outRect.left - itemWidth;
        } else if (itemPosition % 3 == 1) {
            //第二列
            outRect.left = outRect.right = (columnWidth - itemWidth) / 2;
        } else {
            //第三列
            outRect.right = DensityUtils.dipToPx(AppContext.getContext(), 15);
            outRect.left = columnWidth - outRect.right - itemWidth;
        }
    }
}
