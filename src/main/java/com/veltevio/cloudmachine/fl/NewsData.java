package com.veltevio.cloudmachine.fl;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;

/**
 * A news row (view type 1002): title and picture; a tap opens its page.
 */
public class NewsData extends ListItem {
    private final BannerInfo.NewsItem news;

    public NewsData(BannerInfo.NewsItem news) {
        this.news = news;
    }

    public BannerInfo.NewsItem getNews() {
        return news;
    }

    @Override
    public int getViewType() {
        return 1002;
    }
}
