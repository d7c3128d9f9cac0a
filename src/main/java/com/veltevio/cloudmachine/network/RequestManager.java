package com.veltevio.cloudmachine.network;

import com.veltevio.cloudmachine.net.ResponseDispatcher;
import com.veltevio.cloudmachine.net.ResponseHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reply decoders the app registers at start (InitManager: MessageDecoder, device.ResponseParser;
 * CloudMachineSdk: request2.ActionResponseParser); net.ResponseHandler asks them in this order. One of
 * each class: a second registration (the app created again, e.g. in tests) takes the first one's place.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final List<ResponseHandler.Decoder> decoders = new CopyOnWriteArrayList<>();
    private final List<ResponseDispatcher.Parser> parsers = new CopyOnWriteArrayList<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ResponseHandler.Decoder decoder) {
        putOnce(decoders, decoder);
    }

    public synchronized void register(ResponseDispatcher.Parser parser) {
        putOnce(parsers, parser);
    }

    /** Adds item, or puts it in the place of the one of its class already there. */
    public static <T> void putOnce(List<T> list, T item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClass() == item.getClass()) {
                list.set(i, item);
                return;
            }
        }
        list.add(item);
    }

    public List<ResponseHandler.Decoder> getDecoders() {
        return decoders;
    }

    public List<ResponseDispatcher.Parser> getParsers() {
        return parsers;
    }
}
