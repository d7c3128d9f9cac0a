package com.veltevio.cloudmachine.network;

import com.veltevio.cloudmachine.net.ResponseDispatcher;
import com.veltevio.cloudmachine.net.ResponseHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reply decoders the app registers at start (InitManager: MessageDecoder, device.ResponseParser;
 * CloudMachineSdk: request2.ActionResponseParser); net.ResponseHandler asks them in this order.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final List<ResponseHandler.Decoder> decoders = new CopyOnWriteArrayList<>();
    private final List<ResponseDispatcher.Parser> parsers = new CopyOnWriteArrayList<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void register(ResponseHandler.Decoder decoder) {
        decoders.add(decoder);
    }

    public void register(ResponseDispatcher.Parser parser) {
        parsers.add(parser);
    }

    public List<ResponseHandler.Decoder> getDecoders() {
        return decoders;
    }

    public List<ResponseDispatcher.Parser> getParsers() {
        return parsers;
    }
}
