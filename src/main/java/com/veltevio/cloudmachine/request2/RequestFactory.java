/*
 * Wraps a serialized request body in the standard Envelope. The header carries the command number,
 * the user request type, and the SDK account with its uid.
 */
package com.veltevio.cloudmachine.request2;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.google.protobuf.ByteString;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;

public abstract class RequestFactory {
    public static ApiResult.Envelope buildRequest(int command, byte[] requestData) {
        ApiResult.Header.Builder builder = ApiResult.Header.newBuilder()
                .setCommand(command)
                .setRequestType(ApiResult.RequestType.RT_User)
                .setAccount(CloudMachineSdk.getInstance().getAccountManager().getAccount())
                .setUid(Long.parseLong(CloudMachineSdk.getInstance().getAccountManager().getAccount().getUid()));
        return ApiResult.Envelope.newBuilder()
                .setVersion(0)
                .setHeader(builder)
                .setBody(ByteString.copyFrom(requestData))
                .build();
    }
}
