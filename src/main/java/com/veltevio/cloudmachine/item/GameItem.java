package com.veltevio.cloudmachine.item;

import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.list.ListItem;

import java.io.Serializable;

/**
 * A list row for one channel entry.
 */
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
    public int getType() {
        // The view type is 3. It must stay distinct from types 1 and 2 used by the other items.
        return 3;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean isDividable() {
        return false;
    }
}
