package com.veltevio.cloudmachine.model;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * The free slot under my plans: "add a new machine" (view type 2, comboholder.AddMachineHolder).
 */
public class ComboEmptyItem extends ListItem {

    @Override
    public int getViewType() {
        return 2;
    }
}
