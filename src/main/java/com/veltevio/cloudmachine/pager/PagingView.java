/*
 * Builds a LinearLayout page holding a RecyclerView whose adapter asks a presenter for data and
 * gets the answer back through this view. When the adapter requests a page, the LoadCallback
 * stores its DataCallback in pageLoader and calls presenter.loadNew for a page below 1, or
 * loadMore otherwise. The presenter later calls setNewData, appendData or reload, and each of
 * these answers the stored callback. Instances come only from Builder, and the adapter is set on
 * the RecyclerView only at the first load(). Window attach and detach are forwarded to the
 * presenter and an optional listener, and an optional data observer is registered while the view
 * is attached.
 */
package com.veltevio.cloudmachine.pager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bf.LoadCallback;
import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.loading.LoadingView;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.bi.ListItem;

import java.util.ArrayList;
import java.util.List;

public class PagingView<T extends ListItem> extends LinearLayout implements PagerContract.PageView {
    /**
     * The constructors are private so that only Builder creates instances; from Builder the chain
     * passes no attributes and default style 0.
     */
    private PagingView(Context context) {
		this(context, null);
	}

    private PagingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    private PagingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private PagerContract.PagePresenter presenter;
    private String title;
    private LifecycleListener lifecycleListener;
    /**
     * Callback from the adapter's latest load request. It stays null until the first request, so
     * setNewData, appendData and reload need that request to have happened first.
     */
    private DataCallback<T> pageLoader;
    private SwipeListener swipeListener;

    /**
     * Lets a caller supply a larger content view that contains the RecyclerView; the content view
     * is added to the page, and the RecyclerView is the one that gets the adapter.
     */
    public static interface ViewProvider {
        public RecyclerView getRecyclerView();
        public View getContentView();
    }
    public static class Builder {
        private Context context;
        private PagerContract.PagePresenter presenter;
        private String title;
        private Class<? extends BaseRecyclerAdapter>adapterClass;
        private ViewProvider viewProvider;
        private RecyclerView.LayoutManager layoutManager;
        private BaseRecyclerAdapter.ItemAnimator itemAnimator;
        private RecyclerView.ItemDecoration itemDecoration;
        private boolean enabled = true;
        private boolean pagingEnabled = true;
        private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
        private boolean loadOnAttach = true;
        private LifecycleListener lifecycleListener;
        /**
         * -1 means no color was given, and the RecyclerView's background is then left as it is.
         */
        private int backgroundColor = -1;
        private SimpleDataObserver dataObserver;
        private SwipeListener swipeListener;
        private boolean loadMoreEnabled = true;
        private List<View>          headerViews;

        private LoadingView loadingView;

