/*
 * Sends nickname-service requests. Each method fills one field of a NicknameMessage with result 0
 * and a type value, 1 for a nickname change and 2 for a push id. It wraps the message with ID 3127
 * through buildRequest and sends the envelope bytes to AppConfig2.NICKNAME_SERVICE. MessageDecoder
 * parses replies to 3127 as NicknameMessage, the same type these methods send.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.NicknameProto;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 3127 requests.
 */
public class NameRequests extends ProtoRequestBase {

    /**
     * The nickname goes into a NicknameChange as given, under type 1.
     */
    public static boolean sendNameChange(String nickName, NetCallback callback) {
        NicknameProto.NicknameChange details = NicknameProto.NicknameChange.newBuilder()
                .setNickname(nickName)
                .build();
        ApiResult.Envelope wrapper = buildRequest(3127,
                NicknameProto.NicknameMessage.newBuilder()
                        .setResult(0)
                        .setType(1)
                        .setNicknameChange(details)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.NICKNAME_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Type 2 sends the device's push id (BaseAccountActivity, after a login) to NICKNAME_SERVICE.
     */
    public static boolean uploadPushId(String pushId, NetCallback callback) {
        // setPushId receives the PushId builder rather than a built message, and the generated
        // setter builds it when it is called.
        ApiResult.Envelope wrapper = buildRequest(3127,
                NicknameProto.NicknameMessage.newBuilder()
                        .setResult(0)
                        .setType(2)
                        .setPushId(NicknameProto.PushId.newBuilder().setPushId(pushId))
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.NICKNAME_SERVICE, wrapper.toByteArray(), callback);
    }
}
