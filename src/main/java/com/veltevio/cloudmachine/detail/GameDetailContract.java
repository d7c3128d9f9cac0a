package com.veltevio.cloudmachine.detail;

import android.content.Context;

import com.veltevio.cloudmachine.proto.ComboProto;

/**
 * Contract between the game detail screen and its presenter.
 */
public interface GameDetailContract {

    interface View2 {

        Context getViewContext();

        void showGameId(long gameId);

        void showGameName(String gameName);

        void showIcon(String iconUrl);

        void setName(String gameName);

        void setFavorite(boolean favorite);

        void showTitle(String title);

        void setLoading(boolean isLoading);

        void setEnabled(boolean enabled);

        void showMessage(String message);

        void showProgress();

        void hideProgress();

        /**
         * These getters let the presenter read the game, channel, name and login state from the
         * view.
         */
        ComboProto.GameItem getGameInfo();

        ComboProto.ChannelItem getCardInfo();

        String getGameName();

        boolean isLoggedIn();
    }

    interface Presenter {

        void setGameName(String gameName);

        void setGameId(long gameId);

        void refresh();

        /**
         * Receives the current page and the total page count.
         */
        void onPageChanged(int currentPage, int totalPage);

        void onDownload();

        void onFavorite();

        void onShare();

        void onConfirm();

        void onRetry();
    }
}
