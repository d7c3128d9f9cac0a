package com.veltevio.cloudmachine.mainpresenter;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;

/**
 * MainPresenter implements MainView and forwards MainModel calls to the model bound in showGames.
 */
public interface MainContract {
    interface MainView {
        void showGames(MainModel state);
        void showBanner(DataCallback dataCallback);
        void showLoading();
    }

    interface MainModel {
        BaseRecyclerAdapter getState();
        void setState(boolean critical);
    }
}
