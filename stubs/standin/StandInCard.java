// Stand-in for the streaming card (a device, not rebuilt) that the native player logs in to: on
// this machine, at the player's own login port (AppPlayer's 10078) and the two after it, the ports
// the player derives from it. On 10078 a signalling WebSocket answers a join with _peers and an
// offer, and the player's answer with an ICE candidate, as WebSocketRTCClient expects; 10079
// (command port) and 10080 (input channel) record what they get, and the input channel sends a
// heartbeat back every second. The server-host setting (ServerHost) names this machine's host.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class StandInCard {
    /** The player's login port (AppPlayer's default), where the card signals. */
    public static final int PORT = 10078;
    static final String OFFER = "v=0\r\no=- 1 2 IN IP4 10.0.0.9\r\ns=-\r\nt=0 0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=rtpmap:96 H264/90000\r\na=sendonly\r\n";
    static final byte[] HEART = new byte[20];

    static {
        HEART[16] = 0x7e;
    }

    public final List<String> signals = new CopyOnWriteArrayList<String>();
    public final List<String> commands = new CopyOnWriteArrayList<String>();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final WebSocketServer signalling;
    private final ServerSocket commandPort;
    private final ServerSocket inputPort;
    private static StandInCard running;

    /** The card of this run, started at the first call. */
    public static synchronized StandInCard start() throws Exception {
        if (running == null) {
            running = new StandInCard();
        }
        return running;
    }

    private StandInCard() throws Exception {
        commandPort = bind(PORT + 1);
        inputPort = bind(PORT + 2);
        final CountDownLatch started = new CountDownLatch(1);
        signalling = new WebSocketServer(new InetSocketAddress("127.0.0.1", PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                signals.add(message);
                try {
                    answer(conn, new JSONObject(message).optString("eventName"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            private void answer(WebSocket conn, String event) throws JSONException {
                if (event.equals("__join")) {
                    conn.send("{\"eventName\":\"_peers\",\"data\":{\"connections\":[\"card-1\"],\"you\":\"player-1\"}}");
                    conn.send(new JSONObject().put("eventName", "_offer").put("data", new JSONObject()
                            .put("sdp", new JSONObject().put("type", "offer").put("sdp", OFFER))
                            .put("socketId", "card-1")).toString());
                } else if (event.equals("__answer")) {
                    conn.send("{\"eventName\":\"_ice_candidate\",\"data\":{\"label\":0,\"socketId\":\"card-1\","
                            + "\"candidate\":\"candidate:1 1 udp 2122260223 10.0.0.9 40000 typ host\"}}");
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        signalling.setReuseAddr(true);
        signalling.start();
        if (!started.await(5, TimeUnit.SECONDS)) {
            throw new IOException("signalling server did not start on " + PORT);
        }
        accept(commandPort, false);
        accept(inputPort, true);
    }

    public synchronized byte[] input() {
        return input.toByteArray();
    }

    /** Forgets what the card got. */
    public synchronized void reset() {
        signals.clear();
        commands.clear();
        input.reset();
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        return socket;
    }

    private void accept(final ServerSocket server, final boolean inputChannel) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket, inputChannel);
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(final Socket socket, boolean inputChannel) {
        try {
            if (!inputChannel) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    commands.add(line);
                }
                return;
            }
            daemon(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        while (true) {
                            out.write(HEART);
                            out.flush();
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // the player hung up
                    }
                }
            });
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (this) {
                    input.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the player hung up
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in-card");
        thread.setDaemon(true);
        thread.start();
    }
}
