/*
 * Drives the login screen under Robolectric while the test's AppServer answers scripted requests
 * and records what was sent. open starts a login from a throwaway caller activity and builds
 * AccountNavigator from the intent that the login started. The states list gathers each user state
 * that LoginManager announces, and the results list gathers each code handed to the login
 * callback, so a test checks both what the user saw and what the caller heard. Every test must
 * call open, because tearDown destroys the controller that open sets.
 */
package com.veltevio.cloudmachine.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.phoneregister.PhoneRegisterActivity;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.widget.GameInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The login screen (AccountNavigator, LoginPresenter) as LoginManager.login opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private AppServer server;
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();
    /**
     * Added in setUp and removed in tearDown, since LoginManager is a singleton and a listener
     * left behind would keep filling a later test's list.
     */
    private final UserStateListener listener = states::add;
    private ActivityController<AccountNavigator> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        LoginManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().removeListener(listener);
        // Dismisses dialog 100001 in case a test left it up, so the shared DialogManager starts
        // the next test without it.
        DialogManager.getInstance().dismiss(100001, true);
        controller.destroy();
    }

    /** Opens the login screen the way a screen that needs a user does. */
    private AccountNavigator open() {
        // LoginManager.login needs a screen registered with AppNavigator to start from; the caller
        // is registered only for that call and removed right after.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppNavigator.addActivity(caller);
        LoginManager.getInstance().login((code, detail) -> results.add(code));
        AppNavigator.removeActivity(caller);
        // setup runs the screen through create, start and resume, so its views can be found when
        // open returns.
        controller = Robolectric.buildActivity(AccountNavigator.class, shadowOf(caller).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static GameInputView input(Activity screen, int id) {
        return (GameInputView) screen.findViewById(id);
    }

    @Test
    public void loggingInKeepsTheUserAndClosesTheScreen() throws Exception {
        // The saved last user id prefills the user field, and the credentials saved for alice
        // supply the credential field of the bind request.
        PreferenceHelper.putString("LAST_USER_ID", "alice");
        com.veltevio.cloudmachine.cache.LoginManager.saveCredentials("alice", "salt-1");
        // Two answers are queued for command 3100: type 11 carries uid 42 and its token, and type
        // 14 carries default cloud info.
        server.reply(3100, 11, AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42")).build());
        server.reply(3100, 14, AccountProto.AccountResponse.newBuilder().setType(14)
                .setCloudInfo(AccountProto.CloudInfo.getDefaultInstance()).build());
        AccountNavigator screen = open();
        assertEquals("alice", input(screen, R.id.activity_login_input_user_id).getText());

        // The spaces around the password are trimmed before sending; the bind request below
        // carries secret1 without them.
        input(screen, R.id.activity_login_input_password).setText(" secret1 ");
        screen.findViewById(R.id.activity_login_btn_login).performClick();
        // Dialog 100002 is up as soon as the click sends the request, and it is gone once the
        // answer has closed the screen.
        assertTrue(DialogManager.getInstance().isShowing(100002));
        StandIn.runUntil(() -> screen.isFinishing());

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertEquals(42, UserSession.getInstance().getUin());
        // Exactly one announcement of state 1 and a single callback code of 0 show that the login
        // was reported once to each side.
        assertEquals(1, java.util.Collections.frequency(states, 1));
        assertEquals("[0]", results.toString());
        // The first recorded request is the bind, built from the prefilled id, the trimmed
        // password and the saved credential.
        AccountProto.BindRequest bind = ((AccountProto.AccountMessage) server.requests().get(0).body).getBind();
        assertEquals("alice", bind.getUin());
        assertEquals("secret1", bind.getKey());
        assertEquals("salt-1", bind.getCredential());
    }

    @Test
    public void anEmptyPasswordSendsNothing() {
        // No reply is scripted: with an empty password the click stops at a toast asking for the
        // password, so no request is recorded and the screen stays open.
        AccountNavigator screen = open();
        input(screen, R.id.activity_login_input_user_id).setText("13800001111");
        screen.findViewById(R.id.activity_login_btn_login).performClick();

        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertTrue(server.requests().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgotRegisterAndBack() throws Exception {
        AccountNavigator screen = open();
        // The forgot-password link opens the shared web page screen, passing AppConfig2.pwdUrl in
        // its webview_url extra.
        screen.findViewById(R.id.tv_forgetPassword).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppConfig2.pwdUrl, web.getStringExtra("webview_url"));

        screen.findViewById(R.id.tv_register).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneRegisterActivity.class.getName(), opened.getComponent().getClassName());

        // the phone is registered already: the register screen hands it back to log in with
        ActivityController<PhoneRegisterActivity> register = Robolectric.buildActivity(PhoneRegisterActivity.class, opened).setup();
        input(register.get(), R.id.activity_phone_register_phone_num).setText("13800001111");
        // Code 1003 in the type 12 answer makes the register screen ask whether to log in with the
        // already registered number.
        server.reply(3100, 12, AccountProto.AccountResponse.newBuilder().setCode(1003).build());
        register.get().findViewById(R.id.activity_phone_register_verified_code).findViewById(R.id.widget_game_input_right_text).performClick();
        StandIn.runUntil(() -> DialogManager.getInstance().isShowing(100001));
        assertEquals("该手机号已注册，是否直接登录？", StandIn.dialogMessage());
        // The positive button finishes the register screen; the test hands its result to the login
        // screen with receiveResult, and the number lands in the user field.
        StandIn.clickDialog(R.id.common_dialog_btn_pos);
        assertTrue(register.get().isFinishing());
        shadowOf(screen).receiveResult(opened, shadowOf(register.get()).getResultCode(), shadowOf(register.get()).getResultIntent());
        register.destroy();
        assertEquals("13800001111", input(screen, R.id.activity_login_input_user_id).getText());

        // Leaving with back reports code 2 to the login caller and sends the user to the home
        // screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("[2]", results.toString());
        assertEquals("com.veltevio.cloudmachine.module.main.MainActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
