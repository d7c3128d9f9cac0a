package com.veltevio.cloudmachine.di;

/**
 * The "pay with cloud coins" row (id 0), view type 1 (ComboYunbiHolder).
 */
public class ComboYunbiItem extends BaseItem {

    public ComboYunbiItem() {
        super(0);
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
