/*
 * Sends notification-timer requests. Each method puts a timer payload into a
 * NotificationListResponse with result 0 and a type value, 1 for a range and 3 for a reset. It
 * wraps the message with ID 4100 through buildRequest and sends the envelope bytes to
 * AppConfig2.NOTIFICATION_SERVICE. The methods share no state and return NetManager's boolean
 * unchanged.
 */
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
     * startT and endT are copied into TimerRange as given. Nothing checks that start comes before
     * end, so a range such as start 600, end 300 is sent unchanged.
     */
    public static boolean sendTimerRange(int startT, int endT, NetCallback callback) {
        NotificationResponseProto.TimerRange details = NotificationResponseProto.TimerRange.newBuilder()
                .setStart(startT)
                .setEnd(endT)
                .build();
        // The body is a NotificationListResponse; MessageDecoder parses the replies to ID 4100 as
        // NotificationRes.
        ApiResult.Envelope wrapper = buildRequest(4100,
                NotificationResponseProto.NotificationListResponse.newBuilder()
                        .setResult(0)
                        .setType(1)
                        .setTimerRange(details)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.NOTIFICATION_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * The reset carries an empty TimerReset, so type 3 is its whole content.
     */
    public static boolean sendTimerReset(NetCallback callback) {
        NotificationResponseProto.TimerReset result = NotificationResponseProto.TimerReset.newBuilder().build();
        ApiResult.Envelope wrapper = buildRequest(4100,
                NotificationResponseProto.NotificationListResponse.newBuilder()
                        .setResult(0)
                        .setType(3)
                        .setTimerReset(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.NOTIFICATION_SERVICE, wrapper.toByteArray(), callback);
    }
}
