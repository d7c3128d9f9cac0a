/*
 * Renders one order row of the user's machine list from a MyMachineItem. bind first passes the
 * order through MachineUtil.stopExpiredMachine and stores the result back in the item. It then
 * derives the icon URL, name, order number, first-channel name and colour, and a status line of
 * status text plus formatted start time. Remark and stop-result lines are shown only when their
 * text is non-empty, and a time icon appears only for status 2 orders not yet past their expiry;
 * statusText maps the numeric status to a string resource.
 */
package com.veltevio.cloudmachine.holder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.time.Clock;
import com.veltevio.cloudmachine.item.MyMachineItem;
import com.veltevio.cloudmachine.defaulticon.DefaultIcons;
import com.veltevio.cloudmachine.defaulticon.LabelUtil;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.util.MachineUtil;
import com.veltevio.cloudmachine.widget.UrlImageView;

public class MyMachineHolder extends BaseViewHolder<MyMachineItem> {

    private UrlImageView icon;
    private TextView gameName;
    private TextView orderNo;
    private TextView orderTime;
    private TextView remark;
    private ImageView channelIcon;
    private TextView stopResult;
    private ImageView timeIcon;

    public MyMachineHolder(View itemView) {
        super(itemView);
        bindRootView(R.id.root);
        icon = (UrlImageView) itemView.findViewById(R.id.iv_game_icon);
        gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        orderNo = (TextView) itemView.findViewById(R.id.tv_order_name);
        orderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
        remark = (TextView) itemView.findViewById(R.id.tv_order_remark);
        channelIcon = (ImageView) itemView.findViewById(R.id.iv_channel);
        timeIcon = (ImageView) itemView.findViewById(R.id.iv_game_time);
        stopResult = (TextView) itemView.findViewById(R.id.tv_stop_result);
    }

    @Override
    public void bind(MyMachineItem data) {
        super.bind(data);
        // Done before any other read so every later value comes from the returned order; writing
        // it back keeps the replacement in the item for later binds.
        data.setInfo(MachineUtil.stopExpiredMachine(data.getInfo()));

        String iconUrl = data.getInfo().getGame().getIconUrl();
        String gameNameStr = data.getInfo().getGame().getName();
        String order = "服务单号：" + data.getInfo().getOrderId();
        // Only the first channel is used; with an empty channel list the name stays at this fixed
        // fallback and the colour stays 0.
        String channel = "未知";
        String remarkStr = data.getInfo().getRemark();
        String stopResultStr = data.getInfo().getStopResult();
        if (data.getInfo().getGame().getChannelList().size() > 0) {
            channel = data.getInfo().getGame().getChannel(0).getName();
        }
        int color = 0;
        if (data.getInfo().getGame().getChannelList().size() > 0 && data.getInfo().getGame().getChannel(0).hasColor()) {
            color = data.getInfo().getGame().getChannel(0).getColor();
        }
        int statusCode = data.getInfo().getStatus();
        // Start time is multiplied by 1000L, treating it as seconds and giving a long millisecond
        // value, e.g. 90 becomes 90000.
        String status = statusText(statusCode) + DateUtils2.formatDateTime(data.getInfo().getStartTime() * 1000L);

        Logger.debug("MyMachineHolder", "iconUrl : " + iconUrl);
        Logger.debug("MyMachineHolder", "gameName : " + gameNameStr);
        Logger.debug("MyMachineHolder", "data.getGameInfo().getStartTime() : " + data.getInfo().getStartTime());
        Logger.debug("MyMachineHolder", "order : " + order);
        Logger.debug("MyMachineHolder", "channel : " + channel);
        Logger.debug("MyMachineHolder", "color : " + color);
        Logger.debug("MyMachineHolder", "orderStatus code: " + statusCode);
        Logger.debug("MyMachineHolder", "orderStatus : " + status);
        Logger.debug("MyMachineHolder", "remark : " + remarkStr);
        Logger.debug("MyMachineHolder", "stopResult : " + stopResultStr);


        if (!TextUtils.isEmpty(remarkStr)) {
            remark.setVisibility(View.VISIBLE);
            // The remark is inserted into the user_remark format string; an empty or null remark
            // hides the view with GONE so it takes no space.
            remark.setText(context.getString(R.string.user_remark, remarkStr));
        } else {
            remark.setVisibility(View.GONE);
        }

        icon.loadImageRes(iconUrl, DefaultIcons.nextIconRes());
        gameName.setText(gameNameStr);
        orderNo.setText(order);

        if (data.getInfo().getStatus() == 2) {
            SpannableString ss = new SpannableString(status);
            // Colours characters 0 to 5 of the status line, the start of the text from
            // statusText(2); setSpan throws if the whole line is shorter than 5 characters.
            ss.setSpan(new ForegroundColorSpan(AppContext.getContext().getResources().getColor(R.color.common_green)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderTime.setText(ss);
        } else {
            orderTime.setText(status);
        }

        Drawable label = LabelUtil.createLabel(color, channel);
        // The view's layout size is set to the label drawable's bounds so the channel label is
        // shown at the size LabelUtil made it.
        ViewGroup.LayoutParams labelLP = channelIcon.getLayoutParams();
        labelLP.width = label.getBounds().width();
        labelLP.height = label.getBounds().height();
        channelIcon.setLayoutParams(labelLP);
        channelIcon.setImageDrawable(label);

        // Clock.now() is divided by 1000 so it is compared in seconds with expireTime, matching
        // how startTime is treated above.
        if (data.getInfo().getStatus() == 2 && data.getInfo().getExpireTime() > Clock.now() / 1000L) {

            timeIcon.setVisibility(View.VISIBLE);

        } else {
            timeIcon.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(stopResultStr)) {
            stopResult.setVisibility(View.VISIBLE);
            stopResult.setText("结束信息：" + stopResultStr);
        } else {
            stopResult.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 1, 2 and 3 get their own strings; every other code, including 0 or negative values,
     * falls through to the finish_game string.
     */
    private String statusText(int status) {
        String ret;
        switch (status) {
            case 1:
                ret = context.getString(R.string.create_order);
                break;
            case 2:
                ret = context.getString(R.string.start_gaming);
                break;
            case 3:
                ret = context.getString(R.string.stop_gaming);
                break;
            default:
                ret = context.getString(R.string.finish_game);
        }
        return ret;
    }

}
