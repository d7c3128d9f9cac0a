/*
 * A main-list row holding a copied list of games, reported with view type 104, a divider, always
 * enabled and never hidden.
 */
package com.veltevio.cloudmachine.mainlist;

import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;

import java.util.ArrayList;
import java.util.List;

public class GameSectionItem extends ListItem {
    private ArrayList<GameItem> games;

    @Override
    public int getViewType() {
        return 104;
    }

    public ArrayList<GameItem> getGames() {
        return games;
    }

    public GameSectionItem setGames(List<GameItem> games) {
        // Copying lets callers pass a subList view, as MainPresenter does for its first six games,
        // without keeping that view; getGames returns null until this runs.
        this.games = new ArrayList<GameItem>(games);
        return this;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean hasDivider() {
        return true;
    }

    public boolean isHidden() {
        return false;
    }
}
