/*
 * Creates list row holders by view type. Type 1 inflates the consumption layout with
 * ConsumerRecordHolder, and type 2 inflates the recharge layout with RechargeRecordHolder. These
 * match the types RecordItem assigns in its two constructors.
 */
package com.veltevio.cloudmachine.recordlist;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.recordholder.ConsumerRecordHolder;
import com.veltevio.cloudmachine.recordholder.RechargeRecordHolder;
import com.veltevio.cloudmachine.recorditem.RecordItem;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

public class RecordListAdapter extends BaseRecyclerAdapter<ListItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<RecordItem> holder;
        switch (viewType) {
            // consume record
            case 1:
                holder = new ConsumerRecordHolder(inflateView(R.layout.view_consumer_record, parent));
                break;
            // recharge record
            case 2:
                holder = new RechargeRecordHolder(inflateView(R.layout.view_recharge_record, parent));
                break;
            default:
                // Any type other than 1 or 2 fails fast here, since there is no layout for it.
                throw new IllegalStateException("invalid view type");
        }
        return holder;
    }

}
