package com.veltevio.cloudmachine.net;

import com.google.protobuf.InvalidProtocolBufferException;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.network.RequestManager;
import com.veltevio.cloudmachine.proto.ApiResult;

/**
 * Turns a reply's bytes into a Response: an Envelope whose header.command picks the registered
 * decoder or parser that reads its body (a named request's reply is read by its name instead).
 */
public class ResponseHandler {

    public interface Decoder {
        /** A named request's bare reply, or null for a name it doesn't know. */
        Response parseResponse(byte[] bytes, String cmd);

        /** The reply's body read as the message of its command, or null for a command it doesn't know. */
        Object decodeMessage(int cmd, ApiResult.Envelope reply) throws InvalidProtocolBufferException;
    }

    static Response handle(byte[] reply, String requestName) {
        RequestManager manager = RequestManager.getInstance();
        if (requestName != null) {
            for (Decoder decoder : manager.getDecoders()) {
                Response response = decoder.parseResponse(reply, requestName);
                if (response != null) {
                    return response;
                }
            }
            for (ResponseDispatcher.Parser parser : manager.getParsers()) {
                Response response = parser.parseRequest(reply, requestName);
                if (response != null) {
                    return response;
                }
            }
            return response(NetManager.CODE_BAD_REPLY, null);
        }
        try {
            ApiResult.Envelope envelope = ApiResult.Envelope.parseFrom(reply);
            int cmd = envelope.getHeader().getCommand();
            for (Decoder decoder : manager.getDecoders()) {
                Object data = decoder.decodeMessage(cmd, envelope);
                if (data != null) {
                    return response(NetManager.CODE_OK, data);
                }
            }
            for (ResponseDispatcher.Parser parser : manager.getParsers()) {
                Object data = parser.parseCommand(cmd, envelope);
                if (data != null) {
                    return response(NetManager.CODE_OK, data);
                }
            }
            Logger.error("ResponseHandler", "no decoder for command " + cmd);
        } catch (InvalidProtocolBufferException e) {
            Logger.error("ResponseHandler", e);
        }
        return response(NetManager.CODE_BAD_REPLY, null);
    }

    static Response response(int code, Object data) {
        Response response = new Response();
        response.code = code;
        response.data = data;
        return response;
    }
}
