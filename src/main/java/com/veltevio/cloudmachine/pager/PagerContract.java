/*
 * Declares the two sides of a paged list. The presenter fetches the first page or further pages by
 * offset and page number, and is told of attach and detach. The view starts loading, receives new,
 * appended or empty results, and supplies its title and View to a pager.
 */
package com.veltevio.cloudmachine.pager;

import android.view.View;

import com.veltevio.cloudmachine.bi.ListItem;

import java.util.List;

public interface PagerContract {
    interface PagePresenter {
        void loadNew(int offset);
        void loadMore(int offset,int page);
        void bindView(PageView view);
        void onAttach();
        void onDetach();
    }

    interface PageView <T extends ListItem>{
        void load();
        void setNewData(List<T>items);
        void reload();
        void refresh();
        void appendData(List<T>items);
        void release();
        String getTitle();
        View getView();
    }
}
