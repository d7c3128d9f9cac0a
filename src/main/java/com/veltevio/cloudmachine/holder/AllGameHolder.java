/*
 * Fills one game row for an AllGameItem: the constructor finds the root, icon and name views once,
 * and each bind loads the icon from the item's URL with a fallback resource and sets the name.
 */
package com.veltevio.cloudmachine.holder;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.defaulticon.DefaultIcons;
import com.veltevio.cloudmachine.widget.UrlImageView;

public class AllGameHolder extends BaseViewHolder<AllGameItem> {

    private UrlImageView icon;
    private TextView name;


    public AllGameHolder(View itemView) {
        super(itemView);

        bindRootView(R.id.root);
        icon = (UrlImageView) itemView.findViewById(R.id.iv_all_game);
        name = (TextView) itemView.findViewById(R.id.tv_all_game_name);
    }

    @Override
    public void bind(AllGameItem data) {
        super.bind(data);

        // nextIconRes() is called on every bind, so the fallback resource is chosen per bind, not
        // fixed per row.
        icon.loadImageRes(data.getInfo().getIconUrl(), DefaultIcons.nextIconRes());
        name.setText(data.getInfo().getName());
    }

}
