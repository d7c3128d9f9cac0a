// Stand-in for the app's own servers (accounts, orders, machines, notifications, ...: they command
// cloud machines and are not rebuilt): a plain HTTP server on 127.0.0.1 that reads each request with
// the project's own message classes (an Envelope whose header names the command, its body that
// command's message), answers with the reply the run registered for the command and the body's type
// (a message, or one the run makes of each request; HTTP 404 when none), and records each request
// for the run to read. start() points the "cloudmachine.server.host" setting (ServerHost) at it.
package standin;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.AppListProto;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.FeedbackProto;
import com.veltevio.cloudmachine.proto.GuideConfigProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.NicknameProto;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptResponseProto;
import com.veltevio.cloudmachine.proto.UserActionProto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class AppServer {

    /** A request as the server read it. */
    public static final class Request {
        public final String path;
        public final int command;
        public final int type;
        /** The body as its command's message; null when the command is unknown or the body unreadable. */
        public final Message body;
        /** The request's bytes as they came (a named request's own message, e.g. a ReportRequest). */
        public final byte[] bytes;

        Request(String path, int command, int type, Message body, byte[] bytes) {
            this.path = path;
            this.command = command;
            this.type = type;
            this.body = body;
            this.bytes = bytes;
        }
    }

    private static final Map<Integer, Parser<? extends Message>> REQUEST_BODIES = new HashMap<>();

    static {
        REQUEST_BODIES.put(3100, AccountProto.AccountMessage.parser());
        REQUEST_BODIES.put(3127, NicknameProto.NicknameMessage.parser());
        REQUEST_BODIES.put(4010, MyGameRecord.GameRecordMessage.parser());
        REQUEST_BODIES.put(4011, ClearProtocol.ClearMessage.parser());
        REQUEST_BODIES.put(4044, OrderData.OrderMessage.parser());
        REQUEST_BODIES.put(4100, NotificationResponseProto.NotificationListResponse.parser());
        REQUEST_BODIES.put(1001, FeedbackProto.Packet.parser());
        REQUEST_BODIES.put(1067, UserActionProto.Packet.parser());
        REQUEST_BODIES.put(2204, GuideConfigProto.Packet.parser());
        REQUEST_BODIES.put(2222, AppListProto.Packet.parser());
        REQUEST_BODIES.put(2202, ScriptListProto.ScriptListQuery.parser());
        REQUEST_BODIES.put(2201, ScriptResponseProto.ScriptDetailQuery.parser());
    }

    private static AppServer running;

    private final HttpServer server;
    private final Map<String, Object> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The server of this run (started on a free port at the first call) with the setting pointed at it. */
    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            running = new AppServer();
        }
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + running.port());
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Answers requests of this command and type with an Envelope around this reply message. */
    public void reply(int command, int type, Message reply) {
        replies.put(key(command, type), reply);
    }

    /** Answers requests of this command and type with an Envelope around the message made of each request. */
    public void reply(int command, int type, Function<Request, Message> reply) {
        replies.put(key(command, type), reply);
    }

    /** Answers requests of this command and type with these bytes as they are. */
    public void replyRaw(int command, int type, byte[] reply) {
        replies.put(key(command, type), reply);
    }

    /**
     * Answers requests to this path that no command reply is registered for (the named requests, sent
     * without an Envelope) with these bytes as they are.
     */
    public void replyRaw(String path, byte[] reply) {
        replies.put(path, reply);
    }

    /** Answers requests of this command and type with this HTTP status and no body. */
    public void replyStatus(int command, int type, int httpStatus) {
        replies.put(key(command, type), httpStatus);
    }

    /** Serves requests under this path with another stand-in's handler (the cloud-phone service). */
    public void mount(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The requests received since the last reset, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets the registered replies and the recorded requests. */
    public void reset() {
        replies.clear();
        requests.clear();
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        int command = 0;
        int type = 0;
        Message body = null;
        try {
            ApiResult.Envelope envelope = ApiResult.Envelope.parseFrom(bytes);
            command = envelope.getHeader().getCommand();
            Parser<? extends Message> parser = REQUEST_BODIES.get(command);
            if (parser != null) {
                body = parser.parseFrom(envelope.getBody());
                type = typeOf(body);
            }
        } catch (IOException e) {
            // recorded with command 0: not an Envelope
        }
        Request request = new Request(exchange.getRequestURI().getPath(), command, type, body, bytes);
        requests.add(request);

        Object reply = replies.get(key(command, type));
        if (reply == null) {
            reply = replies.get(exchange.getRequestURI().getPath());
        }
        if (reply instanceof Function) {
            reply = ((Function<Request, Message>) reply).apply(request);
        }
        int status = 200;
        byte[] out;
        if (reply instanceof Message) {
            out = ApiResult.Envelope.newBuilder()
                    .setHeader(ApiResult.Header.newBuilder().setCommand(command))
                    .setBody(((Message) reply).toByteString())
                    .build().toByteArray();
        } else if (reply instanceof byte[]) {
            out = (byte[]) reply;
        } else {
            status = reply instanceof Integer ? (Integer) reply : 404;
            out = (reply == null ? "no reply registered for command " + command + " type " + type : "").getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The body's "type" field (the request messages) or "sub_type" (the Packets). */
    private static int typeOf(Message body) {
        Descriptors.Descriptor descriptor = body.getDescriptorForType();
        Descriptors.FieldDescriptor field = descriptor.findFieldByName("type");
        if (field == null) {
            field = descriptor.findFieldByName("sub_type");
        }
        return field == null ? 0 : (Integer) body.getField(field);
    }

    private static String key(int command, int type) {
        return command + "/" + type;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
