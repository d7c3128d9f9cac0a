package com.veltevio.cloudmachine.request3;

import com.google.protobuf.ByteString;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;

/**
 * Base of the app's protobuf requests: a command's message goes out in an Envelope whose header
 * names the command (the reply comes back in the same form); a named request carries the
 * RequestHead of newRequest inside its own message instead.
 */
public abstract class ProtoRequestBase {

    public static ApiResult.Envelope buildRequest(int command, byte[] requestData) {
        ApiResult.Header.Builder header = ApiResult.Header.newBuilder()
                .setCommand(command)
                .setRequestType(ApiResult.RequestType.RT_User);
        return ApiResult.Envelope.newBuilder()
                .setVersion(0)
                .setHeader(header)
                .setBody(ByteString.copyFrom(requestData))
                .build();
    }

    public static ApiResult.RequestHead newRequest(String cmd) {
        return ApiResult.RequestHead.newBuilder()
                .setCmd(cmd)
                .setRequestId(NetManager.getInstance().newRequestId(cmd))
                .build();
    }
}