        /**
         * A default ActivityBinder is bound to the context. setEmptyText only reaches it while
         * it is still the loading view, so call it before setLoadingView.
         */
        public Builder(Context context,PagerContract.PagePresenter presenter, Class<? extends BaseRecyclerAdapter> adapterClass){
            this.context = context;
            this.presenter = presenter;
            this.adapterClass = adapterClass;
            loadingView = new ActivityBinder();
            loadingView.bind(context);
        }

        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager){
            this.layoutManager = layoutManager;
            return this;
        }
        public Builder setItemAnimator(BaseRecyclerAdapter.ItemAnimator animator) {
            this.itemAnimator = animator;
            return this;
        }
        public Builder setEnabled(boolean enabled){
            this.enabled = enabled;
            return this;
        }
        public Builder setLoadMoreEnabled(boolean loadMoreEnabled) {
            this.loadMoreEnabled = loadMoreEnabled;
            return this;
        }
        public Builder setItemDecoration(RecyclerView.ItemDecoration itemDecoration){
            this.itemDecoration = itemDecoration;
            return this;
        }
        public Builder setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }
        public Builder setEmptyText(CharSequence text) {
            if(loadingView instanceof ActivityBinder)
                ((ActivityBinder)loadingView).setEmptyText(text);
            return this;
        }
        public Builder setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * When true, the constructor called from build() runs load() at once, so the adapter is
         * attached during construction; when false, load() is left to the pager or the caller.
         */
        public Builder setLoadOnAttach(boolean loadOnAttach) {
            this.loadOnAttach = loadOnAttach;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setDataObserver(SimpleDataObserver observer) {
            this.dataObserver = observer;
            return this;
        }

        /**
         * Headers are kept in call order and added to the adapter in that order, after its load
         * callback is set.
         */
        public Builder addHeaderView(View headerView){
            if(headerViews == null)
                headerViews = new ArrayList<>();
            headerViews.add(headerView);
            return this;
        }

        public PagingView build() {
            return new PagingView<>(this);
        }
    }
    /**
     * Wraps the builder's SimpleDataObserver; null when none was given.
     */
    private RecyclerView.AdapterDataObserver observer;
    private boolean observerRegistered = false;
    /**
     * Set by the first load(); release() acts only once this is true.
     */
    private boolean started = false;
	private PagingView(Builder builder) {
		this(builder.context);
        if(builder.viewProvider == null) {
            recyclerView = new RecyclerView(builder.context);
            // -1, -1 are MATCH_PARENT for width and height.
            addView(recyclerView, -1, -1);
        } else {
            recyclerView = builder.viewProvider.getRecyclerView();
            addView(builder.viewProvider.getContentView(), -1, -1);
        }
        if(builder.backgroundColor != -1)
            recyclerView.setBackgroundColor(builder.backgroundColor);
        if(builder.itemDecoration != null)
            recyclerView.addItemDecoration(builder.itemDecoration);
        if(builder.layoutManager != null)
            recyclerView.setLayoutManager(builder.layoutManager);
        this.presenter = builder.presenter;
        // The view is bound to the presenter before the adapter is built and before any load(), so
        // pageView is already in place when the first request reaches the presenter.
        presenter.bindView(this);
        lifecycleListener = builder.lifecycleListener;
        this.title = builder.title == null ? "" : builder.title;
        setupAdapter(builder);
        this.swipeListener = builder.swipeListener;
        if(builder.loadOnAttach)
            load();

	}

    @Override
    public void load() {
        // started makes every later call do nothing, so the pager may call this repeatedly, as
        // setPrimaryItem does for page 0.
        if(!started) {
            started = true;
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupAdapter(final Builder builder) {
        try{
            // newInstance needs an accessible no-argument constructor; any failure is printed and
            // rethrown as IllegalArgumentException, so a bad adapter class makes build() fail.
            adapter = builder.adapterClass.newInstance();
        } catch(Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Adapter中newInstance()出问题");
        }
        adapter.setEnabled(builder.enabled);
        adapter.setPagingEnabled(builder.pagingEnabled);
        adapter.setLoadingView(builder.loadingView);
        adapter.setLoadMoreEnabled(builder.loadMoreEnabled);
        if(builder.itemClickListener != null)
            adapter.setOnItemClickListener(builder.itemClickListener);
        if(builder.itemAnimator != null)
            adapter.setItemAnimator(builder.itemAnimator);
        // Created only when a dataObserver is given and registered here, and again on each
        // re-attach. onDetachedFromWindow is the only place it is removed.
        if(builder.dataObserver != null) {
            observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(builder.dataObserver != null)
                        builder.dataObserver.onChanged(adapter);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    if(builder.dataObserver != null)
                        builder.dataObserver.onItemRangeInserted(adapter, positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    if(builder.dataObserver != null)
                        builder.dataObserver.onItemRangeChanged(adapter, positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    if(builder.dataObserver != null)
                        builder.dataObserver.onItemRangeRemoved(adapter, positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // Only the from and to positions are passed on, matching SimpleDataObserver's
                    // signature.
                    if(builder.dataObserver != null)
                        builder.dataObserver.onItemRangeMoved(adapter, fromPosition, toPosition);
                }
            };
            adapter.registerAdapterDataObserver(observer);
            // Marked as registered so onAttachedToWindow does not register it a second time.
            observerRegistered = true;
        }
        adapter.setLoadCallback(new LoadCallback<T>(){
            @Override
            public void onLoad(int page, int offset, DataCallback<T> callback) {
                pageLoader = callback;
                // A page below 1 asks for fresh data. For example, page 0 with offset 20 calls
                // loadNew(20), while page 2 calls loadMore(20, 2). pageLoader is replaced on every
                // request, so results always answer the latest one.
                if(page < 1) {
                    Logger.debug("CommonPagerView", "请求新数据");
                    presenter.loadNew(offset);
                }
                else {
                    Logger.debug("CommonPagerView", "请求更多数据");
                    presenter.loadMore(offset,page);
                }
            }
        });
        if (builder.headerViews != null) {
            for(View v : builder.headerViews) {
                adapter.addHeaderView(v);
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setNewData(List items) {
        // New data and appended data both end in onLoaded; which case applies rests with the
        // request that set pageLoader.
        pageLoader.onLoaded(items);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.onAttach();
        if(lifecycleListener != null)
            lifecycleListener.onAttached();
        // Registers again the observer removed by onDetachedFromWindow, so a page that is detached
        // and attached again keeps reporting changes.
        if(observer != null && !observerRegistered) {
            adapter.registerAdapterDataObserver(observer);
            observerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.onDetach();
        if(lifecycleListener != null)
            lifecycleListener.onDetached();
        if(observer != null && observerRegistered) {
            // The observer is removed so the adapter stops calling it while the page is off the
            // window.
            adapter.unregisterAdapterDataObserver(observer);
            observerRegistered = false;
        }
    }

    /**
     * Loads the list again from its first page.
     */
    public void refresh() {
        adapter.refresh();
    }

    @Override
    public void reload() {
        // An empty result reaches the stored callback as onEmpty.
        pageLoader.onEmpty();
    }

    @Override
    public void appendData(List items) {
        pageLoader.onLoaded(items);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Y of the last down event, or of the last move that crossed the swipe threshold.
     */
    private float lastTouchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(swipeListener != null)
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getY();
                case MotionEvent.ACTION_MOVE:
                    float currentTouchY = ev.getY();
                    // The threshold is 50 pixels in MotionEvent coordinates, not dp.
                    if(Math.abs(currentTouchY - lastTouchY) > 50) {
                        // 2 when the finger moves down, 1 when it moves up
                        if(currentTouchY - lastTouchY > 0) {
                            swipeListener.onSwipe(adapter, 2);
                        } else {
                            swipeListener.onSwipe(adapter, 1);
                        }
                        lastTouchY = currentTouchY;
                    }
            }
        // The event is always passed on, so listening for swipes never consumes touches.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Every method is empty, so subclasses override only the changes they care about; each one
     * receives the adapter along with the positions.
     */
    public static abstract class SimpleDataObserver {
        public void onChanged(BaseRecyclerAdapter adapter) {

        }
        public void onItemRangeInserted(BaseRecyclerAdapter adapter,int positionStart, int itemCount) {

        }
        public void onItemRangeChanged(BaseRecyclerAdapter adapter, int positionStart, int itemCount,
                                       Object payload) {

        }
        public void onItemRangeRemoved(BaseRecyclerAdapter adapter, int positionStart, int itemCount) {

        }
        public void onItemRangeMoved(BaseRecyclerAdapter adapter,int fromPosition, int toPosition) {

        }
    }
    public BaseRecyclerAdapter getAdapter(){
        return adapter;
    }
    public static interface LifecycleListener {
        public void onAttached();
        public void onDetached();
    }

    public static interface SwipeListener{
        public void onSwipe(BaseRecyclerAdapter adapter,int direction);
    }

    @Override
    public void release() {
        // Only an adapter that load() has set on the RecyclerView is released; a page that was
        // never loaded leaves its adapter as is.
        if(started) {
            adapter.release();
        }
    }
}
