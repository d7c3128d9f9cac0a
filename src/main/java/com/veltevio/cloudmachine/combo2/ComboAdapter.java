/*
 * Creates a list row holder from its numeric view type: 1 is a combo card, 2 is the add-machine
 * row and 3 is the tips row, each built on its own layout.
 */
package com.veltevio.cloudmachine.combo2;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.comboholder.AddMachineHolder;
import com.veltevio.cloudmachine.comboholder.ComboHolder;
import com.veltevio.cloudmachine.comboholder.ComboTipsHolder;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

public class ComboAdapter extends BaseRecyclerAdapter<ListItem, BaseViewHolder> {
    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new ComboHolder(inflateView(R.layout.holder_my_combo, parent));
                break;
            case 2:
                holder = new AddMachineHolder(inflateView(R.layout.holder_my_combo_add_machine, parent));
                break;
            case 3:
                holder = new ComboTipsHolder(inflateView(R.layout.holder_my_combo_tips, parent));
                break;
            default:
                // Any view type other than 1, 2 or 3 fails at once rather than returning a null
                // holder.
                throw new IllegalArgumentException("不合法的viewType");
        }
        return holder;

    }
}
