/*
 * Exercises the JavaScript bridge that SimpleWebViewActivity registers as JsBridge. Each test
 * calls its callNative(cmd, param, callback) method directly by reflection, runs the main looper,
 * and then checks what the app did: the share sheet and clipboard, toasts, titles, closing, a
 * script answered to the page, and a balance request sent by the home screen. setUp opens a
 * recharge page for every test, and tearDown logs out because some tests save a user in the shared
 * UserSession.
 */
package com.veltevio.cloudmachine.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.module.main.MainActivity;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.AppServer;

/** The web page screen and what its page asks of the app through window.JsBridge.callNative. */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {
    private SimpleWebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("webview_url", "https://pay.example/charge.html").putExtra("webview_title", "充值");
        page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        webView = (WebView) page.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        UserSession.logout();
    }

    /**
     * The bridge is fetched from the WebView shadow under the name the page uses, and its method
     * is found by name and three String parameters; setAccessible lets the call succeed even if
     * the bridge class is not public.
     */
    private void callNative(String cmd, String param, String callback) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("JsBridge");
        Method method = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, cmd, param, callback);
        // Idling the main looper runs whatever the bridge posted to the main thread, so the
        // screen's reaction is visible when callNative returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareOpensTheShareSheetForThePagesLink() throws Exception {
        // The share parameter is a JSON object; an empty shareIcon still opens the sheet.
        callNative("share", "{\"shareIcon\":\"\",\"shareTitle\":\"邀请好友\",\"shareContent\":\"送云币\","
                + "\"shareUrl\":\"https://invite.example/?u=42\"}", "onShared");

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.findViewById(R.id.widget_share_grid);
        // Item 5 of the sheet's grid is clicked with position and id 5, and it copies the shareUrl
        // to the clipboard.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://invite.example/?u=42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rechargeResultMakesTheHomeScreenAskTheBalanceAndClosesThePage() throws Exception {
        AppServer server = StandIn.start();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42").build(), "alice");
        // The home screen must be running and must have made its first 4010 and 4044 requests
        // before the recharge result arrives; reset then clears the record, so only requests made
        // after the callback count.
        AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        StandIn.runUntil(() -> asked(server, 4010) && asked(server, 4044));
        server.reset();

        // A result of 0 makes the home screen ask for 4044 again and finishes the page.
        callNative("rechargeCallback", "{\"result\":0}", "");

        StandIn.runUntil(() -> asked(server, 4044));
        assertTrue(asked(server, 4044));
        assertTrue(page.isFinishing());
        AppStart.closeAll();
    }

    /**
     * Reports whether any recorded request carried the given command, whatever its type.
     */
    private static boolean asked(AppServer server, int command) {
        for (AppServer.Request request : server.requests()) {
            if (request.command == command) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getAuthenticationAnswersWithTheSessionsUser() throws Exception {
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42")
                .setNickName("阿狸").setVipLevel(3).build(), "alice");

        callNative("getAuthentication", "", "onAuth");

        // The answer reaches the page as a loaded javascript: URL that calls the named callback
        // with 200 and the session's token, uid, nickname and VIP level as quoted strings.
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:void((function(){onAuth(200,{login_Key:'key-42',"));
        assertTrue(script, script.contains("uin:'42'"));
        assertTrue(script, script.contains("nick_name:'阿狸',vip_level:'3'"));
    }

    @Test
    public void toastAndTitleCommandsReachTheScreen() throws Exception {
        // For these two commands the param is plain text, not JSON.
        callNative("showToast", "已领取", "");
        callNative("setWebViewTitle", "我的云币", "");

        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        assertEquals("我的云币", ((TextView) page.findViewById(R.id.mid_title)).getText().toString());
    }

    @Test
    public void closeWebViewClosesThePage() throws Exception {
        assertFalse(page.isFinishing());
        callNative("closeWebView", "", "");
        assertTrue(page.isFinishing());
    }
}
