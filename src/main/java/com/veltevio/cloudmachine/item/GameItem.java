/*
 * Wraps one ComboProto.ChannelItem as a list entry for GameHolder with view type 3; info is set
 * only through the constructor, so the no-argument form leaves it null.
 */
package com.veltevio.cloudmachine.item;

import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.bi.ListItem;

import java.io.Serializable;

public class GameItem extends ListItem implements Serializable {

    private ComboProto.ChannelItem info;


    public ComboProto.ChannelItem getInfo() {
        return info;
    }

    public GameItem(ComboProto.ChannelItem p) {
        info = p;
    }

    public GameItem() {
    }


    @Override
    public int getViewType() {
        return 3;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isDividable() {
        return false;
    }
}
