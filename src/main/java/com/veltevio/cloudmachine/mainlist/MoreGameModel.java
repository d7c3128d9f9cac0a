package com.veltevio.cloudmachine.mainlist;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * The home list's games title with its "more" button, view type 103.
 */
public class MoreGameModel extends ListItem {
    private String title;

    @Override
    public int getViewType() {
        return 103;
    }

    public String getTitle() {
        return title;
    }

    public MoreGameModel setTitle(String title) {
        this.title = title;
        return this;
    }
}
