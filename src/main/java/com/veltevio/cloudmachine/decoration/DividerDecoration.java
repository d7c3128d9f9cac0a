/*
 * Draws dividers between RecyclerView items whose ListItem allows one. getItemOffsets reserves
 * dividerSize pixels after each such item: to the right in a horizontal list, below it otherwise.
 * onDrawOver then paints a dividerColor bar into that space. Both use isDividerShown, so the
 * reserved space and the painted bar stay in step. Instances come only from the Builder, which
 * sets a 5 dp default size.
 */
package com.veltevio.cloudmachine.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bi.ListItem;

/**
 * 列表分割线
 */

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerColor = Color.parseColor("#f8f8f8");

    private int dividerSize = 0;

    private DividerDecoration() {
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The orientation decides which edge gets the divider, so a LinearLayoutManager or a
        // subclass is required; any other layout manager throws.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("layoutManager must be LinearLayoutManager");
        }

        // A horizontal list needs upright bars between its columns, hence drawVertical; a vertical
        // list gets flat bars.
        if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            drawVertical(c, parent, state);
        } else {
            drawHorizontal(c, parent, state);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("layoutManager must be LinearLayoutManager");
        }
        // Items without a divider get no offset, so no empty gap appears where nothing is drawn.
        if (isDividerShown(parent, view)) {
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.set(0, 0, dividerSize, 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!isDividerShown(parent, child)) continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just past the right margin and spans the child's height including
            // margins, which fills exactly the right offset reserved in getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int top = child.getTop() - params.topMargin;
            final int right = left + dividerSize;
            final int bottom = child.getBottom() + params.bottomMargin;

            Paint paint = new Paint();
            paint.setColor(dividerColor);
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!isDividerShown(parent, child)) continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar hangs below the bottom margin, dividerSize tall, and spans the child's width
            // including side margins.
            final int left = child.getLeft() - params.leftMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int right = child.getRight() + params.rightMargin;
            final int bottom = top + dividerSize;
            Paint paint = new Paint();
            paint.setColor(dividerColor);
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Subtracts the header count from the adapter position to get a data index. A divider shows
     * only when that index lies inside getData() and its ListItem does not hide the divider. For
     * example, with one header, position 0 gives -1 and no divider, while position 3 gives index
     * 2. The adapter must be a BaseRecyclerAdapter holding ListItems, or the casts throw.
     */
    private boolean isDividerShown(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view) - ((BaseRecyclerAdapter) parent.getAdapter()).getHeaderCount();
        return position >= 0 &&
                ((BaseRecyclerAdapter) parent.getAdapter()).getData().size() > position &&
                !((ListItem) ((BaseRecyclerAdapter) parent.getAdapter()).getData().get(position)).isDividerHidden();
    }

    /**
     * Setters change the single instance made in the constructor, and build returns that same
     * object, so setter calls made after build still change it.
     */
    public static class Builder {
        private Context context;
        public DividerDecoration decoration;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            decoration = new DividerDecoration();
            decoration.dividerSize = dpToPx(this.context, 5);
        }

        public DividerDecoration.Builder setDividerSize(int size) {
            decoration.dividerSize = dpToPx(context, size);
            return this;
        }

        public DividerDecoration.Builder setDividerColor(int color) {
            decoration.dividerColor = color;
            return this;
        }


        public DividerDecoration build() {
            return decoration;
        }

        /**
         * Scales dp by the display density and truncates to whole pixels: 5 dp at density 1.5
         * gives 7.5, stored as 7. Returns -1 without a context.
         */
        private int dpToPx(Context context, float dp) {
            if (context == null) return -1;
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, context.getResources().getDisplayMetrics());
        }
    }
}
