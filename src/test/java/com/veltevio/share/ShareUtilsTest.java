/*
 * Robolectric tests that open the share bottom sheet the way a page does and check what each grid
 * row leads to. open() builds ShareParams, attaches the listener from
 * ShareUtils.createShareListener, then creates and shows the dialog. tap() clicks one row and
 * drains the main looper, so the test can then read the clipboard, the latest toast, the started
 * intent and whether the sheet still shows. The download test serves a generated PNG from a local
 * HttpServer and polls until an activity start appears. tearDown clears the DialogManager
 * singleton's loading dialog and stops the server, so neither carries over to the next test.
 */
package com.veltevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.widget.GridView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.share.qq.ShareToQQActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** The share sheet as a page opens it: a listener that toasts the result, a row per target. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * The copy-link test expects exactly this string on the clipboard.
     */
    private static final String URL = "https://share.example/page?id=7";
    private Activity activity;
    /**
     * Only serveImage sets this, so it stays null in the tests that share a local path.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so the dialog has a live window to show in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // DialogManager is a process-wide singleton, so a loading dialog left by one test would
        // still be there when the next test checks isShowing.
        DialogManager.getInstance().dismissLoading();
        if (server != null) {
            server.stop(0);
        }
    }

    private BottomSheetDialog open(String image) {
        ShareParams params = new ShareParams("标题", URL, image, "内容", null);
        // The listener is built from the same params it is then set on, and it must be attached
        // before the dialog is created.
        params.setListener(ShareUtils.createShareListener(params));
        BottomSheetDialog dialog = ShareUtils.createShareDialog(activity, params);
        dialog.show();
        return dialog;
    }

    private static void tap(BottomSheetDialog dialog, int row) {
        GridView grid = (GridView) dialog.findViewById(R.id.widget_share_grid);
        // The rows must match ShareConfig.ITEM_TITLES one for one; otherwise the fixed indices 0,
        // 2 and 5 used below would point at other targets.
        assertEquals(ShareConfig.ITEM_TITLES.length, grid.getAdapter().getCount());
        // With a null convertView, getView builds a fresh row view; the row index serves as both
        // the position and the id.
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        // Runs everything posted to the main looper, so toasts, clipboard writes and dismissal are
        // done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyLinkRowPutsTheUrlOnTheClipboard() {
        BottomSheetDialog dialog = open("");
        tap(dialog, 5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Copying the link also closes the sheet.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatRowReportsNotInstalledAndKeepsTheSheet() {
        // A picture given as a local path (not http) is shared at once, no loading left open.
        BottomSheetDialog dialog = open("/sdcard/icon.png");
        tap(dialog, 0);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogManager.getInstance().isShowing(100002));
        // When the target app is missing, the sheet stays open so another row can be picked.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void qqRowWithoutQqReportsNotInstalledAndKeepsTheSheet() {
        BottomSheetDialog dialog = open("/sdcard/icon.png");
        tap(dialog, 2);
        // Robolectric only records activity starts, so the test builds ShareToQQActivity from the
        // recorded intent; the toast appears only once that activity runs.
        Robolectric.buildActivity(ShareToQQActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void qqRowSharesTheDownloadedPictureThenDeletesIt() throws Exception {
        String image = serveImage();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering this package with the shadow package manager makes the app count as
        // installed for this test.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        BottomSheetDialog dialog = open(image);
        tap(dialog, 2);
        Intent started = null;
        // The start does not come within one looper pass. The loop retries up to 200 times, 25 ms
        // apart (about 5 s), draining the looper each time.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("QQ share not started", started);
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertEquals(2, started.getIntExtra("cflag", 0));
        File picture = new File(started.getStringExtra("imageLocalUrl"));
        // The downloaded picture is saved in the share image cache and passed to the activity as a
        // local path.
        assertEquals(ShareConfig.IMAGE_CACHE_DIR, picture.getParent());
        assertTrue(picture.exists());

        // Running the activity finishes the share: it toasts, closes the sheet and deletes the
        // cached picture.
        Robolectric.buildActivity(ShareToQQActivity.class, started).setup();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(picture.exists());
    }

    private String serveImage() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 RGB image encoded by ImageIO gives a valid PNG body.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body length is known up front, so the reply is sent as fixed length.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The real port is read back from the bound address, and the nanoTime query makes each URL
        // distinct.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png?v=" + System.nanoTime();
    }
}
