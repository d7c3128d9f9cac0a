/*
 * Sends order-service requests. Each public method fills one payload message and nests it in an
 * OrderMessage with result 0 and a type value tied to that payload: ping 1, pair 3, group 7,
 * triple 9. It serializes that message and passes the bytes with ID 4044 to the inherited
 * buildRequest. The returned envelope is serialized again and handed to NetManager for
 * AppConfig2.ORDER_SERVICE with the caller's callback, and the boolean from that call is returned
 * unchanged. The methods share no state, so they can be called in any order.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 4044 requests.
 */
public class ControlRequests extends ProtoRequestBase {

    /**
     * The ping carries an empty PingRequest, so type value 1 and the ping field are all the
     * request holds.
     */
    public static boolean sendPing(NetCallback callback) {
        OrderData.PingRequest result = OrderData.PingRequest.newBuilder().build();
        // The packet is tagged 4044, so MessageDecoder parses replies as BalanceResponse. Outgoing
        // messages always set result to 0.
        ApiResult.Envelope wrapper = buildRequest(4044,
                OrderData.OrderMessage.newBuilder()
                        .setResult(0)
                        .setPing(result)
                        .setType(1)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.ORDER_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendPairValues(int first, int second, NetCallback callback) {
        // Example: sendPairValues(5, 8, cb) sends a PairRequest with first=5 and second=8 inside
        // an OrderMessage of type 3.
        OrderData.PairRequest entry = OrderData.PairRequest.newBuilder()
                .setFirst(first)
                .setSecond(second)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4044,
                OrderData.OrderMessage.newBuilder()
                        .setResult(0)
                        .setPair(entry)
                        .setType(3)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.ORDER_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendGroupValues(int first, int second, NetCallback callback) {
        // Same layout as the pair request, but the payload goes in the group field with type 7, so
        // the two requests differ only in that field and type value.
        OrderData.GroupRequest entry = OrderData.GroupRequest.newBuilder()
                .setFirst(first)
                .setSecond(second)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4044,
                OrderData.OrderMessage.newBuilder()
                        .setResult(0)
                        .setGroup(entry)
                        .setType(7)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.ORDER_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendTripleValues(int first, int second, int third, NetCallback callback) {
        // Protobuf builder setters are independent, so calling setSecond before setFirst does not
        // change the bytes, and each argument lands in its own named field.
        OrderData.TripleRequest triple = OrderData.TripleRequest.newBuilder()
                .setSecond(second)
                .setFirst(first)
                .setThird(third)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4044,
                OrderData.OrderMessage.newBuilder()
                        .setResult(0)
                        .setTriple(triple)
                        .setType(9)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.ORDER_SERVICE, wrapper.toByteArray(), callback);
    }
}
