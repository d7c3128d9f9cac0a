/*
 * Shows a fixed tip line that ends in a customer-service QQ group number, with only the number
 * clickable. A tap tries to open the group in QQ when QQ is installed; otherwise it copies the
 * number to the clipboard and shows a hint. The item passed to bind is handed to the base holder
 * but does not affect the text.
 */
package com.veltevio.cloudmachine.comboholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.model.ComboBuyItem;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ClipboardUtil;

public class ComboTipsHolder extends BaseViewHolder<ComboBuyItem> {
    /**
     * Read from string resources once per holder instance, when the holder is constructed.
     */
    private String qqGroup = AppContext.getContext().getResources().getString(R.string.common_customer_servivce_qq_group);
    private TextView tipsView;

    public ComboTipsHolder(View itemView) {
        super(itemView);

        // The whole inflated row view is itself the TextView.
        tipsView = (TextView) itemView;
    }

    @Override
    public void bind(ComboBuyItem myComboTips) {
        super.bind(myComboTips);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setText(buildGroupText());
    }

    private CharSequence buildGroupText() {
        final String qqNum = qqGroup;
        String content = "购卡用户如遇设备爆满加群联系客服\nQQ群号：" + qqNum;
        SpannableString span = new SpannableString(content);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ContextChecker.isQqInstalled(context)) {
                    ContextChecker.joinQqGroup(context, qqGroup);
                } else {
                    ClipboardUtil.copy(context, qqGroup, "检测到你暂未安装QQ，已把QQ号码复制到黏贴板", false);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the clickable number in the app's green with no underline, in place of the
                // default link look.
                ds.setColor(com.veltevio.cloudmachine.compat.ColorUtils.getColor(context, R.color.common_green));
                ds.setUnderlineText(false);
            }
        }, "购卡用户如遇设备爆满加群联系客服\nQQ群号：".length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
