package com.veltevio.cloudmachine.mainlist;

import com.veltevio.cloudmachine.item.ListItem;
import com.veltevio.cloudmachine.proto.ComboProto.GameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Game grid row with view type 104. setGames copies the list, so a subList view passed in is
 * detached from its backing list. getGames returns null until setGames is called.
 */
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
        this.games = new ArrayList<GameItem>(games);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hasDivider() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }
}
