/*
 * Supplies the user info from which openActivity reads the channel id; an implementation is passed
 * to CloudMachineSdk.init.
 */
package com.veltevio.cloudmachine.sdk;

import com.veltevio.cloudmachine.proto.ApiResult;

public interface ConfigProvider {
    public ApiResult.UserInfo2 getConfig();
}
