/*
 * Drives UpdateManager against the AppServer that StandIn.start returns. replyUpdate queues a
 * version reply on the update path, checkUpdateIfNeeded sends the check, and StandIn.runUntil
 * pumps until dialog 100001 shows or the server has seen a given number of requests. The tests
 * then act on that dialog through confirm, which presses its positive button, and back, which
 * sends it a back key. The dialog manager and FileProvider's path cache are static, so setUp
 * clears the cache and tearDown lets the last reply land and hides every dialog.
 */
package com.veltevio.cloudmachine.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.VersionProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import standin.AppServer;

/** The update check at start (6 h rule, optional and forced updates), its prompt, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Scripted server: each test queues replies on it by path and reads back the requests it
     * received.
     */
    private AppServer server;
    /** The MD5 of the package the tests serve, "PK-apk". */
    private static final String CHECKSUM = "b93806d775246048170706f403e088a5";

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Must run before this test builds any install URI, or the provider would resolve folders
        // cached by an earlier test.
        clearFileProviderCache();
        // Takes an activity through create, start and resume before any check runs.
        Robolectric.buildActivity(Activity.class).setup();
    }

    /** The file provider keeps each authority's folders from the first use; each test has its own. */
    public static void clearFileProviderCache() throws Exception {
        // The field is private and static, so reflection reaches it and get(null) reads it without
        // an instance; clearing the map makes the next lookup rebuild the folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        StandIn.settle(); // the last check's reply lands in this test
        // Hides dialogs so the next test's isShowing and getCurrentDialog calls start from
        // nothing.
        DialogManager.getInstance().hideAll();
    }

    /**
     * Queues one serialized VersionResponse; control is the code the check acts on (0 gives no
     * update, 101 an optional one, 103 a forced one), and the install URL points at this server's
     * own port so the download is served by the same server.
     */
    private void replyUpdate(int control) {
        server.replyRaw("/update.php", VersionProto.VersionResponse.newBuilder()
                .setControl(VersionProto.Control.newBuilder().setCode(control))
                .setVersion("2.0.0").setDescription("修复了一些问题")
                .setPackageInfo(VersionProto.PackageInfo.newBuilder().setChecksum(CHECKSUM)
                        .setInstallUrl("http://127.0.0.1:" + server.port() + "/cloudmachine.apk"))
                .build().toByteArray());
    }

    /**
     * Casts the current dialog to a View and reads one of its text views, so it only works while a
     * dialog is showing.
     */
    private static String text(int id) {
        return ((TextView) ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(id)).getText().toString();
    }

    /**
     * In these tests the positive button first starts the download, then starts the install.
     */
    private static void confirm() {
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.common_dialog_btn_pos).performClick();
    }

    /** The start's update check, answered with an optional update whose package is apk. */
    private void offerUpdate(String apk) throws Exception {
        replyUpdate(101);
        server.replyRaw("/cloudmachine.apk", apk.getBytes("UTF-8"));
        // Sends the check; the update reply and the package bytes are already queued, so both
        // requests are answered.
        UpdateManager.checkUpdateIfNeeded();
        // 100001 is the id of both the update prompt and the install prompt, so this wait also
        // serves after confirm.
        StandIn.runUntil(() -> DialogManager.getInstance().isShowing(100001));
    }

    /**
     * Only the key-down half of a back press is sent; that alone decides whether the prompt
     * closes.
     */
    private static void back() {
        ((View) DialogManager.getInstance().getCurrentDialog()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void anOptionalUpdateIsOfferedDownloadedAndInstalled() throws Exception {
        offerUpdate("PK-apk");
        // Code 101 flags a new version as available.
        assertTrue(UpdateManager.isNewVersionAvailable());
        assertEquals("修复了一些问题", text(R.id.common_dialog_message));
        assertEquals("立即更新", text(R.id.common_dialog_btn_pos));

        confirm();
        // The same dialog id shows again once the download has finished and passed its check, now
        // labelled for install.
        StandIn.runUntil(() -> DialogManager.getInstance().isShowing(100001));
        assertEquals("安装", text(R.id.common_dialog_btn_pos));
        // The package is saved under ApkDirs.apkDir as the checksum plus ".apk", and its bytes
        // must equal what the server served.
        assertEquals("PK-apk", new String(java.nio.file.Files.readAllBytes(new File(ApkDirs.apkDir, CHECKSUM + ".apk").toPath()), "UTF-8"));

        confirm();
        // Installing starts a view intent on the application whose data URI comes from the app's
        // file provider authority.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.veltevio.cloudmachine.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aDownloadThatDoesNotMatchItsChecksumIsNotOfferedForInstall() throws Exception {
        // The served bytes differ from the package the checksum belongs to, so the check after
        // download fails.
        offerUpdate("PK-apk, altered");
        confirm();
        StandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed check is reported with the no-network text, and no install prompt follows.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_no_net), ShadowToast.getTextOfLatestToast());
        assertNull("no install prompt", DialogManager.getInstance().getCurrentDialog());
        assertFalse(new File(AppKeys.downloadDir, CHECKSUM + ".apk").exists());
    }

    @Test
    public void checksEverySixHoursAndAForcedUpdateEveryTimeWithoutLettingGo() throws Exception {
        // Code 0 means no update: one request goes out and nothing is flagged.
        replyUpdate(0);
        UpdateManager.checkUpdateIfNeeded();
        StandIn.runUntil(() -> server.requests().size() == 1);
        assertFalse(UpdateManager.isNewVersionAvailable());

        // within 6 h: no check
        UpdateManager.checkUpdateIfNeeded();
        // Settling lets any request the call might have sent complete, so an unchanged count
        // proves none was sent.
        StandIn.settle();
        assertEquals(1, server.requests().size());
        // 7 h later: a check, answered with a forced update
        PreferenceHelper.putLong("LAST_UPDATE_TIME", System.currentTimeMillis() - 7 * 3600 * 1000L);
        replyUpdate(103);
        UpdateManager.checkUpdateIfNeeded();
        StandIn.runUntil(() -> DialogManager.getInstance().isShowing(100001));
        assertEquals(2, server.requests().size());

        // the forced prompt stays on back; the next start checks again at once
        back();
        // A forced prompt stays up on back.
        assertTrue(DialogManager.getInstance().isShowing(100001));
        // With a forced update pending, the call checks at once even though the last check was
        // just now.
        UpdateManager.checkUpdateIfNeeded();
        StandIn.runUntil(() -> server.requests().size() == 3);

        // an optional prompt goes on back
        DialogManager.getInstance().hideAll();
        // Shows a prompt straight from a built response, with no request; code 102 gives a prompt
        // that closes on back.
        UpdateManager.promptUpdate(false, VersionProto.VersionResponse.newBuilder()
                .setControl(VersionProto.Control.newBuilder().setCode(102))
                .setPackageInfo(VersionProto.PackageInfo.newBuilder().setChecksum("d00d").setInstallUrl("http://127.0.0.1/x.apk"))
                .build());
        back();
        assertFalse(DialogManager.getInstance().isShowing(100001));
    }
}
