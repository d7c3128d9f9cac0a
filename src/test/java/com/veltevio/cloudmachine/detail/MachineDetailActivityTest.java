/*
 * Tests MachineDetailActivity for one order in status 2 (GJ-1, with a remark, an auto-stop one
 * hour ahead and one channel with id 7 and a package). A logged-in user is saved first, and a
 * local AppServer answers 4011 requests by their type. Each test clicks an action and works
 * through the DialogManager or Robolectric dialogs it opens. firstRequest or onlyRequest waits
 * until the request has arrived and loading dialog 100002 is gone before the body and the screen
 * are read. The timers (the auto-stop countdown and the screenshot cooldown) are driven by idling
 * the main looper for set durations. tearDown hides every dialog and logs out.
 */
package com.veltevio.cloudmachine.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.cloudline.CloudLine;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudphone.play.CloudPhonePlayActivity;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.module.common.LargeImageViewActivity;
import com.veltevio.cloudmachine.play.PlayActivity;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.widget.ImageLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.AppServer;

/**
 * Machine detail of a hanging-up order: each action's request to the stand-in server (4011) and
 * what the screen does with the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineDetailActivityTest {
    /**
     * The default ClearResponse, with every field at its default, is the reply used for a
     * successful action.
     */
    private static final ClearProtocol.ClearResponse OK = ClearProtocol.ClearResponse.getDefaultInstance();
    private AppServer server;
    private MachineDetailActivity activity;
    /**
     * Auto-stop time in epoch seconds, one hour after setUp runs.
     */
    private long autoStop;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42").build(), "alice");
        // Divided by 1000 because the order's auto-stop time is in seconds.
        autoStop = System.currentTimeMillis() / 1000 + 3600;
        MyGameRecord.MyGameOrder order = MyGameRecord.MyGameOrder.newBuilder()
                .setOrderId("GJ-1").setStatus(2).setRemark("小号").setAutoStopTime(autoStop).setPayType("云币挂机")
                .setGame(ComboProto.GameItem.newBuilder().setName("王者荣耀")
                        .addChannel(ComboProto.ChannelItem.newBuilder().setChannelId(7).setName("官方")
                                .setPackageName("com.tencent.tmgp.sgame").setGameAppId(3)))
                .build();
        // The order is passed whole under intent_key_my_game; the new-order test passes game and
        // channel extras instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineDetailActivity.class)
                .putExtra("intent_key_my_game", order);
        activity = Robolectric.buildActivity(MachineDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().hideAll();
        UserSession.logout();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * DialogManager's current dialog is itself a View, so its buttons are found by id on it.
     */
    private View dialogView() {
        return (View) DialogManager.getInstance().getCurrentDialog();
    }

    /** The first request, once its answer took the loading dialog down. */
    private ClearProtocol.ClearMessage firstRequest(int type) throws Exception {
        // Both conditions are needed: the request must have reached the server, and dialog 100002
        // must be gone, which means the reply has been applied to the screen before anything is
        // asserted.
        StandIn.runUntil(() -> !server.requests().isEmpty() && !DialogManager.getInstance().isShowing(100002));
        // Checks the type before casting, so a different first request fails here rather than with
        // a cast error.
        assertEquals(type, server.requests().get(0).type);
        return (ClearProtocol.ClearMessage) server.requests().get(0).body;
    }

    private ClearProtocol.ClearMessage onlyRequest(int type) throws Exception {
        ClearProtocol.ClearMessage request = firstRequest(type);
        // Also fails if a second request went out, for actions that must send only once.
        assertEquals(1, server.requests().size());
        return request;
    }

    @Test
    public void showsTheOrder() {
        assertEquals("王者荣耀", text(R.id.tv_game_name).getText().toString());
        assertTrue(text(R.id.tv_order_no).getText().toString().contains("GJ-1"));
        assertTrue(text(R.id.tv_remark).getText().toString().contains("小号"));
        assertEquals("云币挂机", text(R.id.tv_pay_type_value).getText().toString());
        // An auto-stop time in the future keeps the auto-stop row visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());
    }

    @Test
    public void smallActionsOpenTheirScreens() {
        text(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the order id on the clipboard as the first item of the primary
        // clip.
        assertEquals("GJ-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        text(R.id.tv_machine_status).performClick();
        // Each click starts one screen, and getNextStartedActivity returns them in the order they
        // were started.
        assertEquals("GJ-1", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_KEY_OF_ORDER_ID"));
        text(R.id.tv_script_info).performClick();
        Intent scripts = shadowOf(activity).getNextStartedActivity();
        assertEquals("王者荣耀", scripts.getStringExtra("INTENT_KEY_OF_NAME"));
        assertEquals("com.tencent.tmgp.sgame", scripts.getStringExtra("INTENT_KEY_OF_PKG"));
        activity.findViewById(R.id.iv_main_guide).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url").contains("scriptGuide.html"));

        ((ViewGroup) activity.findViewById(R.id.title_bar_right_layout)).getChildAt(0).performClick();
        // The first child of the title bar's right side opens a dialog whose message includes the
        // customer service group string.
        String feedback = ((TextView) dialogView().findViewById(R.id.common_dialog_message)).getText().toString();
        assertTrue(feedback.contains(activity.getString(R.string.common_customer_servivce_qq_group)));
    }

    @Test
    public void loggingOutTurnsScreenshotAndStopOff() {
        assertTrue(text(R.id.tv_finish).isEnabled());
        // The screen sees the logout only after the main looper runs, and then it disables the
        // stop and screenshot buttons.
        UserSession.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(text(R.id.tv_finish).isEnabled());
        assertFalse(text(R.id.tv_screenshot).isEnabled());
    }

    @Test
    public void theAutoStopTimeEndsTheHangingUp() {
        // The setUp screen is finished and a new one built for order GJ-3, whose auto-stop is
        // three seconds away.
        activity.finish();
        MyGameRecord.MyGameOrder order = MyGameRecord.MyGameOrder.newBuilder().setOrderId("GJ-3").setStatus(2)
                .setAutoStopTime(System.currentTimeMillis() / 1000 + 3)
                .setGame(ComboProto.GameItem.newBuilder().setName("王者荣耀").addChannel(ComboProto.ChannelItem.newBuilder()))
                .build();
        activity = Robolectric.buildActivity(MachineDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MachineDetailActivity.class).putExtra("intent_key_my_game", order)).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());
        // Idling four seconds passes the three-second stop time, so the auto stop fires, its toast
        // shows, the row hides and stop is disabled.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("定时结束挂机成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());
        assertFalse(text(R.id.tv_finish).isEnabled());
    }

    @Test
    public void enterLaunchesTheCloudPhoneWithTheReplysMachine() throws Exception {
        // The enter reply gives device 9001, app 5, the order, a token and partner 1; the
        // new-order test leaves partner unset and gets PlayActivity instead of the cloud phone
        // screen.
        server.reply(4011, 1, ClearProtocol.ClearResponse.newBuilder()
                .setEnterCloudResult(ClearProtocol.EnterCloudResult.newBuilder()
                        .setEnterCloudResponse(ClearProtocol.EnterCloudResponse.newBuilder()
                                .setDeviceId("9001").setAppId(5).setOrderId("GJ-1").setToken("cloud-token")
                                .setCloudPhonePartner(1)))
                .build());

        // On a connection that is not WiFi, entering first asks about mobile data, and no request
        // goes out until that prompt is confirmed.
        text(R.id.tv_enter_machine).performClick();
        // not on WiFi: the mobile-data prompt first
        assertTrue(((TextView) dialogView().findViewById(R.id.common_dialog_message)).getText().toString().contains("非WiFi"));
        dialogView().findViewById(R.id.common_dialog_btn_pos).performClick();
        // The enter request carries the order id as its name and channel id 7 as its index.
        ClearProtocol.NamedValue asked = onlyRequest(1).getNamedValue();
        assertEquals("GJ-1", asked.getName());
        assertEquals(7, asked.getIndex());

        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudPhonePlayActivity.class.getName(), launched.getComponent().getClassName());
        // The launch stores a CloudLine in ConfigHolder, and the string device id "9001" is read
        // back as the number 9001.
        CloudLine line = ConfigHolder.getInstance().getLine();
        assertEquals(9001, line.deviceId);
        assertEquals("com.tencent.tmgp.sgame", line.packageName);
        assertEquals("cloud-token", line.token);
    }

    @Test
    public void enterWithANewOrderAsksThePayTypeAndOpensTheScriptPlayer() throws Exception {
        // This case needs a screen with no order yet, so the setUp screen is finished and a new
        // one built from game and channel extras only.
        activity.finish();
        // The 4044 type 9 reply answers the request the pay-type dialog makes, which is the first
        // request; the enter request becomes the second.
        server.reply(4044, 9, OrderData.BalanceResponse.getDefaultInstance());
        server.reply(4011, 1, ClearProtocol.ClearResponse.newBuilder()
                .setEnterCloudResult(ClearProtocol.EnterCloudResult.newBuilder()
                        .setEnterCloudResponse(ClearProtocol.EnterCloudResponse.newBuilder()
                                .setDeviceId("9002").setAppId(5).setOrderId("GJ-2").setToken("cloud-token")))
                .build());
        ComboProto.GameItem game = ComboProto.GameItem.newBuilder().setName("阴阳师").build();
        ComboProto.ChannelItem channel = ComboProto.ChannelItem.newBuilder().setChannelId(8).setName("网易")
                .setPackageName("com.netease.onmyoji").build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineDetailActivity.class)
                .putExtra("intent_key_all_game", game).putExtra("intent_key_channel", channel);
        activity = Robolectric.buildActivity(MachineDetailActivity.class, intent).setup().get();

        text(R.id.tv_enter_machine).performClick();
        // The pay-type dialog is captured at once, before later dialogs become the latest one.
        Dialog payType = ShadowDialog.getLatestDialog();
        StandIn.runUntil(() -> server.requests().size() == 1);
        ShadowLooper.idleMainLooper();
        // Confirming the pay type brings up the mobile-data prompt, and confirming that prompt
        // sends the enter request.
        payType.findViewById(R.id.tv_confirm).performClick();
        dialogView().findViewById(R.id.common_dialog_btn_pos).performClick();
        // Waits for the second request and for the loading dialog to close before the dialogs that
        // follow the reply are handled.
        StandIn.runUntil(() -> server.requests().size() == 2 && !DialogManager.getInstance().isShowing(100002));
        ShadowLooper.idleMainLooper();
        // a new order: the QQ login tip, then the script player
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_neg).performClick();

        // With no order yet the enter request's name is empty, and its index is channel 8.
        ClearProtocol.NamedValue asked = ((ClearProtocol.ClearMessage) server.requests().get(1).body).getNamedValue();
        assertEquals("", asked.getName());
        assertEquals(8, asked.getIndex());
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals(9002, ConfigHolder.getInstance().getLine().deviceId);
        // The screen then shows the pay type and the new order GJ-2 taken from the reply.
        assertEquals("云币挂机", text(R.id.tv_pay_type_value).getText().toString());
        assertTrue(text(R.id.tv_order_no).getText().toString().contains("GJ-2"));
    }

    @Test
    public void screenshotShowsTheImageCountsDownAndOpensLarge() throws Exception {
        // A 4 by 8 RGB image written as PNG and served as raw bytes at /shot.png, so the
        // screenshot loader has a real image to decode.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.replyRaw("/shot.png", png.toByteArray());
        String url = "http://127.0.0.1:" + server.port() + "/shot.png";
        // The 4011 type 7 reply returns that URL as the screenshot.
        server.reply(4011, 7, ClearProtocol.ClearResponse.newBuilder()
                .setScreenshotInfo(ClearProtocol.ScreenshotInfo.newBuilder().setUrl(url)).build());

        text(R.id.tv_screenshot).performClick();
        // The screenshot request labels the order id.
        assertEquals("GJ-1", firstRequest(7).getLabel().getLabel());

        final ImageLoadingView shot = activity.findViewById(R.id.civ_screenshot);
        // Waits until the image view reports at least one successful load.
        StandIn.runUntil(shot::getHasShowIconSuccessOnce);
        assertEquals(View.VISIBLE, shot.getVisibility());
        // After 1.5 seconds the button shows a countdown ending in s and stays disabled.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(text(R.id.tv_screenshot).getText().toString().endsWith("s"));
        assertFalse(text(R.id.tv_screenshot).isEnabled());
        // Thirty more seconds end the cooldown; the button gets its original label back and is
        // enabled again.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("截图", text(R.id.tv_screenshot).getText().toString());
        assertTrue(text(R.id.tv_screenshot).isEnabled());

        shot.performClick();
        // Tapping the shot opens the large image screen with the same URL that the reply gave.
        Intent large = shadowOf(activity).getNextStartedActivity();
        assertEquals(LargeImageViewActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(url, large.getStringExtra("key_intent_url"));
    }

    /**
     * The stop button opens menu dialog 2008, and item picks the entry: tv_view_recent stops at
     * once, tv_open_new_game opens the timed-stop picker.
     */
    private void openStopMenu(int item) {
        text(R.id.tv_finish).performClick();
        assertTrue(DialogManager.getInstance().isShowing(2008));
        dialogView().findViewById(item).performClick();
    }

    @Test
    public void stopAfterConfirmEndsTheHangingUp() throws Exception {
        // The stop itself is request 4011 type 3, and the default response counts as success.
        server.reply(4011, 3, OK);

        openStopMenu(R.id.tv_view_recent);
        assertEquals(activity.getString(R.string.stop_game_tips),
                ((TextView) dialogView().findViewById(R.id.common_dialog_message)).getText().toString());
        dialogView().findViewById(R.id.common_dialog_btn_pos).performClick();

        // The stop request carries the order id as text; success disables the stop button and
        // hides the auto-stop row.
        assertEquals("GJ-1", onlyRequest(3).getText().getText());
        assertEquals("结束挂机：成功", ShadowToast.getTextOfLatestToast());
        assertFalse(text(R.id.tv_finish).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());
    }

    @Test
    public void afterFiveFailedStopsNoMoreRequestGoesOut() throws Exception {
        // Every stop reply fails with code 5 and a message.
        server.reply(4011, 3, ClearProtocol.ClearResponse.newBuilder().setCode(5).setMsg("机器忙").build());
        for (int i = 1; i <= 6; i++) {
            openStopMenu(R.id.tv_view_recent);
            dialogView().findViewById(R.id.common_dialog_btn_pos).performClick();
            // The expected count rises to five and stays there; for i = 6 it is still 5, so the
            // sixth attempt must send nothing.
            final int sent = Math.min(i, 5);
            StandIn.runUntil(() -> server.requests().size() == sent && !DialogManager.getInstance().isShowing(100002));
        }

        assertEquals(5, server.requests().size());
        // After five failures the toast gives the repeated-failure text, and the stop button stays
        // enabled.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("多次尝试结束挂机失败"));
        assertTrue(text(R.id.tv_finish).isEnabled());
    }

    @Test
    public void timedStopSendsTheChosenEndAndCountsDownToIt() throws Exception {
        server.reply(4011, 21, OK);

        openStopMenu(R.id.tv_open_new_game);
        // The timed-stop picker is the latest dialog; its hour and minute fields are filled with 2
        // and 5.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.common_dialog_edit_hour)).setText("2");
        ((EditText) picker.findViewById(R.id.common_dialog_edit_minute)).setText("5");
        // now is taken before confirming, so the end is now plus 2 × 3600 + 5 × 60 = 7500 seconds,
        // checked within a tolerance of 2.
        long now = System.currentTimeMillis() / 1000;
        picker.findViewById(R.id.common_dialog_btn_pos).performClick();

        ClearProtocol.KeyValueRequest asked = onlyRequest(21).getKeyValueRequest();
        // Type 1 sets a timed stop; cancel uses type 2 and remark uses type 4, all on request 4011
        // type 21.
        assertEquals(1, asked.getType());
        assertEquals("GJ-1", asked.getEntry().getKey());
        assertEquals(now + 7500, asked.getEntry().getLongValue(), 2);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // About 1.5 seconds after a 2:05:00 countdown starts, the remainder reads near 2:04:58, so
        // only the prefix 2:04:5 is checked.
        assertTrue(text(R.id.tv_auto_stop_game_time_remain).getText().toString().contains("2:04:5"));
    }

    @Test
    public void cancelAutoStopHidesTheCountdown() throws Exception {
        server.reply(4011, 21, OK);

        text(R.id.tv_cancel_auto_stop_game).performClick();

        ClearProtocol.KeyValueRequest asked = onlyRequest(21).getKeyValueRequest();
        // Type 2 cancels the auto-stop for the order id given as the key.
        assertEquals(2, asked.getType());
        assertEquals("GJ-1", asked.getEntry().getKey());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());

        // a recreate (a rotation) keeps it cancelled
        Bundle saved = new Bundle();
        // The saved state of the cancelled screen is handed to setup, so the recreated screen must
        // keep the row hidden even though the intent's order still has an auto-stop time.
        activity.onSaveInstanceState(saved);
        activity = Robolectric.buildActivity(MachineDetailActivity.class, activity.getIntent()).setup(saved).get();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_auto_stop_game).getVisibility());
    }

    @Test
    public void remarkIsSentAndShown() throws Exception {
        server.reply(4011, 21, OK);

        text(R.id.tv_remark_button).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.widget_game_input_edit)).setText("  大号  ");
        input.findViewById(R.id.common_dialog_btn_pos).performClick();

        ClearProtocol.KeyValueRequest asked = onlyRequest(21).getKeyValueRequest();
        assertEquals(4, asked.getType());
        assertEquals("大号", asked.getEntry().getStringValue());
        // The label is the user_remark string formatted with the trimmed remark.
        assertEquals(activity.getString(R.string.user_remark, "大号"), text(R.id.tv_remark).getText().toString());
    }
}
