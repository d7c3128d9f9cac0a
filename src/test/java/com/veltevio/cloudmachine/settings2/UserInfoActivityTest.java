package com.veltevio.cloudmachine.settings2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.cache.CloudBalance;
import com.veltevio.cloudmachine.config.GameAssistHelper;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.proto.VersionProto;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.update.UpdateManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The user centre: the user's name, balance and phone, logout, and the update check row. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        UpdateManagerTest.clearFileProviderCache();
        CloudBalance.getInstance().reset();
    }

    @After
    public void tearDown() {
        GameAssistHelper.enabled = false;
        DialogManager.getInstance().hideAll();
    }

    /**
     * findViewById on a plain View returns View, hence the cast for reading text.
     */
    private static TextView text(View screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void loggedInShowsTheUserAndLogoutLeavesTheLoginLink() throws Exception {
        // The balance reply is queued before the screen opens, because the fetch awaited below
        // must find it ready.
        server.reply(4044, 1, OrderData.BalanceResponse.newBuilder()
                .setBalanceInfo(OrderData.BalanceInfo.newBuilder().setAmount(88.5)).build());
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(9).setToken("k9")
                .setNickName("小明").setMobile("13812345678").build(), "gus");
        // The entry has is_show 1, so the assist row shows its text and opens its url.
        GameAssistHelper.setEntry("{\"is_show\":1,\"text\":\"游戏助手\",\"url\":\"http://assist.example/\"}");

        View screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get().getWindow().getDecorView();
        StandIn.runUntil(() -> CloudBalance.getInstance().isFetched());
        assertEquals("小明", text(screen, R.id.tv_all_game_name).getText().toString());
        // The amount 88.5 is shown with two decimals, as 88.50.
        assertEquals("云币：88.50", text(screen, R.id.tv_money).getText().toString());
        View bindPhone = screen.findViewById(R.id.user_info_bind_phone);
        // The 11-digit mobile keeps its first five and last two digits: 13812345678 becomes
        // 13812****78.
        assertEquals("13812****78", text(bindPhone, R.id.item_user_info_value).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_click_login).getVisibility());
        View assist = screen.findViewById(R.id.user_info_game_assist);
        assertEquals("游戏助手", text(assist, R.id.item_user_info_title).getText().toString());
        assist.performClick();
        // The assist page is started from the application, so the intent is read from the
        // application's shadow and not the activity's.
        assertEquals("http://assist.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("webview_url"));

        screen.findViewById(R.id.tv_logout).performClick();
        assertEquals("确定要退出登录吗？", StandIn.dialogMessage());
        // Confirming with the positive button logs out, and the screen switches at once to the
        // login link, hiding logout, the name and the phone row.
        StandIn.clickDialog(R.id.common_dialog_btn_pos);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_click_login).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_all_game_name).getVisibility());
        assertEquals(View.GONE, bindPhone.getVisibility());
    }

    /**
     * Serves a raw VersionResponse from /update.php; only the control code changes between calls,
     * while the description becomes the dialog's message.
     */
    private void replyUpdate(int control) {
        server.replyRaw("/update.php", VersionProto.VersionResponse.newBuilder()
                .setControl(VersionProto.Control.newBuilder().setCode(control))
                .setVersion("2.0.0").setDescription("新版本")
                .setPackageInfo(VersionProto.PackageInfo.newBuilder().setChecksum("e1").setInstallUrl("http://127.0.0.1/e1.apk"))
                .build().toByteArray());
    }

    @Test
    public void checkUpdateSaysNewestOrOffersTheNewVersion() throws Exception {
        View screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get().getWindow().getDecorView();
        View checkUpdate = screen.findViewById(R.id.user_info_check_update);
        View dot = checkUpdate.findViewById(R.id.item_user_info_red_dot);

        // With control 0 the check reports the newest version and the dot stays hidden; with 101
        // below it offers the update.
        replyUpdate(0);
        checkUpdate.performClick();
        StandIn.runUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dot.getVisibility());

        replyUpdate(101);
        checkUpdate.performClick();
        // Waits until dialog 100001 is showing, whose message is the description from the reply.
        StandIn.runUntil(() -> DialogManager.getInstance().isShowing(100001));
        assertEquals("新版本", StandIn.dialogMessage());
        // The row's red dot appears once an update has been offered.
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
