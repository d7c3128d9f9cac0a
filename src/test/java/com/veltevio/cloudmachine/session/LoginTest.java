package com.veltevio.cloudmachine.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.cache.LoginManager;
import com.veltevio.cloudmachine.login.UserStateListener;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.phonebind.BindPhoneActivity;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.proto.AccountProto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The account name + password login (cache.LoginManager), the session it leaves, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppServer server;
    /**
     * Every user state the listener hears, in order of arrival; the tests read the newest entry.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * 0 for a successful login, or else the error code it failed with; the login-screen test also
     * puts its result codes here.
     */
    private final List<Integer> results = new ArrayList<>();
    private final UserStateListener listener = states::add;

    private final LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
        @Override
        public void onSuccess() {
            results.add(0);
        }

        @Override
        public void onFailure(int errorCode) {
            results.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        com.veltevio.cloudmachine.login.LoginManager.getInstance().addListener(listener);
        // Queued for every test: the first test shows that this token becomes the credential sent
        // with the bind request and stored for the account name.
        server.reply(3100, 10, AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setToken("salt-1")).build());
    }

    @After
    public void tearDown() {
        com.veltevio.cloudmachine.login.LoginManager.getInstance().removeListener(listener);
    }

    /**
     * Builds an account reply for the given uid and token, with a fixed nickname that the first
     * test checks.
     */
    private static AccountProto.AccountResponse user(long uid, String token) {
        return AccountProto.AccountResponse.newBuilder()
                .setUserInfo(AccountProto.UserProfile.newBuilder().setUid(uid).setToken(token).setNickName("阿狸"))
                .build();
    }

    @Test
    public void loginWithKeyKeepsTheUserAndTellsListenersLoggedIn() throws Exception {
        // Three 3100 requests are expected afterwards: the token request answered in setUp, the
        // bind answered here with the user, and the one answered by the cloud-info reply below.
        server.reply(3100, 11, user(42, "key-42"));
        server.reply(3100, 14, AccountProto.AccountResponse.newBuilder().setType(14)
                .setCloudInfo(AccountProto.CloudInfo.getDefaultInstance()).build());

        assertTrue(LoginManager.loginWithKey("alice", "secret1", callback));
        // Waits for both the callback result and a state 1 broadcast before any assertion, so
        // neither check races the other.
        StandIn.runUntil(() -> !results.isEmpty() && states.contains(1));

        assertEquals(0, (int) results.get(0));
        assertTrue(UserSession.isLoggedIn());
        assertEquals(42, UserSession.getInstance().getUin());
        assertEquals("key-42", UserSession.getInstance().getKey());
        assertEquals("阿狸", UserSession.getUser().getNickName());
        assertEquals("salt-1", LoginManager.getCredential("alice"));
        // The last account name used is kept in preferences under LAST_USER_ID.
        assertEquals("alice", PreferenceHelper.getString("LAST_USER_ID", ""));
        assertEquals(1, (int) states.get(states.size() - 1));
        // the app's own listener asks the order server for the balance of the user logged in
        StandIn.runUntil(() -> server.requests().stream().anyMatch(r -> r.command == 4044));
        List<AppServer.Request> requests = server.requests();
        // Only 3100 traffic is counted, so the 4044 balance request and anything else the app
        // sends is dropped first.
        requests.removeIf(r -> r.command != 3100);
        assertEquals(3, requests.size());
        // The second request is the bind, carrying the typed name, the password and the token from
        // the first reply.
        AccountProto.AccountMessage bind = (AccountProto.AccountMessage) requests.get(1).body;
        assertEquals("alice", bind.getBind().getUin());
        assertEquals("secret1", bind.getBind().getKey());
        assertEquals("salt-1", bind.getBind().getCredential());
        // the account info request is made for the user just logged in
        assertEquals(42, ((AccountProto.AccountMessage) requests.get(2).body).getUid());

        // a new start of the app finds the user again
        UserSession.init(RuntimeEnvironment.getApplication());
        assertEquals(42, UserSession.getInstance().getUin());
    }

    @Test
    public void refusedLoginShowsItsMessage() throws Exception {
        // An old credential is saved first, so the test can show that a refused login clears it.
        LoginManager.saveCredentials("bob", "old-salt");
        // The reply has code 1026 and no message, so the app falls back to its own wrong-password
        // text.
        server.reply(3100, 11, AccountProto.AccountResponse.newBuilder().setCode(1026).build());

        LoginManager.login("bob", "wrong-pw", "old-salt", callback);
        StandIn.runUntil(() -> !results.isEmpty());

        assertEquals(1026, (int) results.get(0));
        assertEquals("密码有误，请重新填写", ShadowToast.getTextOfLatestToast());
        // After the refusal the saved credential for the account is empty.
        assertEquals("", LoginManager.getCredential("bob"));
        assertFalse(UserSession.isLoggedIn());

        // the server's own message wins over the local text
        results.clear();
        // When the reply carries an error message, that text becomes the toast in place of any
        // local one.
        server.reply(3100, 11, AccountProto.AccountResponse.newBuilder().setCode(1029).setErrorMsg("账号已冻结至明天").build());
        LoginManager.login("bob", "pw-again", "old-salt", callback);
        StandIn.runUntil(() -> !results.isEmpty());
        assertEquals(1029, (int) results.get(0));
        assertEquals("账号已冻结至明天", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndTellsListeners() throws Exception {
        // saveUser alone makes isLoggedIn true, with no server exchange.
        UserSession.saveUser(user(7, "key-7").getUserInfo(), "carol");
        UserSession.getInstance().setPhone("13800000000");
        assertTrue(UserSession.isLoggedIn());

        UserSession.logout();
        // The main looper is run before the last state is read, so the logout broadcast has been
        // delivered.
        ShadowLooper.idleMainLooper();

        assertFalse(UserSession.isLoggedIn());
        // Logout also clears the phone that was set before it.
        assertEquals("", UserSession.getInstance().getPhone());
        assertEquals(2, (int) states.get(states.size() - 1));
        // After a fresh init the session is still logged out, so logout also cleared the stored
        // user.
        UserSession.init(RuntimeEnvironment.getApplication());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsHowItEnded() throws Exception {
        com.veltevio.cloudmachine.login.LoginManager manager = com.veltevio.cloudmachine.login.LoginManager.getInstance();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        // The created activity is registered with AppNavigator so that login has a screen to start
        // from; the intent it starts is read from that activity's shadow below.
        AppNavigator.addActivity(screen);
        manager.login((code, detail) -> results.add(code));
        AppNavigator.removeActivity(screen);

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.veltevio.cloudmachine.login.AccountNavigator", opened.getComponent().getClassName());

        // the login screen logged in (LoginPresenter), then left without logging in (back)
        manager.notifyUserState(1);
        manager.login((code, detail) -> results.add(code));
        manager.notifyUserState(2);
        manager.notifyUserState(2);

        assertEquals(2, results.size());
        assertEquals(0, (int) results.get(0));
        assertEquals(2, (int) results.get(1));
    }

    @Test
    public void phoneBindingWaitsForTheLogin() {
        final List<String> ended = new ArrayList<>();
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
        // With nobody logged in, the check opens no screen yet and calls neither callback.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the login screen logged a user without a phone in
        UserSession.saveUser(user(9, "key-9").getUserInfo(), "erin");
        // State 1 resumes the pending check; the new user has no phone, so the bind screen opens
        // and the callback is still not called.
        com.veltevio.cloudmachine.login.LoginManager.getInstance().notifyUserState(1);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(ended.isEmpty());
    }
}
