/*
 * Checks the app's named routes through Router and the activity list kept by AppNavigator. The web
 * route is built with two extras and navigated from the application context, and the intent it
 * starts is read from the shadow application; an unknown route returns false and starts nothing.
 * backToMain is checked against two activities added to the navigator: both must be finishing and
 * the main screen started.
 */
package com.veltevio.router_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.veltevio.cloudmachine.module.common.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's routes and the navigator's way back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void webRouteOpensTheWebScreenWithItsUrlAndTitle() {
        Application app = RuntimeEnvironment.getApplication();

        // navigate returns true when the route resolves and an activity is started.
        assertTrue(Router.build("web").withString("webview_url", "http://pay.example/charges.html")
                .withString("webview_title", "充值").navigate(app));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.veltevio.cloudmachine.module.common.SimpleWebViewActivity", intent.getComponent().getClassName());
        assertEquals("http://pay.example/charges.html", intent.getStringExtra("webview_url"));
        assertEquals("充值", intent.getStringExtra("webview_title"));
        // opened from no screen, it starts a task of its own
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An unknown name returns false and starts no activity.
        assertFalse(Router.build("no-such-route").navigate(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backToMainClosesTheScreensAndOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity detail = Robolectric.buildActivity(Activity.class).create().get();
        Activity web = Robolectric.buildActivity(Activity.class).create().get();
        AppNavigator.addActivity(detail);
        AppNavigator.addActivity(web);
        // The last activity added is the top one.
        assertEquals(web, AppNavigator.getTopActivity());

        AppNavigator.backToMain();

        assertTrue(detail.isFinishing());
        assertTrue(web.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.veltevio.cloudmachine.module.main.MainActivity", intent.getComponent().getClassName());
        // The navigator's list is reached through static calls, so the two activities are removed
        // to keep them out of later tests.
        AppNavigator.removeActivity(detail);
        AppNavigator.removeActivity(web);
    }
}
