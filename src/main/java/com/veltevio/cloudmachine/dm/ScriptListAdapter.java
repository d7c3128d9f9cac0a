/*
 * Supplies the rows of the script list: every view type gets a ScriptListViewHolder inflated from
 * the holder_script_list_item layout, and viewType is never consulted.
 */
package com.veltevio.cloudmachine.dm;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.do_.ScriptListViewHolder;

public class ScriptListAdapter extends BaseRecyclerAdapter {
    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new ScriptListViewHolder(inflateView(R.layout.holder_script_list_item, parent));
    }
}
