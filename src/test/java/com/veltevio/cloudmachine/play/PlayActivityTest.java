/*
 * Runs the cloud-machine session on PlayActivity, with a fresh PlaySession and StandInCard for
 * each test. It covers entering, auth, the player start, the overlay, the menu, stop messages and
 * the daily reminder. Messages from the machine are fed in through the player's listener at status
 * 1306. What the app sends back is read from the session's AppServer requests, where commands to
 * the machine travel as command 4011, type 19. Most steps end by idling the main looper or by
 * waitFor on a condition. tearDown closes the session, closes what AppStart opened and clears the
 * player listener.
 */
package com.veltevio.cloudmachine.play;

import static com.veltevio.cloudmachine.play.PlaySession.idle;
import static com.veltevio.cloudmachine.play.PlaySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fennoro.player.FennoroFragment;
import com.fennoro.util.RunParams;
import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.floatwindow.FloatViewGuide;
import com.veltevio.cloudmachine.floatwindow.ScriptListView;
import com.veltevio.cloudmachine.floatwindow.SmallPointView;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.ScriptData;
import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptMessages.ScriptMessage;
import com.veltevio.cloudmachine.script.ScriptMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.StandInCard;

/** The cloud-machine session on the streaming player, from the machine detail's enter reply on. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private PlaySession session;
    private StandInCard card;

    @Before
    public void setUp() throws Exception {
        session = new PlaySession();
        card = StandInCard.start();
    }

    @After
    public void tearDown() throws Exception {
        // The session is closed first, then AppStart's screens, and the player listener is cleared
        // so a later test does not see this test's listener.
        session.close();
        AppStart.closeAll();
        RunParams.setFennoroListener(null);
    }

    /** What MachineDetailPresenter's enter reply does for a machine whose partner is not the cloud phone. */
    private PlayActivity enter(boolean newHangUp, int appId) throws Exception {
        // The request carries device id 42, package com.game.one, cy-token, the given app id, and
        // a pass-user-info command built from its format. The session is passed as the listener
        // that records events.
        ScriptMessages.openScriptActivity(new ScriptMessages.LongJingYunRequest(newHangUp, 42L, "天天挂机", "com.game.one",
                "cy-token", false, appId, "10001", String.format(ScriptMessages.passUserInfoCommand, "com.game.one", 10001L, "key-1", "天天挂机"),
                session), session.detail);
        return session.open(PlayActivity.class);
    }

    private PlayActivity playing() throws Exception {
        PlayActivity activity = enter(false, 7);
        // Returns only after the session has recorded "entered false" for this enter.
        waitFor(() -> session.heard.contains("entered false"));
        return activity;
    }

    /** A message of the cloud machine, as the player hands it on (status 1306). */
    private static void cloudSays(String json) {
        // Calls the listener the player registered, so the JSON takes the path of a machine
        // message. Idling then runs whatever that posted.
        RunParams.getFennoroListener().fennoroRunStatus(1306, json);
        idle();
    }

    private AppServer.Request request(int command) {
        // Returns the first request with this command, or null.
        for (AppServer.Request request : session.server.requests()) {
            if (request.command == command) {
                return request;
            }
        }
        return null;
    }

    /** The first command of this name sent to the cloud machine through CmCyBridge (4011, type 19), or null. */
    private JSONObject sentToCloud(String cmd) throws Exception {
        for (AppServer.Request request : session.server.requests()) {
            // Only machine commands are decoded. The params JSON is matched on its cmd field, and
            // a match must address package name "42", the device id given on entering.
            if (request.command == 4011 && request.type == 19) {
                ClearProtocol.ClearResponse sent = PlaySession.sentToCloud(request);
                JSONObject json = new JSONObject(sent.getUserInfo().getParams());
                if (json.getString("cmd").equals(cmd)) {
                    assertEquals("42", sent.getUserInfo().getPkgName());
                    return json;
                }
            }
        }
        return null;
    }

    @Test
    public void theSessionReachesPlayingThroughTheStandIns() throws Exception {
        PlayActivity activity = playing();

        // The player fragment fills player_layout, the card's first signal is a join, and the
        // window keeps the screen on.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.player_layout) instanceof FennoroFragment);
        assertTrue(card.signals.get(0).contains("__join"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(DialogManager.getInstance().isShowing(100002));
        JSONObject passed = sentToCloud("pass_user_info_game_info");
        assertEquals("cy-token", passed.getString("token"));
        assertEquals("com.game.one", passed.getString("pkg"));
        // The pass-user-info command carries the token and package given to enter, with
        // open_game_type 0.
        assertEquals(0, passed.getInt("open_game_type"));

        session.close();
        // Closing the session must produce a "release" event in what the session heard.
        assertTrue(session.heard.toString(), session.heard.contains("release"));
    }

    @Test
    public void fromTheAppsStartAnOrderPlaysOnTheCardAndRunsAScriptFromTheOverlay() throws Exception {
        // The machine is set to run scripts and the script list is queued before entering, so both
        // are ready when the overlay asks.
        session.cloudRunsScripts();
        scriptList();
        // Enters from AppStart with a response for device 42, app 5 and order GJ-1, then waits for
        // the first-time guide.
        AppStart.enterMachine(session.server, ClearProtocol.EnterCloudResponse.newBuilder()
                .setDeviceId("42").setAppId(5).setOrderId("GJ-1").setToken("cloud-token").build());
        waitFor(() -> DialogManager.getInstance().getCurrentDialog() instanceof FloatViewGuide);

        assertTrue(card.signals.toString(), card.signals.get(1).contains("__answer")); // the card's candidate then connects
        assertFalse(DialogManager.getInstance().isShowing(100002));
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_have_known).performClick();
        // Dismissing the guide leaves the small point as the current dialog. Tapping it opens the
        // menu, and the script choice opens the list.
        SmallPointView point = (SmallPointView) DialogManager.getInstance().getCurrentDialog();
        tap(point);
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_script_choice).performClick();
        RecyclerView rows = ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.view_script_list_recycler);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.holder_script_list_button_run).performClick();
        ImageView icon = point.findViewById(R.id.icon_float);
        // Running the one row turns the point icon to the running drawable. The run_script command
        // names script 5.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_small_point_running);
        assertEquals(5, sentToCloud("run_script").getInt("script_id"));
    }

    @Test
    public void aRefusedAuthShowsItsTipAndStartsNoPlayer() throws Exception {
        // The machine answers auth with result -3 and a message. The tip shows 90003 with that
        // message, and no player fragment is added.
        session.cloudAnswers("{\"auth_result\":-3,\"auth_err_msg\":\"设备不可用\"}");
        PlayActivity activity = enter(true, 7);
        waitFor(() -> session.tip() != null);

        assertEquals("鉴权失败(90003，设备不可用)", session.tip());
        // The auth command carried the token given to enter.
        assertEquals("cy-token", sentToCloud("auth").getString("token"));
        assertTrue(session.heard.toString(), session.heard.contains("failed 42 90003"));
        assertFalse(DialogManager.getInstance().isShowing(100002));
        assertNull(activity.getFragmentManager().findFragmentById(R.id.player_layout));
    }

    @Test
    public void aPlayerExitCodeShowsItsTip() throws Exception {
        // With app id 0, the test expects exit code 1022 in the tip and a failure recorded for
        // device 42.
        enter(false, 0);
        waitFor(() -> session.tip() != null);

        assertEquals("进入云手机失败：Appid不存在(1022)", session.tip());
        assertTrue(session.heard.toString(), session.heard.contains("failed 42 1022"));
    }

    @Test
    public void runningAScriptFromTheOverlayReachesTheServerAndTheStatusTurnsTheIcon() throws Exception {
        session.cloudAnswers("{}");
        scriptList();
        playing();
        // Tells the app no script is running, which brings up the guide for the point.
        cloudSays("{\"cmd\":\"query_script\",\"token\":\"cy-token\",\"running\":false}");
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_have_known).performClick();
        SmallPointView point = (SmallPointView) DialogManager.getInstance().getCurrentDialog();

        tap(point);
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_script_choice).performClick();
        final ScriptListView list = (ScriptListView) DialogManager.getInstance().getCurrentDialog();
        final RecyclerView rows = list.findViewById(R.id.view_script_list_recycler);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.holder_script_list_button_run).performClick();
        waitFor(() -> sentToCloud("run_script") != null);

        // The list query, command 2202, carries the cloud token.
        assertEquals("cy-token", ((ScriptListProto.ScriptListQuery) request(2202).body).getToken());
        assertEquals(5, sentToCloud("run_script").getInt("script_id"));
        ImageView icon = point.findViewById(R.id.icon_float);
        // Sending run_script alone leaves the icon normal. Only the machine's script message with
        // run_result true turns it to running and shows the loading view.
        assertEquals(R.drawable.icon_small_point_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());

        cloudSays("{\"cmd\":\"script\",\"token\":\"cy-token\",\"run_result\":true}");
        assertEquals(R.drawable.icon_small_point_running, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, point.findViewById(R.id.iv_float_loading).getVisibility());
        assertFalse(DialogManager.getInstance().isShowing(1004));
    }

    @Test
    public void backOpensTheMenuWhoseTrusteeLeavesTheSession() throws Exception {
        PlayActivity activity = playing();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_have_known).performClick();

        // Back opens the menu. Trustee then shows its toast and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_trustee).performClick();
        idle();
        assertEquals("已进入托管模式", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartingTheGameFromTheMenuSendsRestartAppAndShowsItsProgress() throws Exception {
        session.cloudAnswers("{}");
        playing();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_have_known).performClick();
        // Tapping the point opens the menu. Restart asks for confirmation before anything is sent.
        tap((View) DialogManager.getInstance().getCurrentDialog());

        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_restart_game).performClick();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.common_dialog_btn_pos).performClick();
        waitFor(() -> sentToCloud("restart_app") != null);
        assertEquals("com.game.one", sentToCloud("restart_app").getString("pkg"));
        // After restart_app goes out, dialog 1007 shows and 1005 does not.
        assertTrue(DialogManager.getInstance().isShowing(1007));
        assertFalse(DialogManager.getInstance().isShowing(1005));
    }

    @Test
    public void aScriptRunTheBridgeCannotSendGoesToTheCardAsABroadcast() throws Exception {
        playing();

        // No machine answer is set up in this test, and the run must reach the card's commands as
        // the runScriptCommand text for script 5.
        CyScriptRunner.getInstance().runScript(5);
        waitFor(() -> card.commands.contains(String.format(ScriptMessages.runScriptCommand, 5)));
    }

    @Test
    public void aStopMessageEndsTheSessionButNotOneForAnotherToken() throws Exception {
        PlayActivity activity = playing();
        // A stop for another token is ignored, so no tip appears.
        cloudSays("{\"cmd\":\"stop\",\"token\":\"other-token\",\"code\":2}");
        assertNull(session.tip());

        // With cy-token, stop code 2 shows its tip, records "stopped 2 " and removes the player.
        // Confirming the dialog then finishes the activity.
        cloudSays("{\"cmd\":\"stop\",\"token\":\"cy-token\",\"code\":2}");
        assertEquals("云币余额不足，即将结束云挂机。", session.tip());
        assertTrue(session.heard.toString(), session.heard.contains("stopped 2 "));
        assertNull(activity.getFragmentManager().findFragmentById(R.id.player_layout));
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.common_dialog_btn_pos).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBalanceReminderShowsOnceADay() throws Exception {
        // Moves the shadow clock to the current wall time before the reminders are sent.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        playing();
        cloudSays("{\"cmd\":\"balance_remind\",\"msg\":\"云币仅够挂机1小时\"}");
        assertEquals("云币仅够挂机1小时", session.tip());
        // Closes the first reminder's dialog. A second reminder on the same day must show no tip.
        DialogManager.getInstance().dismiss(100001, true);

        cloudSays("{\"cmd\":\"balance_remind\",\"msg\":\"云币仅够挂机1小时\"}");
        assertNull(session.tip());
    }

    /** The server's script list (2202): one public script, 自动挂机 (id 5). */
    private void scriptList() {
        // Queued for command 2202, type 0: one public script with id 5 and version 1.0.
        session.server.reply(2202, 0, ScriptListProto.ScriptListBody.newBuilder().setCounts(ScriptListProto.ScriptCounts.newBuilder()
                .setPublicCount(1).addPublicScripts(ScriptMessage.newBuilder().setScriptInfo(ScriptData.ScriptInfo.newBuilder()
                        .setId(5).setName("自动挂机").setVersion("1.0").setAuthor(ScriptData.Author.newBuilder().setNickname("小帆"))))).build());
    }

    @Test
    @Config(qualifiers = "w2000dp-h1000dp")
    public void draggingTheOverlayStopsItsSnapWhereTheFingerTakesIt() throws Exception {
        playing();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.tv_have_known).performClick();
        SmallPointView point = (SmallPointView) DialogManager.getInstance().getCurrentDialog();
        Thread.sleep(1000); // the snaps of its showing
        idle();

        // dropped at x 950, it snaps to the left edge 5 px every 3 ms
        drag(point, 955, true);
        drag(point, 605, false);
        Thread.sleep(1000);
        idle();
        // A second later, both the saved x and the window x are still past 500, so the held finger
        // stopped the snap.
        assertTrue("x " + point.savedX, point.savedX > 500);
        assertTrue(((WindowManager.LayoutParams) point.getLayoutParams()).x > 500);
    }

    /** A finger that takes the point from its corner to raw x (y 300), and lets go or stays. */
    private static void drag(View view, int rawX, boolean letGo) {
        // Down is at local 5,5. The move, and the up if any, use raw x and y 300 at 50 and 100 ms
        // after the down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, rawX, 300, 0));
        if (letGo) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, rawX, 300, 0));
            idle();
        }
    }

    /**
     * A down and an up at 5,5 within 50 ms, then idle so the click's work runs.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
