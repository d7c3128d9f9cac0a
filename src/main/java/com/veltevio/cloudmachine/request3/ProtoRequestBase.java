package com.veltevio.cloudmachine.request3;

import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.request2.RequestFactory;

/**
 * Base of the app's protobuf requests: a command's message goes out in an Envelope whose header
 * names the command and the user (RequestFactory.buildRequest; the reply comes back in the same
 * form); a named request carries the RequestHead of newRequest inside its own message instead.
 */
public abstract class ProtoRequestBase extends RequestFactory {

    public static ApiResult.RequestHead newRequest(String cmd) {
        return ApiResult.RequestHead.newBuilder()
                .setCmd(cmd)
                .setRequestId(NetManager.getInstance().newRequestId(cmd))
                .build();
    }
}
