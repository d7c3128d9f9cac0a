package com.veltevio.cloudmachine.mainpresenter;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.bf.DataCallback;

/**
 * MainPresenter implements MainView and forwards MainModel calls to the model bound in attachModel.
 */
public interface MainContract {
    interface MainView {
        void attachModel(MainModel model);
        void loadMainList(DataCallback dataCallback);
        void refreshHangingStatus();
    }

    interface MainModel {
        BaseRecyclerAdapter getAdapter();
        void setHasUnreadNotification(boolean hasUnread);
    }
}
