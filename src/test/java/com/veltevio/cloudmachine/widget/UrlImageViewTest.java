/*
 * Serves a 6 by 4 PNG from a JDK HttpServer on the loopback address and counts the requests it
 * gets. The test checks that UrlImageView shows the image at that size and that a second view for
 * the same URL shows it with no second request. waitForBitmap polls up to 200 times with 25 ms
 * sleeps, about five seconds, idling the main looper on each pass so that work posted there has
 * run.
 */
package com.veltevio.cloudmachine.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** An image view showing the picture a server serves: downloaded once, decoded, then shown. */
@RunWith(RobolectricTestRunner.class)
public class UrlImageViewTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // A blank image encoded as PNG with the JDK's ImageIO; only its width and height are
        // checked.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which the test reads back from getAddress; a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Counted on every hit, before the body is sent.
                requests.incrementAndGet();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // Sending the body length up front gives a fixed-length reply, which close then
                // ends.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static Bitmap waitForBitmap(UrlImageView view) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Runs work posted to the main looper, where the drawable is set, before checking it.
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no image shown");
    }

    @Test
    public void showsTheServedImageAndFetchesItOnce() throws Exception {
        // The nanoTime query makes the URL new for this run, so nothing cached under it earlier
        // can answer the first request.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png?v=" + System.nanoTime();
        UrlImageView first = new UrlImageView(RuntimeEnvironment.getApplication());
        first.setImage(url);
        Bitmap bitmap = waitForBitmap(first);
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertEquals(url, first.getUrl());

        UrlImageView second = new UrlImageView(RuntimeEnvironment.getApplication());
        second.setImage(url);
        assertTrue(waitForBitmap(second).getWidth() == 6);
        // One request for two views shows that the second view took the image without fetching it
        // again.
        assertEquals(1, requests.get());
    }
}
