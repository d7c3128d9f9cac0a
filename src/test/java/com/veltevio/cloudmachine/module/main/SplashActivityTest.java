/*
 * Starts the app from its launcher twice through AppStart. The first launch, with false, gets a
 * permission result with one denial and shows a toast, then after three seconds moves to the
 * guide, whose last page leads to the home screen. The second launch, with true, goes straight
 * home. Both starts are checked to have requested each of the two open config paths once.
 */
package com.veltevio.cloudmachine.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.AppServer;

/** The app started from its launcher: the guide on first entry, the home screen after it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        AppStart.closeAll();
    }

    @Test
    public void firstEntryShowsTheGuideWhoseLastPageGoesHomeAndLaterStartsGoHome() throws Exception {
        AppServer server = StandIn.start();
        Activity splash = AppStart.launch(false);
        // Request code 1000 with READ_EXTERNAL_STORAGE denied and READ_PHONE_STATE granted; one
        // denied permission is enough to bring up the toast.
        splash.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("部分权限尚未获取，将会影响APP部分功能，请手动授权权限", ShadowToast.getTextOfLatestToast());
        // The splash screen waits three seconds of main looper time before it opens the next
        // screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity guide = AppStart.next(splash);
        assertTrue(guide instanceof GuideActivity);

        assertTrue(AppStart.passGuide(guide) instanceof MainActivity);

        assertTrue(AppStart.launch(true) instanceof MainActivity);
        // each start asked the open config, and the cloud switch when it moved on
        StandIn.runUntil(() -> asked(server, "/open_majia.php") == 2 && asked(server, "/open_cm.php") == 2);
        assertEquals(2, asked(server, "/open_majia.php"));
        assertEquals(2, asked(server, "/open_cm.php"));
    }

    /**
     * Counts recorded requests whose path equals the given one exactly.
     */
    private static int asked(AppServer server, String path) {
        int n = 0;
        for (AppServer.Request request : server.requests()) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
