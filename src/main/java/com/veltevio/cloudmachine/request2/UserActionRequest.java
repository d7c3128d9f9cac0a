/*
 * Sends a user action, given as a type and an int parameter, as command 1067 in the standard
 * envelope from RequestFactory. The reply is decoded by ActionResponseParser's 1067 case.
 */
package com.veltevio.cloudmachine.request2;

import com.veltevio.cloudmachine.config3.ServerUrls;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.UserActionProto;

public class UserActionRequest extends RequestFactory {
    public static boolean sendUserAction(int type, int param, NetCallback callback) {

        UserActionProto.Action body = UserActionProto.Action.newBuilder().setType(type).setParam(param).build();
        ApiResult.Envelope fullReq = buildRequest(1067, UserActionProto.Packet.newBuilder()
                .setVersion(0)
                .setSubType(1)
                .setAction(body)
                .build().toByteArray());
        // Posts to ServerUrls.baseUrl, which is null until ServerUrls.setTestingMode has run.
        return NetManager.getInstance().sendRequest(ServerUrls.baseUrl, fullReq.toByteArray(), callback);
    }
}
