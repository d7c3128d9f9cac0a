/*
 * Wraps one MyGameRecord.MyGameOrder as a list entry of view type 1 for MyMachineHolder, whose
 * bind replaces the order through setInfo each time the row is bound.
 */
package com.veltevio.cloudmachine.item;

import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.bi.ListItem;

public class MyMachineItem extends ListItem {

    private MyGameRecord.MyGameOrder info;

    public MyGameRecord.MyGameOrder getInfo() {
        return info;
    }

    public MyMachineItem(MyGameRecord.MyGameOrder info) {
        setInfo(info);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public MyMachineItem() {
    }

    /**
     * Returns this so callers can chain it; the constructor routes through here too.
     */
    public MyMachineItem setInfo(MyGameRecord.MyGameOrder info) {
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
