/*
 * Binds one timeline record into the date, time and content labels and a dot. The item's flags
 * decide whether the date shows and whether the row is highlighted.
 */
package com.veltevio.cloudmachine.dl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dj.MachineStatusItem;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DateUtils2;

public class MachineStatusHolder extends BaseViewHolder<MachineStatusItem> {

    private TextView dateView;
    private TextView timeView;
    private TextView contentView;
    private ImageView dotView;

    public MachineStatusHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.holder_machine_status_date);
        timeView = (TextView) itemView.findViewById(R.id.holder_machine_status_time);
        contentView = (TextView) itemView.findViewById(R.id.holder_machine_status_content);
        dotView = (ImageView) itemView.findViewById(R.id.holder_machine_status_dot);
    }

    @Override
    public void bind(MachineStatusItem item) {
        super.bind(item);
        if (dateView != null) {
            dateView.setText(DateUtils2.format(DateUtils2.DATE_PATTERN, (int) item.getRecord().getTime()));
            if (item.isShowDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the date column's width, so rows without a date
                // stay aligned with rows that have one.
                dateView.setVisibility(View.INVISIBLE);
            }
        }
        if (timeView != null) {
            // The record time is multiplied by 1000 here, treating it as seconds, before it is
            // formatted.
            timeView.setText(DateUtils2.formatTime(item.getRecord().getTime() * 1000L));
        }

        if (contentView != null) {
            contentView.setText(item.getRecord().getContent());
        }
        // Both branches set the dot and the colors because holders are recycled; without the else
        // branch, a reused row would keep the green styling of the first record.
        if (item.isHighlight()) {
            dotView.setImageResource(R.drawable.machine_status_highlight);
            timeView.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
            contentView.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_green));
        } else {
            dotView.setImageResource(R.drawable.machine_status_normal);
            timeView.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_text_third));
            contentView.setTextColor(AppContext.getContext().getResources().getColor(R.color.common_text_third));
        }
    }
}
