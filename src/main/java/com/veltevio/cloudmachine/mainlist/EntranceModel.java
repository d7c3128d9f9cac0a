package com.veltevio.cloudmachine.mainlist;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * The home list's entrance row (my machines, all games, my plans, recharge), view type 102.
 */
public class EntranceModel extends ListItem {

    @Override
    public int getViewType() {
        return 102;
    }
}
