/*
 * Creates notification list holders by view type: type 1 inflates the title layout into a
 * NotificationTitleHolder and type 2 inflates the content layout into a NotificationContentHolder.
 */
package com.veltevio.cloudmachine.notificationadapter;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.notificationholder.NotificationContentHolder;
import com.veltevio.cloudmachine.notificationholder.NotificationTitleHolder;
import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

public class NotificationAdapter extends BaseRecyclerAdapter {
    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new NotificationTitleHolder(inflateView(R.layout.holder_notification_title,
                        parent));
            case 2:
                return new NotificationContentHolder(inflateView(R.layout.holder_notification_content,
                        parent));
            // Any view type other than 1 or 2 throws, so every item this adapter serves must
            // report one of those two types.
            default:
                throw new IllegalArgumentException("viewtype is invalid");
        }
    }
}
