package com.veltevio.cloudmachine.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;

/**
 * A row of a BaseRecyclerAdapter showing one item.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected Context context;
    protected T data;
    /** The same item as data (the pretender rows, fk/*, read it under this name). */
    protected T mData;
    BaseRecyclerAdapter adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void bind(T data) {
        this.data = data;
        this.mData = data;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A tap on view id is a tap on the row (the adapter's OnItemClickListener).
     */
    public void bindRootView(int id) {
        View view = id == itemView.getId() ? itemView : itemView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * A tap on child view id goes to the adapter's ItemAnimator (child click listener).
     */
    public void addClickListener(int id) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.onItemChildClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
