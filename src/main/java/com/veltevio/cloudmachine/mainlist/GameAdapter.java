/*
 * Shows a fixed list of GameItem entries in a RecyclerView, one AllGameHolder per row. The
 * constructor copies the list, onCreateViewHolder inflates view_item_all_game for every view type,
 * and onBindViewHolder hands the item at the row's position to that holder's bind.
 */
package com.veltevio.cloudmachine.mainlist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.home.AllGameHolder;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;
import com.veltevio.cloudmachine.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter {
    private ArrayList<GameItem> items;

    public GameAdapter(List<GameItem> items) {
        // Copying means later changes to the caller's list do not change what the adapter shows.
        this.items = new ArrayList<>(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.view_item_all_game, parent, false);
        AllGameHolder holder = new AllGameHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because onCreateViewHolder only ever creates AllGameHolder.
        GameItem item = this.items.get(position);
        ((AllGameHolder) holder).bind(item);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
