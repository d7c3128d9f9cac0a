/*
 * Defines the game-detail screen's view and presenter pair. The view exposes display setters,
 * control toggles, and getters for the game, channel, order number and hanging-up state. The
 * presenter exposes the actions the screen triggers, such as refreshing, entering the machine,
 * taking a screenshot, changing the remark or auto-stop time, stopping the hang-up and releasing
 * itself.
 */
package com.veltevio.cloudmachine.detail;

import android.content.Context;

import com.veltevio.cloudmachine.proto.ComboProto;

public interface GameDetailContract {

    interface View2 {

        Context getViewContext();

        void showAutoStopTime(long autoStopTime);

        void showScreenshot(String url);

        void showOrderNo(String orderNo);

        void showDeviceId(String deviceId);

        void setFinishEnabled(boolean enabled);

        void setScreenshotText(String text);

        void setScreenshotEnabled(boolean enabled);

        void setHangingUp(boolean hangingUp);

        void showRemark(String remark);

        void clearAutoStop();

        void showPayType();

        /**
         * These getters let the presenter read the game, channel, order number and hanging-up
         * state from the view.
         */
        ComboProto.GameItem getGameInfo();

        ComboProto.ChannelItem getChannelInfo();

        String getOrderNo();

        boolean isHangingUp();
    }

    interface Presenter {

        void updateRemark(String remark);

        void updateAutoStopTime(long autoStopTime);

        void refresh();

        void enterMachine(int gameSceneId, int gameAppId);

        void cancelAutoStop();

        void release();

        void requestScreenshot();

        void stopHangingUp();

        void resetToStopped();
    }
}
