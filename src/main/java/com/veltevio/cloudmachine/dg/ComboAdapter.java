/*
 * Creates the row holders for the combo selection list, choosing a layout and holder class from
 * the view type each item reports; ComboItem reports 2 and so gets a ComboSelectHolder.
 */
package com.veltevio.cloudmachine.dg;

import android.view.View;
import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dh.ComboSelectHolder;
import com.veltevio.cloudmachine.dh.ComboYunbiHolder;

public class ComboAdapter extends BaseRecyclerAdapter {

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View yunbiView = inflateView(R.layout.holder_combo_select_yunbi, parent);
                return new ComboYunbiHolder(yunbiView);
            case 2:
                View view = inflateView(R.layout.holder_combo_select, parent);
                return new ComboSelectHolder(view);
        }

        // Any view type other than 1 or 2 ends here, so a new kind of item needs its own case.
        throw new IllegalArgumentException("viewType invalid");
    }
}
