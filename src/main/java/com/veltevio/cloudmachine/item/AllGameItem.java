/*
 * Wraps one ComboProto.GameItem as a list entry for AllGameHolder, reporting view type 2 and a row
 * that is clickable and focusable but not dividable.
 */
package com.veltevio.cloudmachine.item;

import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.bi.ListItem;

import java.io.Serializable;

public class AllGameItem extends ListItem implements Serializable {

    private ComboProto.GameItem info;

    public AllGameItem() {

    }

    @Override
    public int getViewType() {
        return 2;
    }

    public ComboProto.GameItem getInfo() {
        return info;
    }

    public AllGameItem(ComboProto.GameItem g) {
        info = g;
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public AllGameItem setInfo(ComboProto.GameItem info) {
        this.info = info;
        return this;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isDividable() {
        return false;
    }
}
