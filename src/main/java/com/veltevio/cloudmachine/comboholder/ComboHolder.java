/*
 * Fills one combo card from a ComboItem: its name and card description, machine count, expiry date
 * and remaining time. The four TextViews are looked up once in the constructor and reused on each
 * bind, and the renew button is registered for clicks with the base holder. Expiry and remaining
 * time are turned into display strings by two helpers that work in different units.
 */
package com.veltevio.cloudmachine.comboholder;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.model.ComboItem;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.util.DateUtils2;

import java.util.Locale;

public class ComboHolder extends BaseViewHolder<ComboItem> {
    private TextView cardTypeView;

    private TextView machineCountView;

    private TextView expiryView;

    private TextView remainTimeView;

    public ComboHolder(View itemView) {
        super(itemView);
        addClickListener(R.id.tv_renew);

        cardTypeView = (TextView) itemView.findViewById(R.id.tv_card_type);
        machineCountView = (TextView) itemView.findViewById(R.id.tv_machine_count);
        expiryView = (TextView) itemView.findViewById(R.id.tv_expiry_time);
        remainTimeView = (TextView) itemView.findViewById(R.id.tv_remain_time);
    }

    @Override
    public void bind(ComboItem myCombo) {
        super.bind(myCombo);

        cardTypeView.setText(myCombo.getDetail().getName() + " " + myCombo.getDetail().getCardDesc());
        machineCountView.setText(String.format(Locale.ENGLISH, "%d台设备", myCombo.getDetail().getMachineCount()));
        // The detail's expire time is in seconds, so it is multiplied by 1000 to get the
        // milliseconds that formatExpiry compares against Clock.now().
        expiryView.setText(formatExpiry(myCombo.getDetail().getExpireTime() * 1000L));
        remainTimeView.setText(formatRemainTime(myCombo.getDetail().getRemainTime()));
    }


    private String formatExpiry(long expiryTime) {
        StringBuilder builder = new StringBuilder();
        builder.append("有效期：").append(DateUtils2.formatDate(expiryTime));
        long now = Clock.now();
        // Only a strictly earlier expiry gets the expired mark; an expiry equal to now does not.
        if (expiryTime < now) {
            builder.append("(已过期)");
        }
        return builder.toString();
    }

    private String formatRemainTime(long remainTime) {
        Logger.debug("MyComboHolder", "remainTime : " + remainTime);
        StringBuilder builder = new StringBuilder();
        builder.append("剩余时长：");
        // A remaining time of -1 means unlimited and skips the unit conversion.
        if (remainTime == -1) {
            builder.append("不限时");
        } else {
            // Converts milliseconds to seconds and shows only the largest whole unit, rounded
            // down: 5,400,000 ms becomes 5400 s, shown as 1 hour; 150,000 ms becomes 150 s, shown
            // as 2 minutes; anything under 60 s is shown as 0 minutes.
            remainTime /= 1000;
            if (remainTime >= 60 * 60) {
                builder.append(remainTime / (60 * 60) + "小时");
            } else if (remainTime >= 60) {
                builder.append(remainTime / 60 + "分钟");
            } else {
                builder.append("0分钟");
            }
        }
        return builder.toString();
    }
}
