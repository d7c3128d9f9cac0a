// Stand-in for the cloud-phone service (a server that commands cloud phones, not rebuilt) and the
// phone's channels. Its API (POST /phone//{id}[/{action}], on the app-server stand-in's host and
// port, where the server-host setting sends the SDK's requests) answers each action with the JSON
// the run registered for it ("query" is the bare phone path; nothing registered gives 404), and one
// WebSocket server on this machine stands for the phone's channels (access, input), whose URLs the
// run puts in its replies (channelUrl). It records "path body" for each request, and
// "open path signature", "path text" and "close path" for the channels.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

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

public final class CloudPhoneStandIn {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> channels = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private WebSocketServer sockets;
    private static CloudPhoneStandIn running;

    /** The service of this run, started at the first call, its API served by the app server's stand-in. */
    public static synchronized CloudPhoneStandIn start(AppServer server) throws Exception {
        if (running != null) {
            return running;
        }
        final CloudPhoneStandIn s = new CloudPhoneStandIn();
        server.mount("/phone/", new HttpHandler() {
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
        if (!started.await(5, TimeUnit.SECONDS)) {
            throw new IOException("phone channels did not start");
        }
        running = s;
        return s;
    }

    public void reply(String action, String json) {
        replies.put(action, json);
    }

    /** Forgets the registered replies and what was recorded. */
    public void reset() {
        replies.clear();
        requests.clear();
        channels.clear();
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

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
