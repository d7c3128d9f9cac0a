package com.veltevio.cloudmachine.model;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * The tip for plan buyers at the end of my plans (view type 3, comboholder.ComboTipsHolder).
 */
public class ComboBuyItem extends ListItem {

    @Override
    public int getViewType() {
        return 3;
    }
}
