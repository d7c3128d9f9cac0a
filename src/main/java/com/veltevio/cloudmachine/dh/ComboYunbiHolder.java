/*
 * Shows the cloud-coin row of the combo list, with a fixed title, the current cloud-coin balance
 * and the item's selection state.
 */
package com.veltevio.cloudmachine.dh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.cache.CloudBalance;
import com.veltevio.cloudmachine.di.ComboYunbiItem;

public class ComboYunbiHolder extends BaseViewHolder<ComboYunbiItem> {

    private ImageView selectIcon;
    private TextView titleView;
    private TextView balanceView;

    public ComboYunbiHolder(View view) {
        super(view);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        balanceView = (TextView) view.findViewById(R.id.tv_yunbi_balance);
        bindRootView(R.id.root);
    }

    @Override
    public void bind(ComboYunbiItem item) {
        super.bind(item);
        titleView.setText("云币挂机");
        // The balance comes from the shared CloudBalance instance at bind time, not from the item,
        // so it reflects whatever that cache holds when the row is bound.
        balanceView.setText(String.format("云币余额：%s", CloudBalance.getInstance().getDisplayText()));
        selectIcon.setSelected(item.isSelected());
    }
}
