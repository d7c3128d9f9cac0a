/*
 * Exercises the shared dialog manager in two ways. Showing by id attaches a common dialog built
 * from a config, and each button runs its listener and closes that dialog. Separately, the loading
 * dialog, under its own id, stays until dismissLoading. The manager is one instance for the whole
 * process, so tearDown dismisses both ids so that a dialog left open cannot leak into the next
 * test. An activity is set up before each test because the dialogs float over the activity in
 * front.
 */
package com.veltevio.cloudmachine.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Float dialogs shown by id in the look the app's start sets (popup holders), over the activity in front. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    /**
     * Listener calls are recorded in order, so a single assertion at the end proves each button
     * fired exactly once.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // The activity is built only so that there is a front activity for the manager to draw
        // over; the reference is not needed.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().dismiss(100001, true);
        DialogManager.getInstance().dismissLoading();
    }

    private CommonDialogs.DialogConfig config() {
        CommonDialogs.DialogConfig config = new CommonDialogs.DialogConfig();
        config.title = "提示";
        config.message = "是否重启游戏？";
        config.cancelText = "取消";
        config.confirmText = "确定";
        config.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("confirm");
            }
        };
        config.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("cancel");
            }
        };
        return config;
    }

    /**
     * Showing and closing take effect through the main looper, so without idling, attach state and
     * isShowing would still read the old values.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shown() {
        // The tests rely on the current dialog being a View that holds the common dialog layout.
        return (View) DialogManager.getInstance().getCurrentDialog();
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void confirmAndCancelEachRunTheirListenerAndClose() {
        DialogManager.getInstance().show(100001, config());
        idle();
        assertTrue(shown().isAttachedToWindow());
        assertEquals("是否重启游戏？", text(R.id.common_dialog_message));
        assertEquals("确定", text(R.id.common_dialog_btn_pos));
        assertEquals("取消", text(R.id.common_dialog_close));

        // The reference is kept because after closing, getCurrentDialog no longer returns this
        // dialog, yet the test still checks that it left the window.
        View dialog = shown();
        dialog.findViewById(R.id.common_dialog_btn_pos).performClick();
        idle();
        assertFalse(DialogManager.getInstance().isShowing(100001));
        assertFalse(dialog.isAttachedToWindow());

        // Showing the same id again after a close must succeed, which shows the close released the
        // id.
        DialogManager.getInstance().show(100001, config());
        idle();
        shown().findViewById(R.id.common_dialog_close).performClick();
        idle();
        assertFalse(DialogManager.getInstance().isShowing(100001));

        assertEquals("[confirm, cancel]", clicks.toString());
    }

    @Test
    public void loadingDialogShowsItsMessageUntilDismissed() {
        DialogManager.getInstance().showLoading("清空中...");
        idle();
        assertTrue(DialogManager.getInstance().isShowing(100002));
        // The loading message is shown in the title field, not in the message field.
        assertEquals("清空中...", text(R.id.common_dialog_title));

        DialogManager.getInstance().dismissLoading();
        // No idle is needed here: isShowing and getCurrentDialog change as soon as dismissLoading
        // returns.
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertNull(DialogManager.getInstance().getCurrentDialog());
    }
}
