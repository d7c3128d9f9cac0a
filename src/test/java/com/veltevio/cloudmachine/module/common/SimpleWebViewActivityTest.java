/*
 * Opens SimpleWebViewActivity with the webview_url and webview_title extras and checks, through
 * Robolectric's WebView shadow, the URL it loads, the title it shows and the title's updates from
 * the page. It also checks that back steps through the page history before finishing the screen,
 * and that a screen given an empty URL finishes at once.
 */
package com.veltevio.cloudmachine.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The app's web page (Router "web"): the URL it was given, the page's title, back through its history. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    private SimpleWebViewActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("webview_url", url).putExtra("webview_title", title);
        return Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
    }

    /**
     * Reads the title bar's mid_title text, where both the given title and later page titles
     * appear.
     */
    private static String title(SimpleWebViewActivity page) {
        return ((TextView) page.findViewById(R.id.mid_title)).getText().toString();
    }

    @Test
    public void loadsItsUrlAndGoesBackThroughItsHistoryBeforeClosing() {
        SimpleWebViewActivity page = open("http://news.example/1.html", "公告");
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://news.example/1.html", shadow.getLastLoadedUrl());
        assertEquals("公告", title(page));

        // the page loaded, then followed a link: back returns to the first page and only then closes the screen
        shadow.pushEntryToHistory("http://news.example/1.html");
        shadow.pushEntryToHistory("http://news.example/2.html");
        // With two history entries the shadow can go back: the first press goes back once to
        // 1.html without finishing, and the second, with no history left, finishes the screen.
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("http://news.example/1.html", web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageTitleReplacesTheTitleUnlessBlank() {
        SimpleWebViewActivity page = open("http://news.example/1.html", "公告");
        WebView web = page.findViewById(R.id.web_view);

        // A received page title is trimmed, so the title with spaces around it shows without them.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, " 活动详情 ");
        assertEquals("活动详情", title(page));
        // Titles with no visible text, here a lone direction mark and then only spaces, are
        // ignored, and the last good title stays.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "\u200E");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "  ");
        assertEquals("活动详情", title(page));
    }

    @Test
    public void withoutUrlTheScreenCloses() {
        assertTrue(open("", "公告").isFinishing());
    }
}
