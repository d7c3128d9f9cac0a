/*
 * Opens AboutActivity and checks its version line, the customer-service QQ row and the
 * user-protocol link. With no QQ installed, tapping the row copies the number to the clipboard and
 * says so in a toast. open_protocol starts the web view screen with the protocol title and an
 * address ending in /protocols.html.
 */
package com.veltevio.cloudmachine.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About: the version, the customer-service QQ row and the user protocol. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void withoutQqTheNumberIsCopiedAndTheProtocolOpens() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本：1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        TextView qq = screen.findViewById(R.id.tv_qq);
        assertEquals("客服QQ：10000000", qq.getText().toString());

        // QQ is not installed under the test runner, so the click takes the branch that copies to
        // the clipboard.
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the bare number, without the row's label.
        assertEquals("10000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("检测到你暂未安装QQ，已把QQ号码复制到黏贴板", ShadowToast.getTextOfLatestToast());

        // Called directly with a null view, which the test shows is accepted.
        screen.open_protocol(null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("webview_title"));
        assertTrue(web.getStringExtra("webview_url").endsWith("/protocols.html"));
    }
}
