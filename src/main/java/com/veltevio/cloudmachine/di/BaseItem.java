package com.veltevio.cloudmachine.di;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * A row of the pay-type list: its id (0 the cloud-coin row, else the combo's id) and whether it is
 * the one picked.
 */
public abstract class BaseItem extends ListItem {

    private final int id;

    private boolean selected;

    public BaseItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
