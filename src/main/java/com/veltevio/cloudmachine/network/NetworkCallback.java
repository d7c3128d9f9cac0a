package com.veltevio.cloudmachine.network;

import com.veltevio.cloudmachine.proto.ApiResult;

/**
 * The device head of requests, as the app builds it (InitManager: DeviceInfo), for login.LoginManager.
 */
public interface NetworkCallback {
    ApiResult.UserInfo2 getCommonHead();

    ApiResult.UserInfo2 getHead(boolean needSid, String userId);
}
