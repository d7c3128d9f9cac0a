package com.veltevio.cloudmachine.fl;

import com.veltevio.cloudmachine.bi.ListItem;

import org.json.JSONObject;

import java.util.List;

/**
 * The notice ticker row (view type 1005): each notice is {"text", "open_type" (0 open url as a page,
 * 1 download url as an APK and install it), "url"}.
 */
public class NotificationData extends ListItem {
    private final List<JSONObject> notices;

    public NotificationData(List<JSONObject> notices) {
        this.notices = notices;
    }

    public List<JSONObject> getNotices() {
        return notices;
    }

    @Override
    public int getViewType() {
        return 1005;
    }
}
