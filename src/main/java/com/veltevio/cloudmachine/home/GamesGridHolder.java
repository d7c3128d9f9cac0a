/*
 * Shows a section's games in a nested RecyclerView laid out as a three-column vertical grid. Each
 * bind installs a fresh layout manager and a new GameAdapter over the section's games.
 */
package com.veltevio.cloudmachine.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.recycler.BaseViewHolder;
import com.veltevio.cloudmachine.decoration.GridSpacingDecoration;
import com.veltevio.cloudmachine.mainlist.GameAdapter;
import com.veltevio.cloudmachine.mainlist.GameSectionItem;

public class GamesGridHolder extends BaseViewHolder<GameSectionItem> {

    private RecyclerView gridView = null;

    public GamesGridHolder(View itemView) {
        super(itemView);
        gridView = (RecyclerView) itemView.findViewById(R.id.main_games_grid);
    }

    @Override
    public void bind(GameSectionItem gameSectionItem) {
        super.bind(gameSectionItem);

        if (gridView != null) {

            // Three spans; orientation 1 is vertical, and false means the layout is not reversed.
            GridLayoutManager layout = new GridLayoutManager(itemView.getContext(), 3, 1 ,false);

            gridView.setLayoutManager(layout);

            // The holder is recycled and bind runs again, so the spacing decoration is added only
            // once; adding it every time would stack the spacing.
            if (gridView.getItemDecorationCount() <= 0) {
                gridView.addItemDecoration(new GridSpacingDecoration());
            }

            // A new adapter on each bind drops the previous section's games entirely.
            GameAdapter gameLayout = new GameAdapter(gameSectionItem.getGames());
            gridView.setAdapter(gameLayout);
        }
    }

}
