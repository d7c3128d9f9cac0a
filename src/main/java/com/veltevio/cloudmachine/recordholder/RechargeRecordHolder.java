/*
 * Fills a recharge row by view id through the base holder's setText. The payment time arrives in
 * seconds and is multiplied by 1000L before formatting; price, pay type and description are shown
 * unchanged.
 */
package com.veltevio.cloudmachine.recordholder;

import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.OrderData.RechargeOrder;
import com.veltevio.cloudmachine.recorditem.RecordItem;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.util.DateUtils2;

public class RechargeRecordHolder extends BaseViewHolder<RecordItem> {
    public RechargeRecordHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RecordItem item) {
        super.bind(item);
        RechargeOrder record = item.getRechargeRecord();
        setText(R.id.tv_pay_time, DateUtils2.formatDateTime(record.getPayTime() * 1000L));
        setText(R.id.tv_price, record.getPrice());
        setText(R.id.tv_pay_type, record.getPayType());
        setText(R.id.tv_desc, record.getDesc());
    }
}
