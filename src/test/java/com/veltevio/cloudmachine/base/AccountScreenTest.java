package com.veltevio.cloudmachine.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private static AccountProto.AccountResponse refused(int code, String msg) {
        return AccountProto.AccountResponse.newBuilder().setCode(code).setErrorMsg(msg).build();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void refusedCodeBecomesItsMessageAndAnExpiredLoginEndsTheSession() throws Exception {
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").build(), "dave");
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();
        BindPhoneActivity screen = controller.get();

        screen.handleErrorCode(refused(1002, ""));
        assertEquals("验证码错误，请重试", ShadowToast.getTextOfLatestToast());
        screen.handleErrorCode(refused(1500, ""));
        assertEquals("请求失败，请联系客服(1500)", ShadowToast.getTextOfLatestToast());
        screen.handleErrorCode(refused(1500, "服务维护中"));
        assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());

        screen.handleErrorCode(refused(1004, ""));
        // the login-expired dialog (100001) then offers to log in again
        assertFalse(UserSession.isLoggedIn());
        controller.destroy();
    }

    @Test
    public void loginClosesTheOpenAccountScreens() {
        ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class).setup();

        LoginManager.getInstance().notifyUserState(1);
        ShadowLooper.idleMainLooper();

        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
