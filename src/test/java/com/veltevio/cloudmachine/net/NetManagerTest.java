/*
 * Checks how ControlRequests.sendPing reports each outcome to its StandIn.Reply. A reply body that
 * holds a server code arrives as success data. A 401, a closed port, an unparsable body and
 * another HTTP status each arrive as a failure code. setUp starts the AppServer, each test queues
 * what it should answer, and ping then blocks until the callback lands.
 */
package com.veltevio.cloudmachine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.request.ControlRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import standin.AppServer;

/** The results the callers handle besides a good reply: the codes NetManager hands to onFailure. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    /**
     * Sends one ping and waits for its callback. The returned Reply holds success or failure, and
     * each test reads the one it expects.
     */
    private static StandIn.Reply ping() throws InterruptedException {
        StandIn.Reply reply = new StandIn.Reply();
        ControlRequests.sendPing(reply);
        return reply.await();
    }

    @Test
    public void serverErrorCodeReachesTheCallerInTheReply() throws Exception {
        // The server code and message sit inside a normal body, so they travel as success data,
        // not as a failure code.
        server.reply(4044, 1, OrderData.BalanceResponse.newBuilder().setCode(1002).setMsg("服务已停止").build());

        OrderData.BalanceResponse body = (OrderData.BalanceResponse) ping().success.data;

        assertEquals(1002, body.getCode());
        assertEquals("服务已停止", body.getMsg());
    }

    @Test
    public void refusedAccountIsLoginExpired() throws Exception {
        server.replyStatus(4044, 1, 401);

        assertEquals(1001, ping().failure.code);
    }

    @Test
    public void unreachableServerIsNoNetwork() throws Exception {
        // Binding to port 0 gets a free port from the system. Closing it at once leaves a port
        // where nothing listens, so the connect is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // Pointing the order service at that port makes the ping fail to connect, which must give
        // code 1005 with no data.
        AppConfig2.ORDER_SERVICE = "http://127.0.0.1:" + closedPort + "/ygj_yunbi_status";

        StandIn.Reply reply = ping();

        assertEquals(1005, reply.failure.code);
        assertNull(reply.failure.data);
    }

    @Test
    public void replyThatDoesNotParseIsBadReply() throws Exception {
        server.replyRaw(4044, 1, "not a protobuf".getBytes("UTF-8"));

        assertEquals(1003, ping().failure.code);
    }

    @Test
    public void otherHttpStatusIsHandedOnAsTheCode() throws Exception {
        // Nothing is queued on the server here, and the test expects status 404 to reach onFailure
        // unchanged as the code.
        StandIn.Reply reply = ping();

        assertEquals(404, reply.failure.code);
        assertNull(reply.failure.data);
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sendPing returns false, and the server records no request.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertFalse(ControlRequests.sendPing(new StandIn.Reply()));
        assertEquals(0, server.requests().size());
    }
}
