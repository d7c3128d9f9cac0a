/*
 * Connects a page view's data requests to fetch logic written in subclasses. loadNew and loadMore
 * pass each request to the abstract fetchFirst or fetchMore, along with a callback that sends the
 * result back to the bound view. Loaded items go to setNewData or appendData, and an empty result
 * goes to reload. bindView must run before either load call, because the callbacks read pageView.
 */
package com.veltevio.cloudmachine.pager;

import com.veltevio.cloudmachine.bi.ListItem;

import java.util.List;

public abstract class BasePresenter <T extends ListItem> implements PagerContract.PagePresenter {
    /**
     * Set only by bindView, and null until then.
     */
    protected PagerContract.PageView pageView;
    public static interface FetchCallback<T>{
        void onLoaded(List<T> items);
        void onEmpty();
    }
    public BasePresenter(){
    }

    @Override
    public void bindView(PagerContract.PageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void loadNew(int offset) {
        fetchFirst(offset,new BasePresenter.FetchCallback<T>() {
            @Override
            public void onLoaded(List<T> items) {
                pageView.setNewData(items);
            }

            @Override
            public void onEmpty() {
                pageView.reload();
            }
        });
    }

    @Override
    public void loadMore(int offset, int page) {
        fetchMore(offset,page,new BasePresenter.FetchCallback<T>() {
            @Override
            public void onLoaded(List<T> items) {
                pageView.appendData(items);
            }

            @Override
            public void onEmpty() {
                pageView.reload();
            }
        });
    }

    /**
     * Implementations answer through the given callback, calling onLoaded with the items or
     * onEmpty when there are none.
     */
    protected abstract void fetchMore(int offset,int page,FetchCallback callback);
    protected abstract void fetchFirst(int offset,FetchCallback callback);
    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }
}
