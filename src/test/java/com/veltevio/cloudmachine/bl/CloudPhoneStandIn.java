package com.veltevio.cloudmachine.bl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ServerHost;

/**
 * The cloud-phone service on this machine, for the tests. Its API (POST /phone//{id}[/{action}],
 * reached through the server-host setting) answers each action with the JSON the test registered
 * for it ("query" is the bare phone path; nothing registered gives 404), and one WebSocket server
 * stands for the phone's channels (access, input). It records "path body" for each request, and
 * "open path", "path text" and "close path" for the channels.
 */
public final class CloudPhoneStandIn {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> channels = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private HttpServer http;
    private WebSocketServer sockets;

    public static CloudPhoneStandIn start() throws Exception {
        final CloudPhoneStandIn s = new CloudPhoneStandIn();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/phone/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String rest = path.substring("/phone//".length());
                String action = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1) : "query";
                s.requests.add(path + " " + read(exchange.getRequestBody()));
                String reply = s.replies.get(action);
                byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        s.http.start();
        final CountDownLatch started = new CountDownLatch(1);
        s.sockets = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                s.channels.add(("open " + handshake.getResourceDescriptor() + " " + handshake.getFieldValue("signature")).trim());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                s.channels.add("close " + conn.getResourceDescriptor());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                s.channels.add(conn.getResourceDescriptor() + " " + message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        s.sockets.setConnectionLostTimeout(1); // a channel dropped without its close frame counts as closed within 2 s
        s.sockets.start();
        started.await(5, TimeUnit.SECONDS);
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + s.http.getAddress().getPort());
        return s;
    }

    public void reply(String action, String json) {
        replies.put(action, json);
    }

    /** The phone speaks: text to the app on each open channel of this path. */
    public void send(String path, String text) {
        for (WebSocket conn : sockets.getConnections()) {
            if (conn.getResourceDescriptor().startsWith(path)) {
                conn.send(text);
            }
        }
    }

    public String channelUrl(String path) {
        return "ws://127.0.0.1:" + sockets.getPort() + path;
    }

    public void stop() throws InterruptedException {
        System.clearProperty(ServerHost.PROPERTY);
        http.stop(0);
        sockets.stop(1000);
    }

    /** Runs the main looper until the condition holds, for 10 s at most; tells whether it held. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
