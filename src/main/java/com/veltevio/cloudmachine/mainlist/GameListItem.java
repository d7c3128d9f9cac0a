/*
 * A main-list row holding banner entries, reported with view type 101, no divider, always enabled
 * and never hidden.
 */
package com.veltevio.cloudmachine.mainlist;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class GameListItem extends ListItem {

    public List<BannerInfo> games = new ArrayList<>();

    public int getGameCount() {
        return games.size();
    }

    public GameListItem setGames(List<BannerInfo> games) {
        // The list is stored as given, not copied, so the caller's later changes show through
        // getGameCount.
        this.games = games;
        return this;
    }

    @Override
    public int getViewType() {
        return 101;
    }

    public boolean hasDivider() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }
}
