/*
 * Builds the channel list for ChannelSelectActivity straight from the game's proto, without any
 * network request. Each channel of the game becomes one GameItem, and its name and icon URL are
 * logged as it is added. The whole list reaches the callback in a single onLoaded call.
 */
package com.veltevio.cloudmachine.dd;

import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.item.GameItem;
import com.veltevio.cloudmachine.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelectPresenter implements ChannelSelectContract.Presenter {

    private final String TAG = "ChannelSelectPresenter";
    private ChannelSelectContract.View2 view;

    public ChannelSelectPresenter(ChannelSelectContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadChannels(AllGameItem game, DataCallback<ListItem> callback) {
        ComboProto.GameItem gameItem = game.getInfo();
        List<ListItem> list = new ArrayList<>();
        if (gameItem.getChannelCount() > 0) {
            for (int i = 0; i < gameItem.getChannelCount(); i++) {
                Logger.log(TAG, "name :" + gameItem.getChannel(i).getName());
                Logger.log(TAG, "icon :" + gameItem.getChannel(i).getIconUrl());
                list.add(new GameItem(gameItem.getChannel(i)));

            }
        }
        // This also runs when the game has zero channels, so the callback receives an empty list
        // rather than no answer.
        callback.onLoaded(list);
    }
}
