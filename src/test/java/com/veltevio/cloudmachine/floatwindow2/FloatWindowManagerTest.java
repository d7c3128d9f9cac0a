/*
 * Checks, under Robolectric, that the FloatWindowManager singleton reports the overlay permission
 * just as the system switch is set, and that it asks for the permission by opening the system's
 * overlay settings screen for this app's own package.
 */
package com.veltevio.cloudmachine.floatwindow2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    @Test
    public void overlayPermissionFollowsTheSystemSwitchAndIsAskedOnItsSettingsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The switch is set both ways, so a method that returned one fixed answer would fail one
        // of the two assertions.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(FloatWindowManager.getInstance().hasOverlayPermission(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatWindowManager.getInstance().hasOverlayPermission(app));

        // Robolectric records started activities instead of showing them; the next one started is
        // the request, and its data must be a package: URI naming this app.
        FloatWindowManager.getInstance().requestOverlayPermission(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
