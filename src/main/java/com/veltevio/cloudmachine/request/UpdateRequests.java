/*
 * Sends an update request without the buildRequest envelope that the other request classes use. It
 * builds an UpdateRequest holding a RequestHead named "REQUEST_UPDATE" and the device's common
 * head, and sends it with sendTrackedRequest to AppConfig2.UPDATE_SERVICE.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.VersionProto;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends update requests.
 */
public class UpdateRequests extends ProtoRequestBase {

    public static boolean sendUpdateRequest(NetCallback callback) {
        ApiResult.UserInfo2 header = DeviceInfo.buildCommonHead();
        ApiResult.RequestHead mh = newRequest("REQUEST_UPDATE");
        VersionProto.UpdateRequest vr = VersionProto.UpdateRequest.newBuilder()
                .setRequestHead(mh)
                .setCommonHead(header)
                .build();

        // The id passed along is read from the same head that is inside the serialized request, so
        // the tracked id and the request carry one value.
        return NetManager.getInstance().sendTrackedRequest(AppConfig2.UPDATE_SERVICE, vr.toByteArray(), callback, mh.getRequestId());
    }
}
