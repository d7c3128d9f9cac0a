/*
 * Binds a title row by setting the item's data as the text of the tv_notification_title view.
 */
package com.veltevio.cloudmachine.notificationholder;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.data.NotificationTitleData;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;

public class NotificationTitleHolder extends BaseViewHolder<NotificationTitleData> {
    public NotificationTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(NotificationTitleData item) {
        super.bind(item);

        // The view is looked up again on every bind instead of being cached in the constructor.
        TextView title = (TextView) itemView.findViewById(R.id.tv_notification_title);
        title.setText(item.getData());
    }
}
