/*
 * Adapter for the machine status timeline: it ignores the view type and builds a
 * MachineStatusHolder from the same layout for every row.
 */
package com.veltevio.cloudmachine.dj;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dl.MachineStatusHolder;

public class MachineStatusAdapter extends BaseRecyclerAdapter {

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new MachineStatusHolder(inflateView(R.layout.holder_machine_status, parent));
    }
}
