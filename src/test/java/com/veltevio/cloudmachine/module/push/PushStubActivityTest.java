/*
 * Taps push notifications by starting PushStubActivity through AppStart with a body whose extra
 * object holds the jump. When no screen is open, a jump_type of 0 with a web URL finishes the stub
 * and opens the home screen, which then opens the web page. A jump_type of 1 with a class name
 * opens that screen from the screen in front. An unknown jump_type finishes the stub and starts
 * nothing.
 */
package com.veltevio.cloudmachine.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.module.main.MainActivity;
import com.veltevio.cloudmachine.settings2.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification: its body's jump opens a web page or a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class PushStubActivityTest {

    @After
    public void tearDown() {
        AppStart.closeAll();
    }

    /**
     * The given JSON becomes the value of extra inside the body string extra.
     */
    private static Activity tap(String extra) throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushStubActivity.class)
                .putExtra("body", "{\"extra\":" + extra + "}");
        return AppStart.open(push);
    }

    @Test
    public void webPageOpensThroughTheHomeScreenWhenNoScreenIsOpen() throws Exception {
        StandIn.start();
        // Leaves no screen registered, which is the case this test covers.
        AppNavigator.closeAll(); // those an earlier test left open
        Activity stub = tap("{\"jump_type\":\"0\",\"jump_web_url\":\"http://news.example/1\"}");
        assertTrue(stub.isFinishing());
        Activity home = AppStart.next(stub);
        assertTrue(home instanceof MainActivity);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/1", page.getStringExtra("webview_url"));
    }

    @Test
    public void namedScreenOpensOverTheScreenInFrontAndABadBodyOpensNothing() throws Exception {
        StandIn.start();
        Activity home = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap("{\"jump_type\":\"1\",\"jump_activity_name\":\"" + AboutActivity.class.getName() + "\"}");
        // The named screen is started from the home screen, the one in front, not from the stub.
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Activity stub = tap("{\"jump_type\":\"x\"}");
        assertTrue(stub.isFinishing());
        // Both the home screen and the stub are checked, so nothing was started from either for
        // the bad body.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(stub).getNextStartedActivity());
    }
}
