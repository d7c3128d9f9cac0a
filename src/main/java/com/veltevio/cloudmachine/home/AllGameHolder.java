/*
 * Binds one game entry to an icon and a name in a list row, and turns a tap on the row into a
 * popup anchored at the icon. The click handler reads the icon's screen position, packs it with
 * the bound item into OpenNewGameParams, closes any dialog already showing under id 2007, shows a
 * new one with those params, and then reports event 1105 with the game's name.
 */
package com.veltevio.cloudmachine.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.popup.OpenNewGameOrViewRecentPopup.OpenNewGameParams;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.report.DataReport;

public class AllGameHolder extends RecyclerView.ViewHolder{

    private UrlImageView gameIcon;
    private TextView gameName;

    public AllGameHolder (View view) {
        super(view);

        gameIcon = (UrlImageView) view.findViewById(R.id.iv_all_game);
        gameName = (TextView) view.findViewById(R.id.tv_all_game_name);

    }
    /**
     * A new click listener replaces the old one on each bind, so a recycled row always acts on the
     * item it was bound to last.
     */
    public void bind (final GameItem gameItem) {
        gameIcon.setImage(gameItem.getIconUrl());
        gameName.setText(gameItem.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches where the icon sits after any
                // scrolling; index 0 gets x and index 1 gets y.
                int [] location = new int[2];
                gameIcon.getLocationOnScreen(location);

                OpenNewGameParams params = new OpenNewGameParams();
                params.anchorX = location[0];
                params.anchorY = location[1];
                params.fromWhere = 0;
                params.appInfo = gameItem;

                // Closing the showing dialog first means a second tap replaces the popup rather
                // than showing a second one.
                if (DialogManager.getInstance().isShowing(2007)) {
                    DialogManager.getInstance().dismiss(2007, true);
                }

                DialogManager.getInstance().show(2007, params);

                DataReport.getInstance().newEvent()
                        .addExtra("fromWhere", "0")
                        .addExtra("appName", gameItem.getName())
                        .report(1105);
            }
        });
    }



}
