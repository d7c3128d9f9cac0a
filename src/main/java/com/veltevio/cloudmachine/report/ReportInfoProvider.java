package com.veltevio.cloudmachine.report;

import com.veltevio.cloudmachine.proto.ApiResult;

/**
 * The device head sent with each batch of events (InitManager: DeviceInfo.buildCommonHead()).
 */
public interface ReportInfoProvider {
    ApiResult.UserInfo2 getInfo();
}
