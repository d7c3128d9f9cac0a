/*
 * Shows one news entry as a title and an image. A tap opens page kind 1 with the entry's link,
 * image URL and title.
 */
package com.veltevio.cloudmachine.fk;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.widget.UrlImageView;
import com.veltevio.cloudmachine.fl.NewsData;
import com.veltevio.cloudmachine.fu.PageParams;
import com.veltevio.cloudmachine.fv.PageLauncher;
import com.veltevio.pretender_lib.R;

public class NewsViewHolder extends BaseViewHolder<NewsData> {

    private TextView titleView;
    private UrlImageView newsImageView;

    public NewsViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.pretender_title);
        newsImageView = itemView.findViewById(R.id.pretender_iv_news);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mData is read at click time, not captured, so the single listener set in the
                // constructor always uses the entry from the latest bind of this recycled holder.
                PageLauncher.launch(context, 1, new PageParams().setUrl(mData.getNews().getLinkUrl())
                        .setImageUrl(mData.getNews().getImageUrl())
                        .setTitle(mData.getNews().getTitle()));

            }
        });
    }

    @Override
    public void bind(NewsData data) {
        super.bind(data);
        titleView.setText(mData.getNews().getTitle());
        newsImageView.setImage(data.getNews().getImageUrl());
    }
}
