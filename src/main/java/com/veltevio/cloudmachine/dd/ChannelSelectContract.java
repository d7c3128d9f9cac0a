/*
 * Declares the channel-select view and a presenter that loads a game's channels into a data
 * callback.
 */
package com.veltevio.cloudmachine.dd;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.item.AllGameItem;

public interface ChannelSelectContract {


    interface View2 {


    }

    interface Presenter {
        void loadChannels(AllGameItem game, DataCallback<ListItem> callback);

    }

}
