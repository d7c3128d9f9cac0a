/*
 * Wires four shortcut buttons on the home entrance row to activities or a web page, and each click
 * reports its own event id. The listeners are set once in the constructor, and bind adds nothing
 * beyond the base class. Each button is looked up on its own, so a layout without one of them
 * simply has no listener for it. Two of the buttons get their context from DialogManager's stored
 * activity reference instead of from the clicked view.
 */
package com.veltevio.cloudmachine.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.combo.MyComboActivity;
import com.veltevio.cloudmachine.dc.AllGameActivity;
import com.veltevio.cloudmachine.dp.MyMachineActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.mainlist.EntranceModel;
import com.veltevio.router_lib.Router;

public class EntranceHolder extends BaseViewHolder<EntranceModel> {
    public EntranceHolder(View itemView) {
        super(itemView);
        TextView myCloudGame = (TextView) itemView.findViewById(R.id.main_my_cloud_game);
        TextView allGame = (TextView) itemView.findViewById(R.id.main_all_game);
        TextView myCombo = (TextView) itemView.findViewById(R.id.main_my_combo);
        TextView rechargeSet = (TextView) itemView.findViewById(R.id.main_recharge_set);

        // findViewById returns null when the layout has no such id; the check skips that button
        // instead of failing.
        if (myCloudGame != null) {
            myCloudGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses DialogManager's activity reference rather than the view's context to
                    // launch the activity.
                    Context context = DialogManager.getInstance().getActivityRef().get();
                    MyMachineActivity.launch(context);
                    DataReport.getInstance().newEvent().report(1103);
                }
            });
        }

        if (allGame != null) {
            allGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = DialogManager.getInstance().getActivityRef().get();
                    AllGameActivity.start(context);
                    DataReport.getInstance().newEvent().report(1104);
                }
            });
        }

        if (myCombo != null) {
            myCombo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyComboActivity.open(v.getContext());
                    DataReport.getInstance().newEvent().report(1112);
                }
            });
        }

        if (rechargeSet != null) {
            rechargeSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigates to the "web" route, passing the charges url under the key
                    // "webview_url", and uses the holder's inherited context.
                    Router.build("web").withString("webview_url", AppConfig2.getChargesUrl()).navigate(context);
                    DataReport.getInstance().newEvent().report(1107);
                }
            });
        }

    }

    /**
     * Only stores the model; nothing in this row depends on its data.
     */
    @Override
    public void bind(EntranceModel entranceModel) {
        super.bind(entranceModel);
    }
}
