/*
 * Turns each list item's view type into a view holder: inflateView builds the row layout inside
 * parent, and the matching holder class wraps it.
 */
package com.veltevio.cloudmachine.cz;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.holder.AllGameHolder;
import com.veltevio.cloudmachine.holder.GameHolder;
import com.veltevio.cloudmachine.holder.MyMachineHolder;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

/**
 * The adapter of the game and machine lists: view type 1 a machine order (MyMachineItem), 2 a game
 * (AllGameItem), 3 a channel (item.GameItem).
 */
public class MyMachineItemHolder extends BaseRecyclerAdapter<ListItem, BaseViewHolder> {

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 share one row layout and differ only in holder class. Any other type
        // throws IllegalArgumentException, so a new ListItem view type needs its own case here.
        switch (viewType) {
            case 1:
                return new MyMachineHolder(inflateView(R.layout.holder_my_machine, parent));
            case 2:
                return new AllGameHolder(inflateView(R.layout.view_item_all_game, parent));
            case 3:
                return new GameHolder(inflateView(R.layout.view_item_all_game, parent));
            default:
                throw new IllegalArgumentException("viewType invalid");
        }
    }
}
