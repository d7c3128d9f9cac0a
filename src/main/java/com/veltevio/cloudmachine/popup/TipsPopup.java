/*
 * Shows a tip dialog built from a TipInfo, with a title, optional content and a button label. The
 * action button runs the tip's jump and closes the dialog; the close view only closes it.
 * TipsParams also feeds the image popup that shows the same kind of tip.
 */
package com.veltevio.cloudmachine.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.dialog.CommonDialogs.BaseDialogParams;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.util.TipsUtil;

public class TipsPopup extends BaseDialog<TipsPopup.TipsParams> {
    public static class TipsParams extends BaseDialogParams {
        /**
         * Starts as null but is set by the only constructor; the popup reads it at once, so a null
         * info fails at getTitle.
         */
        public ClearProtocol.TipInfo info = null;

        public TipsParams(ClearProtocol.TipInfo info) {
            this.info = info;
        }
    }

    protected ClearProtocol.TipInfo info = null;

    public TipsPopup(Context context, TipsParams params) {
        super(context, params);
        setContentView(R.layout.view_tips);
        info = params.info;
        String title = info.getTitle();
        String content = info.getContent();
        String button = info.getButtonText();
        TextView text = (TextView) findViewById(R.id.tips_title);
        TextView descTv = (TextView) findViewById(R.id.tips_content);
        TextView go = (TextView) findViewById(R.id.tips_ok);
        text.setText(title);
        go.setText(button);
        // Empty or null content hides the description view entirely, so the layout collapses
        // instead of showing a blank line.
        if (TextUtils.isEmpty(content)) {
            descTv.setVisibility(View.GONE);
        } else {
            descTv.setText(content);
        }
        findViewById(R.id.tips_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump is handled before close(), matching the image popup's order.
                TipsUtil.handleTipJump(info);
                close();
            }
        });
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
