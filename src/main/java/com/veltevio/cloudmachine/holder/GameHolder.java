/*
 * Fills one row for a GameItem, whose info is a channel entry: views are looked up once in the
 * constructor, which also sets the icon to fit-centre scaling, and each bind loads the icon URL
 * with a fallback resource and sets the name.
 */
package com.veltevio.cloudmachine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.item.GameItem;
import com.veltevio.cloudmachine.defaulticon.DefaultIcons;
import com.veltevio.cloudmachine.widget.UrlImageView;

public class GameHolder extends BaseViewHolder<GameItem> {

    private UrlImageView icon;
    private TextView name;


    public GameHolder(View itemView) {
        super(itemView);

        bindRootView(R.id.root);

        icon = (UrlImageView) itemView.findViewById(R.id.iv_all_game);
        // FIT_CENTER scales the whole icon to fit inside the view while keeping its aspect ratio.
        icon.setOverrideScaleType(false);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        name = (TextView) itemView.findViewById(R.id.tv_all_game_name);



    }

    @Override
    public void bind(GameItem data) {
        super.bind(data);
        String iconUrl = data.getInfo().getIconUrl();
        icon.loadImageRes(iconUrl, DefaultIcons.nextIconRes());

        name.setText(data.getInfo().getName());
    }

}
