package com.veltevio.cloudmachine.bi;

/**
 * One row of a BaseRecyclerAdapter list; its view type picks the holder.
 */
public abstract class ListItem {

    public abstract int getViewType();

    /**
     * True leaves the row without the DividerDecoration line.
     */
    public boolean isDividerHidden() {
        return false;
    }
}
