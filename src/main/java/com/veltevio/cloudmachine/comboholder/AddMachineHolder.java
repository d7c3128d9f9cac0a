/*
 * Row that offers adding a new machine; it has no data fields and only registers its button for
 * clicks.
 */
package com.veltevio.cloudmachine.comboholder;

import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.model.ComboEmptyItem;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

public class AddMachineHolder extends BaseViewHolder<ComboEmptyItem> {
    public AddMachineHolder(View itemView) {
        super(itemView);
        // Clicks on the add button are handled through the base holder's click mechanism, not
        // here.
        addClickListener(R.id.tv_add_new_machine);
    }
}
