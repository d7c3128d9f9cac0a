/*
 * Shows a promotional image built from a TipInfo and reports analytics events: event 1113 when the
 * popup is constructed and event 1114 when the image is tapped. Tapping the image runs the tip's
 * jump action and closes the popup; the close view only closes it.
 */
package com.veltevio.cloudmachine.popup;

import android.content.Context;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.TipsUtil;

public class ActivityPopup extends BaseDialog<TipsPopup.TipsParams> {
    protected ClearProtocol.TipInfo activityInfo = null;

    public ActivityPopup(Context context, final TipsPopup.TipsParams params) {
        super(context, params);
        // Reported from the constructor, so the 1113 event fires once per popup instance, whether
        // or not it is ever seen for long.
        DataReport.getInstance().newEvent().addExtra("activityId", String.valueOf(params.info.getId())).report(1113);
        setContentView(R.layout.view_activity);
        activityInfo = params.info;
        UrlImageView img = (UrlImageView) findViewById(R.id.activity_img);
        img.setImage(activityInfo.getImage());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump is handled before close(), so the tip action starts while the popup is
                // still attached.
                DataReport.getInstance().newEvent().addExtra("activityId", String.valueOf(params.info.getId())).report(1114);
                TipsUtil.handleTipJump(activityInfo);
                close();
            }
        });
        findViewById(R.id.activity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
