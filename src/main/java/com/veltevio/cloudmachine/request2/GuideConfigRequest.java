/*
 * Asks the server for guide configuration by sending an empty query as command 2204 in the
 * standard envelope, posted to ApiUrls.guideConfigUrl.
 */
package com.veltevio.cloudmachine.request2;

import com.veltevio.cloudmachine.constants.ApiUrls;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.GuideConfigProto;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;

public class GuideConfigRequest extends ProtoRequestBase {
    public static boolean sendGuideConfig(NetCallback callback) {
        // The query has no fields set, so the request carries only the command, version and
        // subtype.
        GuideConfigProto.Query req = GuideConfigProto.Query.newBuilder().build();
        // ResponseParser maps command 2204 to PlayerProto.PlayerResponse, so that is the type a
        // reply decoded there will have.
        ApiResult.Envelope fullReq = buildRequest(2204, GuideConfigProto.Packet.newBuilder()
                .setVersion(0)
                .setSubType(1)
                .setQuery(req)
                .build().toByteArray());
        return NetManager.getInstance().sendRequest(ApiUrls.guideConfigUrl, fullReq.toByteArray(), callback);
    }
}
