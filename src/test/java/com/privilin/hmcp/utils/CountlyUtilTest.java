/*
 * Checks that CountlyUtil keeps an event recorded before init and sends it once init supplies a
 * server URL and app key, alongside events recorded afterwards. A local HttpServer on the loopback
 * interface logs each request to /i as its method and body. The test waits for exactly two
 * requests, then checks their event IDs, event data, app key, event key and cloud ID. tearDown
 * undoes init and stops the server so the next test starts without either.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CountlyUtilTest {
    /**
     * The server's handler thread writes this list while the test thread reads it, which is why it
     * is a copy-on-write list. Each entry is the method, a space, then the body decoded as UTF-8.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        // Resets CountlyUtil's static state, which would otherwise carry into the next test that
        // uses it.
        CountlyUtil.unInit();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void eventsKeptBeforeInitAndRecordedAfterItReachTheDataPoint() throws Exception {
        // Port 0 lets the system pick a free port; the test reads it back from getAddress() when
        // it builds the URL it passes to init.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
                // A length of -1 sends no response body, so closing the exchange right after this
                // is enough.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        CountlyUtil.closeCache(); // drops what earlier tests' screens kept before an init
        CountlyUtil.openCache();
        CountlyUtil.mCloudID = "phone-7";

        CountlyUtil.recordEvent("10012");
        CountlyUtil.recordEvent("99999");
        CountlyUtil.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort(), "key-1");
        CountlyUtil.recordEvent("13006", "no phone");

        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until two requests arrive. The extra 200 ms sleep then leaves time
        // for a third request, which the size check would catch.
        while (received.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(received.toString(), 2, received.size());
        String all = received.toString();
        assertTrue(all, all.contains("\"eventID\":\"10012\""));
        assertTrue(all, all.contains("\"eventID\":\"13006\"") && all.contains("\"eventData\":\"no phone\""));
        // Event 99999 was recorded before init, like 10012, but it must appear in no request.
        assertTrue(all, !all.contains("99999"));
        for (String request : received) {
            // Every body starts with the form field app_key, so the key given to init reaches each
            // request.
            assertTrue(request, request.startsWith("POST app_key=key-1&timestamp="));
            assertTrue(request, request.contains("\"key\":\"HMCPAndroidEvent\"") && request.contains("\"cloudID\":\"phone-7\""));
        }
    }
}
