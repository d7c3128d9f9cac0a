/*
 * Drives BindPhoneActivity, standing for any BaseAccountActivity, through handleErrorCode with
 * refused AccountResponse replies and through LoginManager user-state notices. Known codes must
 * show fixed toasts or dialogs. An unknown code shows either the server's message or a generic
 * text with the code. Codes 1004 and 1032 end the saved session, and states 1 and 2 finish the
 * screen. setUp runs StandIn.start before each test, so each test starts from reset servers with
 * no leftover dialog.
 */
package com.veltevio.cloudmachine.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.phonebind.BindPhoneActivity;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What every account screen (BaseAccountActivity) does with a refused request and with a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    /**
     * Builds a reply with only a code and an error message; every other field stays at its
     * default.
     */
    private static AccountProto.AccountResponse refused(int code, String msg) {
        return AccountProto.AccountResponse.newBuilder().setCode(code).setErrorMsg(msg).build();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void refusedCodeBecomesItsMessageAndAnExpiredLoginEndsTheSession() throws Exception {
        // A logged-in user is saved first, so the session-ending code has a session to end.
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").build(), "dave");
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
        BindPhoneActivity screen = controller.get();

        String[][] toasts = {{"1001", "星帆号已存在"}, {"1002", "验证码错误，请重试"}, {"1029", "注册失败，帐号被冻结"},
                {"1030", "注册失败，IP被限制"}, {"1031", "注册失败，此号已被封"}, {"1033", "注册失败，设备被限制"},
                {"1101", "当日验证码申请已达到上限，请明日再试"}};
        // Each listed code is sent with the same server message, yet the toast must be that code's
        // own fixed text. For these codes the server message is not shown.
        for (String[] toast : toasts) {
            screen.handleErrorCode(refused(Integer.parseInt(toast[0]), "服务器的话"));
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
        // Code 1500 is not in the table above. With an empty message it falls back to the generic
        // text with 1500 in parentheses; with a message, that message is shown as it is.
        screen.handleErrorCode(refused(1500, ""));
        assertEquals("请求失败，请联系客服(1500)", ShadowToast.getTextOfLatestToast());
        screen.handleErrorCode(refused(1500, "服务维护中"));
        assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());

        screen.handleErrorCode(refused(1004, ""));
        // Code 1004 ends the session without the dialog that code 1032 shows in the next test.
        assertFalse(UserSession.isLoggedIn());
        controller.destroy();
    }

    @Test
    public void unregisteredPhoneAndExpiredLoginShowTheirDialogs() {
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").build(), "dave");
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
        BindPhoneActivity screen = controller.get();

        screen.handleErrorCode(refused(1028, ""));
        // Code 1028 leaves the session alone and only shows its dialog, which is confirmed before
        // the next code is sent.
        assertEquals("该手机号尚未注册", StandIn.dialogMessage());
        StandIn.clickDialog(R.id.common_dialog_btn_pos);

        // the expired login ends the session; confirm opens the login screen, and its result goes back to main
        screen.handleErrorCode(refused(1032, ""));
        assertFalse(UserSession.isLoggedIn());
        assertEquals("登录状态已失效，请重新登录", StandIn.dialogMessage());
        StandIn.clickDialog(R.id.common_dialog_btn_pos);
        // The confirm button starts AccountNavigator, which is checked here by class name.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.veltevio.cloudmachine.login.AccountNavigator", login.getComponent().getClassName());
        // State 2 must finish the screen straight away, with no looper run between the notice and
        // the check.
        LoginManager.getInstance().notifyUserState(2);
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    @Test
    public void loginClosesTheOpenAccountScreens() {
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();

        LoginManager.getInstance().notifyUserState(1);
        // The main looper runs before the check, so anything the notice posts has run by then.
        ShadowLooper.idleMainLooper();

        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
