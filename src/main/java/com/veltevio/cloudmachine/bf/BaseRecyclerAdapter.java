/*
 * A paged list adapter: headers, then either the data rows or a single state row, then footers,
 * all in one position space. loadPage asks the LoadCallback for a page, tags the request with an
 * id, and applies the answer on the main thread only if that id is still current, replacing rows
 * for page 0 and appending otherwise. The first page is asked by a post from
 * onAttachedToRecyclerView or by refresh; later pages by binding the last row while more may
 * remain. setState pushes the state to the LoadingView and redraws, and hasStateRow decides from
 * that state whether the state row replaces the rows. release invalidates every answer still
 * pending.
 */
package com.veltevio.cloudmachine.bf;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.loading.LoadingView;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: header views, the rows (one holder per view type), footer views, and a state view
 * (loading, no data, failed) while there are no rows. Pages are asked from the LoadCallback, the
 * first just after the list is attached (unless a refresh asked it already), the next when its last
 * row is shown.
 */
public abstract class BaseRecyclerAdapter<T extends ListItem, VH extends BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A page answer with fewer than this many rows marks the end of the list (noMore).
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Non-row types sit at the bottom of the int range: header i gets TYPE_HEADER + i and footer i
     * gets TYPE_FOOTER + i, for example two headers give MIN_VALUE + 1 and MIN_VALUE + 2 and the
     * first footer gives -1073741824. Row view types from ListItem must stay out of these ranges
     * or onCreateViewHolder takes them for headers or footers.
     */
    private static final int TYPE_STATE = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /**
     * Told of taps on a row's child views (BaseViewHolder.addClickListener).
     */
    public interface ItemAnimator {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    private final List<T> data = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadCallback<T> loadCallback;
    private LoadingView loadingView;
    private OnItemClickListener onItemClickListener;
    private ItemAnimator itemAnimator;
    private boolean enabled = true;
    private boolean pagingEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean started;
    /**
     * True from a request until its answer; onBindViewHolder also sets it before posting a load so
     * repeated binds of the last row post only one.
     */
    private boolean loading;
    private boolean noMore;
    /**
     * The next page to ask for; stays 0 until a page has loaded, which keeps load-more from
     * starting before the first page arrives.
     */
    private int page;
    /**
     * Id of the newest request; loadPage and release both increment it, and answers carrying an
     * older id are dropped.
     */
    private int request;

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void setLoadCallback(LoadCallback<T> loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
        // Retries the page that was asked last; after the first page fails page is still 0, so
        // retry reloads from the start.
        loadingView.setRetryAction(new Runnable() {
            @Override
            public void run() {
                loadPage(page);
            }
        });
    }

    /**
     * False: the user cannot pull the list to refresh it (the screens' own refresh() still reloads).
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * False asks for pages by the number of rows already there instead of the page number.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setItemAnimator(ItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * Told to the observers as one row inserted (not a data change).
     */
    public void addFooterView(View view) {
        footerViews.add(view);
        // The footer is already in the list, so getItemCount() - 1 is its position.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        noMore = false;
        loadPage(0);
    }

    /**
     * Drops the answers still to come.
     */
    public void release() {
        // Incrementing request makes every outstanding answer fail its id check; clearing the
        // handler also drops posted answers and posted page loads.
        request++;
        loading = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void loadPage(final int requestedPage) {
        if (loadCallback == null) {
            return;
        }
        final int id = ++request;
        loading = true;
        // The loading view is shown only with no rows; loading a further page keeps the existing
        // rows on screen.
        if (data.isEmpty()) {
            setState(LoadingView.STATE_LOADING);
        }
        // With paging off, the first argument is an offset: 0 for the first page, otherwise the
        // rows already held; with 40 rows loaded the next call asks for 40, where paging would ask
        // for page 2.
        loadCallback.onLoad(pagingEnabled ? requestedPage : (requestedPage == 0 ? 0 : data.size()), PAGE_SIZE, new DataCallback<T>() {
            @Override
            public void onLoaded(final List<T> items) {
                // Answers may arrive on any thread; data and notifications are only touched on the
                // main thread.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (id != request) {
                            return;
                        }
                        loading = false;
                        // Page 0 replaces the rows, so a refresh does not append to stale ones.
                        if (requestedPage == 0) {
                            data.clear();
                        }
                        if (items != null) {
                            data.addAll(items);
                        }
                        // Example: page 1 returning 20 rows sets page to 2 and leaves more to
                        // load; returning 7 rows, or null, sets noMore.
                        page = requestedPage + 1;
                        noMore = items == null || items.size() < PAGE_SIZE;
                        setState(data.isEmpty() ? LoadingView.STATE_EMPTY : LoadingView.STATE_CONTENT);
                    }
                });
            }

            @Override
            public void onEmpty() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (id != request) {
                            return;
                        }
                        loading = false;
                        // Ends paging without advancing page; on page 0 the rows are cleared and
                        // the no-data view shows.
                        noMore = true;
                        if (requestedPage == 0) {
                            data.clear();
                        }
                        setState(data.isEmpty() ? LoadingView.STATE_EMPTY : LoadingView.STATE_CONTENT);
                    }
                });
            }

            @Override
            public void onFailure() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (id != request) {
                            return;
                        }
                        loading = false;
                        noMore = true; // asked again by a refresh or the retry, not by the rows' rebinding
                        // Rows already loaded stay visible; the failed view appears only when
                        // there are none.
                        setState(data.isEmpty() ? LoadingView.STATE_FAILED : LoadingView.STATE_CONTENT);
                    }
                });
            }
        });
    }

    private void onMain(Runnable runnable) {
        // Already on the main thread, the answer is applied at once instead of after queued work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void setState(int state) {
        if (loadingView != null) {
            loadingView.setState(state);
        }
        // The whole list is redrawn because the state row may appear or vanish and shift every
        // footer position.
        notifyDataSetChanged();
    }

    private boolean hasStateRow() {
        // The state row stands in for the rows only with a loading view, no rows, and a state
        // other than content.
        return loadingView != null && data.isEmpty() && loadingView.getState() != LoadingView.STATE_CONTENT;
    }

    private int rowCount() {
        return hasStateRow() ? 1 : data.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + rowCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        position -= headerViews.size();
        if (position >= rowCount()) {
            // Position is now counted from the first row, so subtracting the row count gives the
            // footer's index.
            return TYPE_FOOTER + position - rowCount();
        }
        if (hasStateRow()) {
            return TYPE_STATE;
        }
        return data.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_STATE) {
            // The state view is built on first need.
            if (loadingView.getView() == null) {
                loadingView.createLoadingView(parent.getContext());
            }
            view = loadingView.getView();
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            view = headerViews.get(viewType - TYPE_HEADER);
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            view = footerViews.get(viewType - TYPE_FOOTER);
        }
        if (view != null) {
            // Header and footer views are single instances, so one still attached to an earlier
            // holder's parent is detached first; a view can have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        VH holder = onCreateHolder(parent, viewType);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - headerViews.size();
        // Headers, footers and the state row have nothing to bind.
        if (hasStateRow() || index < 0 || index >= data.size()) {
            return;
        }
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(data.get(index));
        }
        // Binding the last row asks for the next page; the load is posted so it does not change
        // the data during the bind.
        if (index == data.size() - 1 && loadMoreEnabled && !noMore && !loading && page > 0) {
            loading = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadPage(page);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int index = position - headerViews.size();
                    // Headers, footers and the state row span the full grid width; rows take one
                    // span each.
                    return hasStateRow() || index < 0 || index >= data.size() ? grid.getSpanCount() : 1;
                }
            });
        }
        if (!started) {
            started = true;
            // Asked once the screen that attached the list has set itself up.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when a refresh has already loaded the first page or is still loading
                    // it.
                    if (page == 0 && !loading) {
                        loadPage(0);
                    }
                }
            });
        }
    }

    /**
     * A row (or its root view) was tapped; adapterPosition counts the headers.
     */
    public void onItemClick(View view, int adapterPosition) {
        // Listeners get the index into the data, not the adapter position, and taps on headers or
        // footers are ignored.
        int index = adapterPosition - headerViews.size();
        if (onItemClickListener != null && index >= 0 && index < data.size()) {
            onItemClickListener.onItemClick(this, view, index);
        }
    }

    public void onItemChildClick(View view, int adapterPosition) {
        int index = adapterPosition - headerViews.size();
        if (itemAnimator != null && index >= 0 && index < data.size()) {
            itemAnimator.onItemChildClick(this, view, index);
        }
    }
}
