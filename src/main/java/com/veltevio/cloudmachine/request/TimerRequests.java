package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 4100 requests.
 */
public class TimerRequests extends ProtoRequestBase {

    /**
     * Type 1 sends start and end exactly as given; nothing here orders or checks them.
     */
    public static boolean sendTimerRange(int startT, int endT, NetCallback callback) {
        NotificationResponseProto.TimerRange details = NotificationResponseProto.TimerRange.newBuilder()
                .setStart(startT)
                .setEnd(endT)
                .b();
        // The body is a NotificationListResponse, the same type MessageDecoder parses for ID 4100,
        // so requests and replies share one message type.
        ApiResult.Packet wrapper = buildRequest(4100,
                NotificationResponseProto.NotificationListResponse.newBuilder()
                        .setResult(0)
                        .setType(1)
                        .setTimerRange(details)
                        .b()
                        .aY());

        return NetManager.getInstance().sendRequest(AppConfig2.NOTIFICATION_SERVICE, wrapper.aY(), callback);
    }

    /**
     * Type 3 carries an empty TimerReset, so the request has no parameters beyond the type code.
     */
    public static boolean sendTimerReset(NetCallback callback) {
        NotificationResponseProto.TimerReset result = NotificationResponseProto.TimerReset.newBuilder().b();
        ApiResult.Packet wrapper = buildRequest(4100,
                NotificationResponseProto.NotificationListResponse.newBuilder()
                        .setResult(0)
                        .setType(3)
                        .setTimerReset(result)
                        .b()
                        .aY());

        return NetManager.getInstance().sendRequest(AppConfig2.NOTIFICATION_SERVICE, wrapper.aY(), callback);
    }
}
