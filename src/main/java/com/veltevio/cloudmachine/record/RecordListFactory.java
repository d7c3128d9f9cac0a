/*
 * Builds the two record lists shown on the record screen, each a PagingView backed by a
 * RechargeConsumerRecordPresenter and a RecordListAdapter. Both use a vertical
 * LinearLayoutManager, the common list background and 6-size dividers in that same background
 * color, so rows are split by gaps that match the background rather than by visible lines. The two
 * builders differ only in record type, title and empty-state text.
 */
package com.veltevio.cloudmachine.record;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.decoration.DividerDecoration;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.recordlist.RecordListAdapter;

/**
 * 充值记录、消费记录相关列表
 */
public class RecordListFactory {

    /**
     * Consume records come from a presenter of type 1; both loading on attach and the enabled flag
     * are switched off in the builder.
     */
    public static PagingView buildConsumeList(Activity context){
        return new PagingView.Builder(context,RechargeConsumerRecordPresenter.newConsumeRecord(context), RecordListAdapter.class)
                .setTitle("消费记录")
                .setEmptyText("您还没有任何消费记录")
                .setLoadOnAttach(false)
                .setEnabled(false)
                .setBackgroundColor(
                        context.getResources().getColor(R.color.common_list_background))
                .setLayoutManager(new LinearLayoutManager(context))
                .setItemDecoration(
                        new DividerDecoration.Builder(context)
                                .setDividerSize(6)
                                .setDividerColor(
                                        context.getResources()
                                                .getColor(R.color.common_list_background))
                                .build())
                .build();

    }

    /**
     * Income records come from the recharge presenter (type 2); the builder calls are the same as
     * for the consume list, only in a different order.
     */
    public static PagingView buildIncomeList(Activity context){
        return new PagingView.Builder(context,RechargeConsumerRecordPresenter.newRechargeRecord(context), RecordListAdapter.class)
                .setTitle("收入记录")
                .setEmptyText("您还没有任何收入记录")
                .setLoadOnAttach(false)
                .setEnabled(false)
                .setBackgroundColor(
                        context.getResources().getColor(R.color.common_list_background))
                .setItemDecoration(new DividerDecoration.Builder(context)
                        .setDividerSize(6)
                        .setDividerColor(context.getResources().getColor(R.color.common_list_background))
                        .build())
                .setLayoutManager(new LinearLayoutManager(context))
                .build();
    }

}
