/*
 * List item that wraps one combo detail for ComboSelectHolder; the detail stays null until
 * setDetail is called, and view type 2 routes the item to that holder.
 */
package com.veltevio.cloudmachine.di;

import com.veltevio.cloudmachine.proto.ComboProto;

public class ComboItem extends BaseItem {

    private ComboProto.ComboDetail detail;

    public ComboItem(int count) {
        super(count);
    }

    public ComboProto.ComboDetail getDetail() {
        return detail;
    }

    public ComboItem setDetail(ComboProto.ComboDetail detail) {
        this.detail = detail;
        return this;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
