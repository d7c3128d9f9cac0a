/*
 * Wraps exactly one order, either a consumption order or a recharge order. The constructor used
 * fixes the view type (1 for consumption, 2 for recharge), which RecordListAdapter uses to choose
 * the row holder. The getter for the other order kind returns null.
 */
package com.veltevio.cloudmachine.recorditem;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.OrderData.ConsumeOrder;
import com.veltevio.cloudmachine.proto.OrderData.RechargeOrder;

public class RecordItem extends ListItem {
    private ConsumeOrder consumeRecord;
    private RechargeOrder rechargeRecord;
    /**
     * Returned by getViewType and never changed after construction.
     */
    private int type;

    public RecordItem(ConsumeOrder consumeRecord) {
        this.consumeRecord = consumeRecord;
        type = 1;
    }

    public RecordItem(RechargeOrder rechargeRecord) {
        this.rechargeRecord = rechargeRecord;
        type = 2;
    }

    public RechargeOrder getRechargeRecord() {
        return rechargeRecord;
    }

    public ConsumeOrder getConsumeRecord() {
        return consumeRecord;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean isExpandable() {
        return false;
    }

    @Override
    public int getViewType() {
        return type;
    }

    public boolean isShowDivider() {
        return true;
    }
}
