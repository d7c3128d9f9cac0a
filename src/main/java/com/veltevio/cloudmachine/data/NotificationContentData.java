package com.veltevio.cloudmachine.data;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.jumpmodel.JumpInfo;
import com.veltevio.cloudmachine.proto.NotificationMessageProto.NotificationMessage;

/**
 * One message of the notification list (view type 2). A message carries no jump of its own (its
 * links open from its text), so its JumpInfo is the empty one (jump type 0).
 */
public class NotificationContentData extends ListItem {
    private final NotificationMessage data;
    private final JumpInfo jumpInfo = new JumpInfo();

    public NotificationContentData(NotificationMessage data) {
        this.data = data;
    }

    public NotificationMessage getData() {
        return data;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
