// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the player's events to the app (the activity hosting the video view).
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {
    void onError(ErrorType errorType, String errorMsg);

    void onSuccess();

    void onExitQueue();

    void onMessage(Message message);

    void onSceneChanged(String sceneMessage);

    void onNetworkChanged(NetWorkState netWorkState);

    void onPlayStatus(int status, long value, String data);

    void HmcpPlayerStatusCallback(String statusData);

    void onPlayerError(String errorCode, String errorMsg);
}
