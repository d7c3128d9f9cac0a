/*
 * Adds a listener to login.LoginManager that records every state code it hears, then sends state 1
 * for a user whose uid differs from the stored last login uid. Afterwards the stored uid is the
 * new user's, and the earlier user's image file, its ImageCache entry and the player cache file
 * are gone. cachedImage plants an image both in ImageCache's memory and as a file at its cache
 * path. The test idles the main looper after notifying, so anything posted there has run before
 * the asserts.
 */
package com.veltevio.cloudmachine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.image.ImageCache;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** User states as login.LoginManager hands them to the app's dispatcher (user.LoginManager). */
@RunWith(RobolectricTestRunner.class)
public class UserStateDispatchTest {
    /**
     * Codes in the order they arrive; the listener is a method reference to add, so each
     * notification appends one entry.
     */
    private final List<Integer> states = new ArrayList<>();
    private final UserStateListener listener = states::add;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        com.veltevio.cloudmachine.login.LoginManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The manager is a shared instance, so the listener is removed to keep it from recording
        // states in later tests.
        com.veltevio.cloudmachine.login.LoginManager.getInstance().removeListener(listener);
    }

    private static File cachedImage(String url) throws Exception {
        // put fills the memory cache, and the file is created by hand because the test checks the
        // file on disk.
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        cache.put(url, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        File file = new File(cache.getFile(url));
        file.getParentFile().mkdirs();
        // Fails if the file already exists, so a leftover file cannot make the later checks pass.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void anotherUsersLoginDropsTheLastUsersCachesAndListenersHearIt() throws Exception {
        // Last login uid 7 differs from uid 42 saved below; that difference is what makes state 1
        // another user's login.
        PreferenceHelper.putLong("last_login_uid", 7L);
        File image = cachedImage("http://img/avatar-7.png");
        File playerCache = new File(ServerUrls.playerCachePath);
        assertTrue(playerCache.createNewFile());
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("k42").build(), "alice");

        com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(1);
        // Runs whatever the notification posted to the main looper before the asserts read its
        // effects.
        ShadowLooper.idleMainLooper();

        assertEquals(1, (int) states.get(0));
        assertEquals(42L, PreferenceHelper.getLong("last_login_uid", -1L));
        assertFalse(image.exists());
        assertNull(ImageCache.getInstance(RuntimeEnvironment.getApplication()).get("http://img/avatar-7.png"));
        assertFalse(playerCache.exists());

        // the same user again keeps what is cached
        File again = cachedImage("http://img/avatar-42.png");
        com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(1);
        com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(3);
        ShadowLooper.idleMainLooper();

        assertTrue(again.exists());
        // Every notification reaches the listener in order: 1, 1, then 3.
        assertEquals(3, states.size());
        assertEquals(3, (int) states.get(2));
    }
}
