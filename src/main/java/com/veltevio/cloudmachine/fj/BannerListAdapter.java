/*
 * Recycler adapter that turns view-type codes into holders for banners, news, plain text, text
 * with icon and notices, each inflated from its own layout. Only holder creation is overridden
 * here; everything else comes from the base adapter.
 */
package com.veltevio.cloudmachine.fj;

import android.view.ViewGroup;

import com.veltevio.cloudmachine.bf.BaseRecyclerAdapter;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.fk.BannerViewHolder;
import com.veltevio.cloudmachine.fk.NewsViewHolder;
import com.veltevio.cloudmachine.fk.NotificationViewHolder;
import com.veltevio.cloudmachine.fk.TextIconViewHolder;
import com.veltevio.cloudmachine.fk.TextViewHolder;
import com.veltevio.pretender_lib.R;

public class BannerListAdapter<T extends ListItem> extends BaseRecyclerAdapter<T, BaseViewHolder> {
    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Codes 1001 through 1005 each pick exactly one holder class and one layout.
        switch (viewType) {
            case 1001:
                holder = new BannerViewHolder(inflateView(R.layout.pretender_view_holder_banner, parent));
                break;
            case 1002:
                holder = new NewsViewHolder(inflateView(R.layout.pretender_view_holder_news_item, parent));
                break;
            case 1003:
                holder = new TextViewHolder(inflateView(R.layout.pretender_view_holder_text, parent));
                break;
            case 1004:
                holder = new TextIconViewHolder(inflateView(R.layout.pretender_view_holder_text_with_icon, parent));
                break;
            case 1005:
                holder = new NotificationViewHolder(inflateView(R.layout.pretender_view_holder_notification, parent));
                break;
        }
        // Any other view type leaves holder null and fails at once with IllegalArgumentException
        // instead of handing null to the recycler.
        if (null == holder) {
            throw new IllegalArgumentException("invalid viewType");
        }
        return holder;
    }
}
