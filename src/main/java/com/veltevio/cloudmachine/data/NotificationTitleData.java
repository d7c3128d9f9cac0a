package com.veltevio.cloudmachine.data;

import com.veltevio.cloudmachine.bi.ListItem;

/**
 * A date header of the notification list (view type 1): the date text its messages share.
 */
public class NotificationTitleData extends ListItem {
    private final String data;

    public NotificationTitleData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
