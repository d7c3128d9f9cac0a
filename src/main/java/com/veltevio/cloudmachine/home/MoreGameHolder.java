/*
 * Section header with a title and a button that opens the full game list and reports event 1108.
 * bind sets the click listener and the title text.
 */
package com.veltevio.cloudmachine.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.dc.AllGameActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.mainlist.MoreGameModel;

public class MoreGameHolder extends BaseViewHolder<MoreGameModel> {

    private TextView moreButton;
    private TextView titleView;

    public MoreGameHolder(View itemView) {
        super(itemView);
        moreButton = (TextView) itemView.findViewById(R.id.main_more_game);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(MoreGameModel moreGameModel) {
        super.bind(moreGameModel);

        // The listener is replaced on each bind, but its action does not depend on the model.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity comes from DialogManager's stored reference, not from the button's
                // context.
                Context context = DialogManager.getInstance().getActivityRef().get();
                AllGameActivity.start(context);
                DataReport.getInstance().newEvent().report(1108);
            }
        });

        // A null or empty title leaves the text view as it was, whether that is the layout default
        // or an earlier bind's title.
        if (!TextUtils.isEmpty(moreGameModel.getTitle())) {
            titleView.setText(moreGameModel.getTitle());
        }
    }
}
