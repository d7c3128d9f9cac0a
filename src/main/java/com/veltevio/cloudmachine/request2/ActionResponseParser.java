/*
 * Decodes envelope bodies for the user-action (1067) and feedback (1001) commands, the ones
 * UserActionRequest and FeedbackRequest send. It offers no string-keyed parsing.
 */
package com.veltevio.cloudmachine.request2;

import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.net.ResponseDispatcher;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.FeedbackProto;
import com.veltevio.cloudmachine.proto.UserActionProto;
import com.google.protobuf.InvalidProtocolBufferException;

public class ActionResponseParser implements ResponseDispatcher.Parser {
    @Override
    public Object parseCommand(int cmd, ApiResult.Envelope resp) throws InvalidProtocolBufferException {
        switch (cmd) {
            case 1067:
                // Parses straight from the body ByteString, without the byte-array copy that
                // ResponseParser makes.
                return UserActionProto.Packet.parseFrom(resp.getBody());
            case 1001:
                return FeedbackProto.Packet.parseFrom(resp.getBody());
        }
        return null;
    }

    @Override
    public Response parseRequest(byte[] bytes, String cmd) {
        // Every string-keyed request yields null here instead of a Response.
        return null;
    }
}
