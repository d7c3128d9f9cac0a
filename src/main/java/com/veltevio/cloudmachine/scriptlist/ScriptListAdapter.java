/*
 * Shows a list of ScriptMessages in a RecyclerView, with one ScriptViewHolder per row. Each holder
 * gets the shared click listener, which receives the script id. The adapter keeps its own list,
 * filled by setScripts.
 */
package com.veltevio.cloudmachine.scriptlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevio.cloudmachine.proto.ScriptMessages;
import com.veltevio.common.cloudmachine.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ScriptListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ScriptMessages.ScriptMessage> scripts;
    private OnScriptClickListener listener;

    public ScriptListAdapter(Context context) {
        this.context = context;
        scripts = new ArrayList<>();
    }

    /**
     * Copies the given items into the adapter's own list, replacing earlier ones. It sends no
     * change notification, so the caller must notify the adapter for the list to redraw. A null
     * argument throws.
     */
    public void setScripts(List<ScriptMessages.ScriptMessage> scripts) {
        this.scripts.clear();
        this.scripts.addAll(scripts);
    }

    public ScriptViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_script_list,
                parent, false);
        return new ScriptViewHolder(view);
    }

    public void bindScript(ScriptViewHolder holder, int position) {
        holder.bind(scripts.get(position));
        // The listener is handed over on each bind, so a listener set later reaches a row only
        // when that row is bound again.
        holder.setListener(listener);
    }

    public void setOnScriptClickListener(OnScriptClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindScript((ScriptViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return scripts.size();
    }

    public interface OnScriptClickListener {
        void onScriptClick(int id);
    }
}
