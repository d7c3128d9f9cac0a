package com.veltevio.cloudmachine.net;

import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.cloudmachine.proto.ApiResult;

/**
 * Holds the parser form of a reply decoder (device.ResponseParser, request2.ActionResponseParser),
 * registered with network.RequestManager beside the ResponseHandler.Decoder ones.
 */
public class ResponseDispatcher {

    public interface Parser {
        /** The reply's body read as the message of its command, or null for a command it doesn't know. */
        Object parseCommand(int cmd, ApiResult.Envelope reply) throws InvalidProtocolBufferException;

        /** A named request's bare reply (see ProtoRequestBase.newRequest), or null for a name it doesn't know. */
        Response parseRequest(byte[] bytes, String cmd);
    }
}
