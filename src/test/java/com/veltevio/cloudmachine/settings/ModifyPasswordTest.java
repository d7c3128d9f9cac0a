/*
 * Drives ModifyPasswordActivity through its three fields and submit button. Each invalid form
 * shows a toast and sends nothing; a valid one sends one profile update for the saved user, then
 * ends the session and opens the login screen. setUp saves a user with uid 5 so that the request
 * can carry it. The steps must run in this order because each check reads only the latest toast
 * and the first captured request.
 */
package com.veltevio.cloudmachine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.login.AccountNavigator;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Changing the password (ModifyPasswordActivity): the old one, the new one twice, then a new login. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").build(), "dave");
    }

    @Test
    public void changingThePasswordEndsTheSessionAndOpensTheLogin() throws Exception {
        ActivityController<ModifyPasswordActivity> controller = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        ModifyPasswordActivity screen = controller.get();
        // The fields come from the live layout, so setText changes exactly what submit validates.
        EditText original = screen.findViewById(R.id.et_original_password);
        EditText fresh = screen.findViewById(R.id.et_new_password);
        EditText again = screen.findViewById(R.id.et_new_password_again);

        // An empty original password is rejected before anything else is checked.
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        original.setText("oldpass1");
        // A short password such as new1 fails the format check, while newpass1 passes it later.
        fresh.setText("new1");
        again.setText("new1");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        fresh.setText("newpass1");
        // Two different new passwords pass the format check but fail the match check.
        again.setText("newpass2");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // None of the three rejected submits reached the server.
        assertTrue(server.requests().isEmpty());

        again.setText("newpass1");
        // The reply is queued just before the valid submit; a default response is taken as
        // success.
        server.reply(3100, 16, AccountProto.AccountResponse.getDefaultInstance());
        screen.findViewById(R.id.tv_submit).performClick();
        // The screen finishes itself after success, and that is what the wait is for.
        StandIn.runUntil(() -> screen.isFinishing());

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(AccountNavigator.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AccountProto.AccountMessage sent = (AccountProto.AccountMessage) server.requests().get(0).body;
        assertEquals(5, sent.getUid());
        assertEquals("newpass1", sent.getProfileUpdate().getNewPassword());
        assertEquals("oldpass1", sent.getProfileUpdate().getOldPassword());
        // reset is false, because this change was made with the old password.
        assertFalse(sent.getProfileUpdate().getReset());
        // Destroying the controller ends the activity's lifecycle before the next test.
        controller.destroy();
    }
}
