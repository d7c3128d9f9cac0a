package com.veltevio.cloudmachine.manager;

import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.request.TimerRequests;

/**
 * The user's notifications on the server: refresh (a login or logout, user.LoginManager) resets the
 * server's notification timer for the user now signed in (TimerRequests type 3).
 */
public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        if (!TimerRequests.sendTimerReset(new NetCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.debug("MessageCenter", "refreshed: " + response.code);
            }

            @Override
            public void onFailure(Response response) {
                Logger.debug("MessageCenter", "refresh failed: " + response.code);
            }

            @Override
            public void onProgress(int current, int total) {
            }
        })) {
            Logger.debug("MessageCenter", "refresh not sent");
        }
    }
}
