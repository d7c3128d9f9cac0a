/*
 * Carries the banner items of the carousel row, keeping the list it was given, and reports view
 * type 1001 so this row can be told apart from the other rows.
 */
package com.veltevio.cloudmachine.fl;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;

import java.util.List;

/**
 * The banner carousel row (view type 1001) of the SDK's list.
 */
public class BannerData extends ListItem {
    private final List<BannerInfo.BannerItem> items;

    public BannerData(List<BannerInfo.BannerItem> items) {
        this.items = items;
    }

    public List<BannerInfo.BannerItem> getItems() {
        return items;
    }

    @Override
    public int getViewType() {
        return 1001;
    }
}
