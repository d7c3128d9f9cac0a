/*
 * RecyclerView decoration that puts a fixed 5 dp gap above every item. The dp value is converted
 * to pixels once, in the constructor.
 */
package com.veltevio.cloudmachine.status;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltevio.cloudmachine.util.DensityUtils;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;

    public SpacingDecoration(Context context) {
        this.context = context;
        spacing = DensityUtils.dipToPx(this.context, 5.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top inset is set, so the first item is also pushed down from the list's top
        // edge.
        outRect.set(0, spacing, 0, 0);
    }
}
