// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the WebSocket channels, one client (Java-WebSocket) per type.
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.utils.LogUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketManager implements IWebSocket {
    private static final String TAG = "WebSocketManager";

    public enum WebSocketType {
        TYPE_INSTANCE, TYPE_ACCESS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<WebSocketType, WebSocketClient> clients = new EnumMap<>(WebSocketType.class);
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public WebSocketManager(Context context) {
    }

    @Override
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void connect(final WebSocketType type, String url, Map<String, String> headers) {
        disconnect(type);
        WebSocketClient client = new WebSocketClient(URI.create(url), headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                post(this, type, 0, null);
            }

            @Override
            public void onMessage(String message) {
                post(this, type, 1, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                post(this, type, 2, code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                LogUtils.e(TAG, type + " " + ex);
            }
        };
        synchronized (clients) {
            clients.put(type, client);
        }
        LogUtils.i(TAG, "connect " + type + " " + url);
        client.connect();
    }

    /** Events of a client that was replaced or disconnected meanwhile are dropped. */
    private void post(final WebSocketClient client, final WebSocketType type, final int event, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (clients) {
                    if (clients.get(type) != client) {
                        return;
                    }
                    if (event == 2) {
                        clients.remove(type);
                    }
                }
                for (Callback callback : callbacks) {
                    if (event == 0) {
                        callback.onOpen(type);
                    } else if (event == 1) {
                        callback.onMessage(type, text);
                    } else {
                        callback.onClose(type, text);
                    }
                }
            }
        });
    }

    @Override
    public void disconnect(WebSocketType type) {
        WebSocketClient client;
        synchronized (clients) {
            client = clients.remove(type);
        }
        if (client != null) {
            client.close();
        }
    }

    @Override
    public boolean sendTextMessage(WebSocketType type, String text) {
        WebSocketClient client;
        synchronized (clients) {
            client = clients.get(type);
        }
        if (client == null || !client.isOpen()) {
            LogUtils.e(TAG, type + " not open, dropped: " + text);
            return false;
        }
        client.send(text);
        return true;
    }

    @Override
    public boolean isConnect(WebSocketType type) {
        synchronized (clients) {
            WebSocketClient client = clients.get(type);
            return client != null && client.isOpen();
        }
    }
}
