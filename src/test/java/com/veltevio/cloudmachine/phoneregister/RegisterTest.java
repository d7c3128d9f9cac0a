/*
 * Runs registration and password reset through PhoneRegisterActivity and SetPasswordActivity
 * against the AppServer, queuing each reply before the click that sends its request. Registration
 * starts from AccountNavigator, follows the agreement link, verifies the phone and sets a
 * password; it ends logged in with every screen finishing. Reset opens PhoneRegisterActivity with
 * intent_type 2 and first shows a server refusal. It then rejects mismatched passwords without
 * sending a request, and ends by starting the login screen. A LoginManager listener records each
 * state reported, and tearDown removes it, closes dialog 100001 and destroys every opened screen.
 */
package com.veltevio.cloudmachine.phoneregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.login.AccountNavigator;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.setpassword.SetPasswordActivity;
import com.veltevio.cloudmachine.widget.GameInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** Registering by phone and resetting a password: PhoneRegisterActivity, then SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final AccountProto.AccountResponse OK = AccountProto.AccountResponse.getDefaultInstance();

    private AppServer server;
    /**
     * Each state that LoginManager reports to the listener is appended here.
     */
    private final List<Integer> states = new ArrayList<>();
    private final UserStateListener listener = states::add;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Added here and removed in tearDown, so each test's listener hears only that test.
        LoginManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().removeListener(listener);
        DialogManager.getInstance().dismiss(100001, true);
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static GameInputView input(Activity screen, int id) {
        return (GameInputView) screen.findViewById(id);
    }

    private static AccountProto.AccountMessage sent(AppServer.Request request) {
        return (AccountProto.AccountMessage) request.body;
    }

    /** Types the phone, asks for the code, types the code and goes on to the password screen. */
    private SetPasswordActivity verifyPhone(PhoneRegisterActivity screen, String phone, String code) throws Exception {
        input(screen, R.id.activity_phone_register_phone_num).setText(phone);
        // The get-code control is the right-hand text of the code input.
        TextView getCode = screen.findViewById(R.id.activity_phone_register_verified_code).findViewById(R.id.widget_game_input_right_text);
        // Type 12 answers the code request and type 13 the check. Each is queued before the click
        // that sends it.
        server.reply(3100, 12, OK);
        getCode.performClick();
        // Turning disabled with the countdown text means the code request went through.
        StandIn.runUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));

        input(screen, R.id.activity_phone_register_verified_code).setText(code);
        server.reply(3100, 13, OK);
        screen.findViewById(R.id.activity_phone_register_btn_next).performClick();
        // Going on starts the password screen from this activity. The helper waits for that start
        // and then opens the screen.
        StandIn.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return open(SetPasswordActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void registeringLeavesTheNewUserLoggedIn() throws Exception {
        AccountNavigator login = open(AccountNavigator.class, new Intent(RuntimeEnvironment.getApplication(), AccountNavigator.class));
        login.findViewById(R.id.tv_register).performClick();
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        TextView agreement = register.findViewById(R.id.activity_gp_register_tips);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(AppConfig2.protocolsUrl, shadowOf(register).getNextStartedActivity().getStringExtra("webview_url"));
        SetPasswordActivity password = verifyPhone(register, "13800001111", "2468");

        // after a code was sent, back asks first
        register.onBackPressed();
        // Closing this dialog keeps the register screen open.
        assertEquals("验证码已发送，确定要退出吗？", StandIn.dialogMessage());
        StandIn.clickDialog(R.id.common_dialog_close);
        assertFalse(register.isFinishing());

        input(password, R.id.activity_set_password_password).setText("pass1234");
        input(password, R.id.activity_set_password_password_again).setText("pass1234");
        // Replies for types 15 and 14 are both queued before submit. The type 15 reply carries the
        // new user: uid 77, token and mobile.
        server.reply(3100, 15, AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setUid(77).setToken("key-77").setMobile("13800001111")).build());
        server.reply(3100, 14, AccountProto.AccountResponse.newBuilder().setType(14)
                .setCloudInfo(AccountProto.CloudInfo.getDefaultInstance()).build());
        password.findViewById(R.id.activity_set_password_submit).performClick();
        // A successful submit finishes all three screens: password, register and login.
        StandIn.runUntil(() -> password.isFinishing() && register.isFinishing() && login.isFinishing());

        assertTrue(UserSession.isLoggedIn());
        assertEquals(77, UserSession.getInstance().getUin());
        // The registered mobile is saved in preferences under LAST_USER_ID.
        assertEquals("13800001111", PreferenceHelper.getString("LAST_USER_ID", ""));
        // The listener must have heard state 1 at least once.
        assertTrue(states.contains(1));
        List<AppServer.Request> requests = server.requests();
        // Both SMS requests use task 101. The third request is a contact message with the phone,
        // code and password.
        assertEquals(101, sent(requests.get(0)).getSmsCode().getTask());
        assertEquals(101, sent(requests.get(1)).getSmsCode().getTask());
        AccountProto.ContactRequest contact = sent(requests.get(2)).getContact();
        assertEquals("13800001111", contact.getMobile());
        assertEquals("2468", contact.getCode());
        assertEquals("pass1234", contact.getPassword());
    }

    @Test
    public void resettingThePasswordSendsTheUserToLogIn() throws Exception {
        // intent_type 2 puts the screen in reset mode, whose tips text differs from registration.
        PhoneRegisterActivity reset = open(PhoneRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneRegisterActivity.class).putExtra("intent_type", 2));
        assertEquals("忘记密码请联系客服QQ：10000000",
                ((TextView) reset.findViewById(R.id.activity_gp_register_tips)).getText().toString());
        // a refusal without a message shows the server's code
        input(reset, R.id.activity_phone_register_phone_num).setText("13800003333");
        // Only a type 12 reply is queued, with code 1101 and no message.
        server.reply(3100, 12, AccountProto.AccountResponse.newBuilder().setCode(1101).build());
        reset.findViewById(R.id.activity_phone_register_verified_code).findViewById(R.id.widget_game_input_right_text).performClick();
        StandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取验证码失败（错误码：1101）", ShadowToast.getTextOfLatestToast());
        // Clears the recorded refusal, so indices 0 and 1 below are the second code request and
        // the check.
        server.reset();
        SetPasswordActivity password = verifyPhone(reset, "13800003333", "1357");

        input(password, R.id.activity_set_password_password).setText("newpass1");
        input(password, R.id.activity_set_password_password_again).setText("newpass2");
        password.findViewById(R.id.activity_set_password_submit).performClick();
        // Mismatched passwords are caught on the screen: the toast shows and the request count
        // stays at 2.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requests().size());

        input(password, R.id.activity_set_password_password_again).setText("newpass1");
        // Type 16 answers the reset submit.
        server.reply(3100, 16, OK);
        password.findViewById(R.id.activity_set_password_submit).performClick();
        StandIn.runUntil(() -> password.isFinishing());

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(password).getNextStartedActivity();
        assertEquals(AccountNavigator.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        List<AppServer.Request> requests = server.requests();
        // Reset uses task 103 for both SMS requests. The third request is a ProfileUpdate with
        // reset set, plus the new password, mobile and code.
        assertEquals(103, sent(requests.get(0)).getSmsCode().getTask());
        assertEquals(103, sent(requests.get(1)).getSmsCode().getTask());
        AccountProto.ProfileUpdate update = sent(requests.get(2)).getProfileUpdate();
        assertTrue(update.getReset());
        assertEquals("newpass1", update.getNewPassword());
        assertEquals("13800003333", update.getMobile());
        assertEquals("1357", update.getCode());
    }
}
