package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.NicknameProto;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.net.ResponseHandler;

/**
 * Handles decoding of protobuf messages based on their type ID.
 */
public class MessageDecoder implements ResponseHandler.Decoder {

    @Override
    public Response parseResponse(byte[] bytes, String message) {
        return null;
    }

    /**
     * Decode a protobuf message based on its type ID.
     * @param type the type of the message
     * @param args the container result containing the message data
     * @return the decoded message, or null for an unknown type
     * @throws InvalidProtocolBufferException if decoding fails
     */
    @Override
    public Object decodeMessage(int type, ApiResult.Envelope args) throws InvalidProtocolBufferException {
        Message result = null;
        // Each case must match the ID that the request classes pass to buildRequest: 3100, 3127,
        // 4010, 4011, 4044 and 4100. An ID with no case matches nothing, and result stays null.
        switch (type) {
            case 3100:
                result = AccountProto.AccountResponse.parseFrom(args.getBody());
                break;
            case 3127:
                result = NicknameProto.NicknameMessage.parseFrom(args.getBody());
                break;
            case 4010:
                result = MyGameRecord.MyMachineResponse.parseFrom(args.getBody());
                break;
            case 4011:
                result = ClearProtocol.ClearResponse.parseFrom(args.getBody());
                break;
            case 4044:
                result = OrderData.BalanceResponse.parseFrom(args.getBody());
                break;
            case 4100:
                result = NotificationResponseProto.NotificationRes.parseFrom(args.getBody());
                break;
        }
        // A null return means the type was not one of the known IDs.
        return result;
    }
}
