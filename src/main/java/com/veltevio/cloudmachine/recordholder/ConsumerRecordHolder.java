/*
 * Binds a consumption order to a list row: game icon, a channel label sized to its drawable, the
 * game title, order number, start and end times, billing time, and the pay types wrapped to the
 * view's width. The pay-type view's width is unknown when the holder is built, so a pre-draw
 * listener records it, and refreshPayType does nothing until that width is positive. Text widths
 * are measured with a single static Paint set to 12sp.
 */
package com.veltevio.cloudmachine.recordholder;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.defaulticon.DefaultIcons;
import com.veltevio.cloudmachine.defaulticon.LabelUtil;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;
import com.veltevio.cloudmachine.proto.OrderData.ConsumeOrder;
import com.veltevio.cloudmachine.recorditem.RecordItem;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.DateUtils2;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.widget.UrlImageView;

public class ConsumerRecordHolder extends BaseViewHolder<RecordItem> {
    private final String logTag = "ConsumerRecordHolder";

    private UrlImageView gameIcon;
    private ImageView channelIcon;
    private TextView gameTitle;
    private TextView orderNoView;
    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView gameTime;
    private TextView payType;
    /**
     * Stays 0 until a pre-draw pass reports a laid-out width. Pay-type layout is skipped while it
     * is 0.
     */
    private int payTypeWidth = 0;

    /**
     * Shared by every holder and sized once in the static initializer below.
     */
    private static Paint textPaint = new Paint();

    public ConsumerRecordHolder(View itemView) {
        super(itemView);

        gameIcon = (UrlImageView) itemView.findViewById(R.id.civ_consumer_game_icon);
        channelIcon = (ImageView) itemView.findViewById(R.id.iv_consumer_game_channel);
        gameTitle = (TextView) itemView.findViewById(R.id.tv_consumer_game_title);
        orderNoView = (TextView) itemView.findViewById(R.id.tv_consumer_game_order_no);
        beginTimeView = (TextView) itemView.findViewById(R.id.tv_consumer_game_begin_time);
        endTimeView = (TextView) itemView.findViewById(R.id.tv_consumer_game_end_time);
        gameTime = (TextView) itemView.findViewById(R.id.tv_consumer_game_time);
        payType = (TextView) itemView.findViewById(R.id.tv_consumer_game_pay_type);

        // Runs before each draw until payType has a positive width, then lays out the pay types
        // and removes itself. Returning true lets the draw continue.
        payType.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        payTypeWidth = payType.getWidth();
                        Logger.debug(logTag, "mTvPayTypeLength : " + payTypeWidth);
                        refreshPayType();
                        if (payTypeWidth > 0) {
                            refreshPayType();
                            payType.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true ;
                    }
                });
    }

    static {
        // Converts 12sp to pixels using the application's resources, matching the size the
        // measurement assumes.
        textPaint.setTextSize(DensityUtils.spToPx(AppContext.getContext().getResources(), 12));
    }

    @Override
    public void bind(RecordItem item) {
        super.bind(item);
        ConsumeOrder record = item.getConsumeRecord();

        // data
        GameItem gameItem = record.getGameItem();
        String iconUrl = gameItem.getIconUrl();
        // Only the first channel is used. With no channels, the colour is 0 and the name is empty.
        int channelType = gameItem.getChannelCount() > 0 ?
                gameItem.getChannel(0).getColor() : 0;
        String channelName = gameItem.getChannelCount() > 0 ?
                gameItem.getChannel(0).getName() : "";
        String gameName = gameItem.getName();
        String orderNo = "服务单号：" + record.getOrderNo();
        // Times are in seconds. The 1000L literal makes the multiplication happen in long
        // arithmetic before formatting as milliseconds.
        String beginTime = "开始时间：" + DateUtils2.formatDateTime(record.getBeginTime() * 1000L);
        String endTime = "结束时间：" + DateUtils2.formatDateTime(record.getEndTime() * 1000L);
        String payTime = "计费时长：" + record.getBillingTime();

        Logger.debug(logTag, "iconUrl : " + iconUrl);
        Logger.debug(logTag, "channelColor : " + channelType);
        Logger.debug(logTag, "channelName : " + channelName);
        Logger.debug(logTag, "gameName : " + gameName);
        Logger.debug(logTag, "orderNo : " + orderNo);
        Logger.debug(logTag, "beginTime : " + beginTime);
        Logger.debug(logTag, "endTime : " + endTime);
        Logger.debug(logTag, "payTime : " + payTime);

        // icon
        gameIcon.loadImageDrawable(iconUrl, DefaultIcons.nextIcon());

        // label
        Drawable drawable = LabelUtil.createLabel(channelType, channelName);
        // Sizes the ImageView to the label drawable's bounds so the label is shown at its own
        // size.
        ViewGroup.LayoutParams layoutParams = channelIcon.getLayoutParams();
        layoutParams.width = drawable.getBounds().width();
        layoutParams.height = drawable.getBounds().height();
        channelIcon.setLayoutParams(layoutParams);
        channelIcon.setImageDrawable(drawable);

        // title
        gameTitle.setText(gameName);

        // orderNo
        orderNoView.setText(orderNo);

        // beginTime
        beginTimeView.setText(beginTime);

        // endTime
        endTimeView.setText(endTime);

        // gameTime
        gameTime.setText(payTime);

        // pay type
        refreshPayType();
    }

    /**
     * Reads the pay-type string from the currently bound record, so it relies on bind() having
     * run.
     */
    private void refreshPayType() {
        if(payTypeWidth > 0) {
            layoutPayType(data.getConsumeRecord().getPayTypes());
        }
    }

    // Joins the "|"-separated entries and breaks the line once before the entry that overflows the view width.
    private void layoutPayType(String strWithIndicator) {
        // Example: for "A|B|C" where B's entry first pushes the running width past payTypeWidth,
        // the result is "A |\nB | C ".
        String[] items = strWithIndicator.split("\\|");
        StringBuilder builder = new StringBuilder();
        int length = 0;
        boolean isNextLine = false, isFirst = false;
        for (int i = 0; i < items.length; i++) {
            // Each entry is measured with its surrounding spaces and separator, plus the 1dp that
            // measureTextWidth adds, and the widths accumulate across entries.
            String s = " " + items[i] + " |";
            length += measureTextWidth(s);
            if (i == 0) {
                isFirst = true;
            }
            // Inserts at most one line break, placed before the first entry that overflows. If
            // that entry is the last one, no break is added. Setting isFirst drops the leading
            // space on the new line.
            if (!isNextLine && length > payTypeWidth) {
                if (i < items.length - 1) {
                    builder.append("\n");
                }
                isFirst = true;
                isNextLine = true;
            }
            if (isFirst) {
                isFirst = false;
                builder.append(items[i]).append(" ");
            } else {
                builder.append(" ").append(items[i]).append(" ");
            }
            if (i != items.length - 1) {
                builder.append("|");
            }
        }
        Logger.debug(logTag, "builder.toString():" + builder.toString());
        payType.setText(builder.toString());
    }

    /**
     * Sums the per-character widths, each rounded up, then adds 1dp. A null or empty string
     * measures as 0.
     */
    private int measureTextWidth(String str) {
        int length = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            textPaint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                length += (int) Math.ceil(widths[j]);
            }
            length = length + (int) DensityUtils.dipToPx(AppContext.getContext(), (float)1);
            Logger.debug(logTag, "str:" + str);
            Logger.debug(logTag, "length:" + length);
        }

        return length;
    }
}
