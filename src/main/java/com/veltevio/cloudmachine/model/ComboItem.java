/*
 * Holds one plan's ComboDetail for its list row. setDetail returns the item, so creating it and
 * setting the detail can be chained, and detail stays null until it is set.
 */
package com.veltevio.cloudmachine.model;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.ComboProto;

/**
 * One of my plans (a combo card), view type 1 (comboholder.ComboHolder).
 */
public class ComboItem extends ListItem {

    private ComboProto.ComboDetail detail;

    public ComboProto.ComboDetail getDetail() {
        return detail;
    }

    public ComboItem setDetail(ComboProto.ComboDetail detail) {
        this.detail = detail;
        return this;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
