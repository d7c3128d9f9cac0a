/*
 * Wraps a WebSocketClient whose callbacks arrive on the socket's own thread, and re-posts each of
 * them to the handler, so state changes and events happen on that thread. The state moves from NEW
 * to CONNECTED when the socket opens, and to REGISTERED once the join has been sent. CLOSED and
 * ERROR end the session. register flushes the queued messages in their original order, and
 * disconnect can wait for the socket's close through a latch.
 */
package com.fennoro.player;

import android.os.Handler;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One signalling WebSocket to the card, in eventName/data JSON. Joining the room ("__join") is
 * sent as soon as both the socket is open and register was called; messages sent before that wait
 * in a queue. Every public method must run on the handler's thread, and every event is delivered
 * there.
 */
public class WebSocketChannelClient {
    private static final String TAG = "WSChannelRTCClient";
    /**
     * Upper bound on how long disconnect(true) waits for the socket's close.
     */
    private static final int CLOSE_TIMEOUT_MS = 1000;

    /**
     * CLOSED and ERROR are final. send drops messages in either state, and neither reportError nor
     * onClose reports again.
     */
    public enum WebSocketConnectionState { NEW, CONNECTED, REGISTERED, CLOSED, ERROR }

    /** Called on the handler's thread. */
    public interface WebSocketChannelEvents {
        void onWebSocketMessage(String message);

        void onWebSocketClose();

        void onWebSocketError(String description);
    }

    private final Handler handler;
    private final WebSocketChannelEvents events;
    /**
     * Holds messages sent while NEW or CONNECTED until register sends them.
     */
    private final List<String> sendQueue = new ArrayList<String>();
    private WebSocketClient ws;
    /**
     * Counted down directly on the socket thread. This lets disconnect wait on the handler thread,
     * which could not run a posted task while it is blocked.
     */
    private CountDownLatch closed;
    /**
     * Kept so that onOpen can join the room if register was called before the socket opened.
     */
    private String roomId;
    private String clientId;
    private WebSocketConnectionState state = WebSocketConnectionState.NEW;

    public WebSocketChannelClient(Handler handler, WebSocketChannelEvents events) {
        this.handler = handler;
        this.events = events;
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    public void connect(final String wsUrl) {
        checkThread();
        // connect works only once per instance. A second call, even after a close, is refused.
        if (state != WebSocketConnectionState.NEW) {
            Log.e(TAG, "WebSocket is already connected.");
            return;
        }
        Log.d(TAG, "Connecting WebSocket to: " + wsUrl);
        try {
            // The latch is created before the socket, so onClose always finds it.
            closed = new CountDownLatch(1);
            ws = new WebSocketClient(new URI(wsUrl)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "WebSocket connection opened to: " + wsUrl);
                            // If disconnect ran before the socket opened, the state is CLOSED, so
                            // nothing is sent and the state is not reset.
                            if (state == WebSocketConnectionState.NEW) {
                                state = WebSocketConnectionState.CONNECTED;
                                if (roomId != null) {
                                    register(roomId, clientId);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Messages that arrive while NEW, CLOSED or ERROR are dropped.
                            if (state == WebSocketConnectionState.CONNECTED
                                    || state == WebSocketConnectionState.REGISTERED) {
                                events.onWebSocketMessage(message);
                            }
                        }
                    });
                }

                @Override
                public void onClose(int code, final String reason, boolean remote) {
                    // Counted down before the post, so a handler thread blocked in
                    // disconnect(true) is released.
                    closed.countDown();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "WebSocket connection closed: " + reason + ", state: " + state);
                            // A close this side asked for (state already CLOSED) is not reported.
                            if (state != WebSocketConnectionState.CLOSED) {
                                state = WebSocketConnectionState.CLOSED;
                                events.onWebSocketClose();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    reportError("WebSocket error: " + e);
                }
            };
            // The call returns at once, and the socket opens in the background, ending in onOpen
            // or onError.
            ws.connect();
        } catch (URISyntaxException e) {
            // A URL that cannot be parsed leaves ws null and moves the state to ERROR once the
            // post runs.
            reportError("URI error: " + e.getMessage());
        }
    }

    /** Joins room roomId as clientId now if the socket is open, else as soon as it opens. */
    public void register(final String roomId, final String clientId) {
        checkThread();
        this.roomId = roomId;
        this.clientId = clientId;
        // In NEW, the values are only stored, for onOpen to use. When already REGISTERED, the new
        // values are stored but no second join is sent.
        if (state != WebSocketConnectionState.CONNECTED) {
            Log.w(TAG, "WebSocket register() in state " + state);
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("room", roomId);
            data.put("clientId", clientId);
            json.put("eventName", "__join");
            json.put("data", data);
        } catch (JSONException e) {
            reportError("WebSocket register JSON error: " + e.getMessage());
            return;
        }
        Log.d(TAG, "C->WSS: " + json);
        ws.send(json.toString());
        // The state is set before the flush so that send writes straight to the socket. In
        // CONNECTED, send would instead add to the very queue being iterated.
        state = WebSocketConnectionState.REGISTERED;
        for (String message : sendQueue) {
            send(message);
        }
        sendQueue.clear();
    }

    public void send(String message) {
        checkThread();
        switch (state) {
            case NEW:
            case CONNECTED:
                // Sent once registered.
                Log.d(TAG, "WS ACC: " + message);
                sendQueue.add(message);
                return;
            case ERROR:
            case CLOSED:
                Log.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                Log.d(TAG, "C->WSS: " + message);
                ws.send(message);
                break;
        }
    }

    /** Closes the socket; with waitForComplete, waits up to 1 s for the close to finish. */
    public void disconnect(boolean waitForComplete) {
        checkThread();
        Log.d(TAG, "Disconnect WebSocket. State: " + state);
        // The state is set first, so the onClose that follows this close is not reported as the
        // other side closing.
        state = WebSocketConnectionState.CLOSED;
        if (ws == null) {
            return;
        }
        ws.close();
        if (waitForComplete) {
            try {
                // This blocks the handler thread for up to 1000 ms. A timeout is only logged.
                if (!closed.await(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "Wait error: WebSocket close timed out");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Wait error: " + e);
            }
        }
        Log.d(TAG, "Disconnecting WebSocket done.");
    }

    private void checkThread() {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first error is reported. Errors after a close, such as those raised
                // during shutdown, are not reported.
                if (state != WebSocketConnectionState.ERROR && state != WebSocketConnectionState.CLOSED) {
                    state = WebSocketConnectionState.ERROR;
                    events.onWebSocketError(errorMessage);
                }
            }
        });
    }
}
