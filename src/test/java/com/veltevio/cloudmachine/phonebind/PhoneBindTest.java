/*
 * Walks the phone binding flows through the real screens against the AppServer. PhoneBindManager's
 * gate opens the bind screen when the session has no phone and the change screen when it has one.
 * A code is then requested and checked, and the result lands in UserSession and in the caller's
 * callback. A third test covers a refused code, no network and an expired login on the code
 * screen. Each next screen is opened from the intent the previous step started and is checked
 * against the expected class. tearDown destroys every screen and closes dialog 100001.
 */
package com.veltevio.cloudmachine.phonebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;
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

/** Binding a phone and changing it (PhoneBindManager's gate, the phonebind screens, BindPhonePresenter). */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {
    /**
     * A default response with no code set; the tests queue it where a step should pass.
     */
    private static final AccountProto.AccountResponse OK = AccountProto.AccountResponse.getDefaultInstance();

    private AppServer server;
    /**
     * Every opened screen is kept here so tearDown can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // DialogManager is one shared instance, so a dialog 100001 left up by a test is closed
        // here.
        DialogManager.getInstance().dismiss(100001, true);
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    private static void login(String phone) {
        // An empty phone leads the gate to the bind screen; a non-empty one leads it to the change
        // screen.
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").setMobile(phone).build(), "dave");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the started intent names a different screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static Intent started(Context from) throws Exception {
        // The next screen may be started from the application or from the given activity, so both
        // are polled until one of them has a pending start.
        StandIn.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || (from instanceof Activity && shadowOf((Activity) from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes the application's start first and falls back to the activity's.
        return intent != null ? intent : shadowOf((Activity) from).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((GameInputView) screen.findViewById(id)).setText(text);
    }

    private static AccountProto.SmsCode sms(AppServer.Request request) {
        // Reads the SMS part of the account message the server received.
        return ((AccountProto.AccountMessage) request.body).getSmsCode();
    }

    @Test
    public void bindingAPhoneKeepsItInTheSessionAndTellsTheCaller() throws Exception {
        login("");
        final List<String> ended = new ArrayList<>();
        // The callback records either the bound phone or "cancel", so the test can see which one
        // ran.
        PhoneBindManager.getInstance().checkPhoneBinding(RuntimeEnvironment.getApplication(), new PhoneBindManager.Callback() {
            @Override
            public void onPhoneBound(String phone) {
                ended.add(phone);
            }

            @Override
            public void onCancel() {
                ended.add("cancel");
            }
        });
        BindPhoneActivity bind = open(BindPhoneActivity.class, started(RuntimeEnvironment.getApplication()));

        type(bind, R.id.input_view_phone, "13800001111");
        bind.findViewById(R.id.tv_bind).performClick();
        // Tapping bind first asks for confirmation. The type 12 reply is queued before confirming,
        // because confirming sends the code request.
        assertEquals("我们将发送验证码短信到这个号码：13800001111", StandIn.dialogMessage());
        server.reply(3100, 12, OK);
        StandIn.clickDialog(R.id.common_dialog_btn_pos);
        VerifyCodeBindActivity verify = open(VerifyCodeBindActivity.class, started(bind));

        assertEquals("我们已发送验证码短信到这个号码：\n13800001111", ((TextView) verify.findViewById(R.id.tv_tips)).getText().toString());
        type(verify, R.id.input_view_vertify_code, "123456");
        server.reply(3100, 13, OK);
        verify.findViewById(R.id.tv_ok).performClick();
        // Waits until the callback has run and the bind screen is finishing.
        StandIn.runUntil(() -> !ended.isEmpty() && bind.isFinishing());

        assertEquals("[13800001111]", ended.toString());
        assertEquals("13800001111", UserSession.getInstance().getPhone());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("绑定成功", StandIn.dialogMessage());
        StandIn.clickDialog(R.id.common_dialog_btn_pos);
        // Confirming the success dialog also finishes the code screen.
        assertTrue(verify.isFinishing());
        List<AppServer.Request> requests = server.requests();
        // Both requests use task 102. The first carries the phone; the second, type 13, carries
        // the typed code.
        assertEquals(102, sms(requests.get(0)).getTask());
        assertEquals("13800001111", sms(requests.get(0)).getPhone());
        assertEquals(13, requests.get(1).type);
        assertEquals("123456", sms(requests.get(1)).getCode());
        assertEquals(102, sms(requests.get(1)).getTask());

        // the next start of the app still knows the phone
        UserSession.init(RuntimeEnvironment.getApplication());
        // init loads the session again from its saved state, so this shows the phone was written
        // there.
        assertEquals("13800001111", UserSession.getInstance().getPhone());
    }

    @Test
    public void changingThePhoneChecksTheBoundOneFirst() throws Exception {
        login("13800001111");
        // A null callback is passed. With a bound phone, the gate opens the change screen.
        PhoneBindManager.getInstance().checkPhoneBinding(RuntimeEnvironment.getApplication(), null);
        ChangePhoneActivity change = open(ChangePhoneActivity.class, started(RuntimeEnvironment.getApplication()));
        // The bound phone is shown masked, keeping its first five and last two digits:
        // 13800****11.
        assertEquals("当前绑定的手机号码：13800****11", ((TextView) change.findViewById(R.id.tv_change_phone_tips1)).getText().toString());

        change.findViewById(R.id.tv_change_phone).performClick();
        ChangePhoneVerifyActivity verify = open(ChangePhoneVerifyActivity.class, started(change));
        // The resend control is the right-hand text inside the code input.
        TextView resend = verify.findViewById(R.id.input_view_vertify_code).findViewById(R.id.widget_game_input_right_text);
        assertEquals("获取验证码", resend.getText().toString());
        server.reply(3100, 12, OK);
        resend.performClick();
        // Once the code request has gone out, the control is disabled and shows a countdown.
        StandIn.runUntil(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新获取"));
        // Changing uses task 105 and sends the phone that is already bound.
        assertEquals(105, sms(server.requests().get(0)).getTask());
        assertEquals("13800001111", sms(server.requests().get(0)).getPhone());

        // once a code was asked for, back asks first
        verify.onBackPressed();
        assertEquals("返回后将无法继续更换手机号码", StandIn.dialogMessage());
        assertFalse(verify.isFinishing());
        // Closing this dialog keeps the user on the code screen.
        StandIn.clickDialog(R.id.common_dialog_close);

        type(verify, R.id.input_view_vertify_code, "654321");
        server.reply(3100, 13, OK);
        // Checking the code with task 105 finishes this screen and starts the bind screen for the
        // new phone.
        verify.findViewById(R.id.tv_change_phone).performClick();
        Intent next = started(verify);

        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(verify.isFinishing());
        assertEquals(105, sms(server.requests().get(1)).getTask());
        assertEquals("654321", sms(server.requests().get(1)).getCode());
    }

    @Test
    public void refusedCodeNoNetworkAndExpiredLogin() throws Exception {
        login("");
        // Opens the code screen directly, with the phone in its KEY_PHONE extra, skipping the
        // earlier steps.
        VerifyCodeBindActivity verify = open(VerifyCodeBindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyCodeBindActivity.class).putExtra("KEY_PHONE", "13800002222"));
        type(verify, R.id.input_view_vertify_code, "123456");

        // A response with code 1002 is expected to show the wrong-code toast and to leave waiting
        // dialog 100002 closed.
        server.reply(3100, 13, AccountProto.AccountResponse.newBuilder().setCode(1002).build());
        verify.findViewById(R.id.tv_ok).performClick();
        StandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && !DialogManager.getInstance().isShowing(100002));
        assertEquals("验证码错误，请重试", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the click shows the network toast, opens no waiting dialog and
        // sends nothing, so the server still holds one request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        verify.findViewById(R.id.tv_ok).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertEquals(1, server.requests().size());

        // Restores the saved network info so the next click reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // An HTTP 401 on the check must log the user out and show dialog 100001. Closing that
        // dialog starts AccountNavigator.
        server.replyStatus(3100, 13, 401);
        verify.findViewById(R.id.tv_ok).performClick();
        StandIn.runUntil(() -> !UserSession.isLoggedIn() && DialogManager.getInstance().isShowing(100001));
        assertEquals("登录已过期，请重新登录", StandIn.dialogMessage());
        StandIn.clickDialog(R.id.common_dialog_close);
        assertEquals("com.veltevio.cloudmachine.login.AccountNavigator", started(verify).getComponent().getClassName());
    }
}
