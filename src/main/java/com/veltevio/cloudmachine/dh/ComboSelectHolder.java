/*
 * Shows one combo plan row: its name and value, its expiry date with an expired mark, its
 * remaining time and a selection tick. Each bind resets the background, clickability and in-use
 * label from the item's detail, so a recycled row keeps nothing from its previous item. Plans that
 * are in use and plans that have expired both get the same background and are made unclickable.
 */
package com.veltevio.cloudmachine.dh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.di.ComboItem;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.log.Logger;

public class ComboSelectHolder extends BaseViewHolder<ComboItem> {

    private final String TAG = "ComboSelectHolder";

    private ImageView selectIcon;
    private TextView titleView;
    private TextView usingView;
    private TextView expiryView;
    private TextView remainView;

    public ComboSelectHolder(View view) {
        super(view);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        usingView = (TextView) view.findViewById(R.id.tv_using);
        expiryView = (TextView) view.findViewById(R.id.tv_expiry_time);
        remainView = (TextView) view.findViewById(R.id.tv_remain_time);
        selectIcon.setSelected(false);
        bindRootView(R.id.root);
    }

    private String formatExpiry(long time) {
        StringBuilder builder = new StringBuilder();
        builder.append("有效期至：").append(DateUtils2.formatDate(time));
        // Expiry is compared in milliseconds; bind passes the detail's expire time already
        // multiplied by 1000.
        if (time < Clock.now()) {
            builder.append("(已过期)");
        }
        return builder.toString();
    }

    @Override
    public void bind(ComboItem item) {
        super.bind(item);
        //设置正在使用中
        if (item.getDetail().getUsingStatus() == 1){
            usingView.setVisibility(View.VISIBLE);
            itemView.setBackgroundResource(R.drawable.bg_combo_select_using);
            itemView.setClickable(false);

        }else {
            usingView.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.bg_combo_select_normal);
            itemView.setClickable(true);
        }

        //已过期的套餐不可选
        if (Clock.now() > (item.getDetail().getExpireTime() * 1000L)) {
            itemView.setBackgroundResource(R.drawable.bg_combo_select_using);
            itemView.setClickable(false);
        }

        titleView.setText(item.getDetail().getName() + "：" + item.getDetail().getValue());
        expiryView.setText(formatExpiry(item.getDetail().getExpireTime() * 1000L));
        remainView.setText(formatRemainTime(item.getDetail().getRemainTime()));

        selectIcon.setSelected(item.isSelected());
    }

    private String formatRemainTime(long time) {
        Logger.debug(TAG, "remainTime : " + time);
        StringBuilder builder = new StringBuilder();
        builder.append("剩余时长：");
        // -1 marks an unlimited plan; any other negative value falls through to the zero-minute
        // text.
        if (time == -1) {
            builder.append("不限时");
        } else {
            // The time is converted from milliseconds to whole seconds, and only the largest unit
            // is shown, truncated. For example, 5,400,000 gives 5400 s and shows 1 hour, while
            // 59,999 gives 59 s and shows zero minutes.
            long t = time / 1000;
            if (t >= 3600) {
                builder.append(t / 3600 + "小时");
            } else if (t >= 60) {
                builder.append(t / 60 + "分钟");
            } else {
                builder.append("0分钟");
            }
        }

        return builder.toString();
    }
}
