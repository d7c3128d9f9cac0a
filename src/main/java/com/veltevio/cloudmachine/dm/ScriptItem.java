/*
 * Holds one script message as a list row of view type 0; from stores the message on this same item
 * and returns it, so creating and filling chain in one expression.
 */
package com.veltevio.cloudmachine.dm;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.ScriptMessages;

/**
 * One script of the script list (ScriptListViewHolder).
 */
public class ScriptItem extends ListItem {

    private ScriptMessages.ScriptMessage message;

    public ScriptItem from(ScriptMessages.ScriptMessage message) {
        this.message = message;
        return this;
    }

    public ScriptMessages.ScriptMessage getMessage() {
        return message;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
