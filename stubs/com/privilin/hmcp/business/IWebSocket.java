// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the session's WebSocket channels (access and instance); events come on the main thread.
package com.privilin.hmcp.business;

import java.util.Map;

public interface IWebSocket {
    interface Callback {
        void onOpen(WebSocketManager.WebSocketType type);

        void onMessage(WebSocketManager.WebSocketType type, String text);

        /** The channel closed or failed without being asked to. */
        void onClose(WebSocketManager.WebSocketType type, String reason);
    }

    void addCallback(Callback callback);

    void connect(WebSocketManager.WebSocketType type, String url, Map<String, String> headers);

    void disconnect(WebSocketManager.WebSocketType type);

    /** false when the channel is not open. */
    boolean sendTextMessage(WebSocketManager.WebSocketType type, String text);

    boolean isConnect(WebSocketManager.WebSocketType type);
}
