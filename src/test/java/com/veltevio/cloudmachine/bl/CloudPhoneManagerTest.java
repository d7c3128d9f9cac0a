/*
 * Exercises CloudPhoneManager against CloudPhoneStandIn, which answers the cloud phone's HTTP
 * calls by name and logs requests in requests and channel events in channels. enter() builds the
 * play view, hands the manager a bundle and a listener that logs its outcome in init, and returns
 * at once. Each test then runs the main looper until the expected request or channel entry shows
 * up. It covers the entry order, a failed query, popup keys, resolution, exit and reconnect
 * dialogs, and statuses sent before their views exist. tearDown removes the advert setup and ends
 * the session.
 */
package com.veltevio.cloudmachine.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;
import com.veltevio.cloudmachine.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.CloudPhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudPhoneManagerTest {
    /**
     * Built from the same access key, package and phone ID 7 that enter() puts in the bundle. The
     * expected request bodies embed it verbatim.
     */
    private static final String TOKEN = CryptoUtils.generateCToken("YOUR_ACCESS_KEY_ID" + "com.privilin.cloudphone.game" + 7, "YOUR_ACCESS_KEY_SECRET");
    private CloudPhoneStandIn server;
    private CloudPhoneVideoView videoView;
    private CloudPhoneManager manager;
    private final List<String> init = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudPhoneStandIn.start(StandIn.start());
        // The prompt_hmcp_error text is what the failed-query test expects on screen. The two
        // resolution rows r1 and r2 back the popup's resolution buttons.
        server.reply("configure", "{\"code\":0,\"setDataInfo\":[{\"k\":\"prompt_hmcp_error\",\"v\":\"云机开小差了\"}],"
                + "\"interactiveTalkInfo\":[],\"switchInfo\":[],\"tipsInfo\":[],"
                + "\"resolutionInfo\":[{\"id\":\"r1\",\"name\":\"流畅\"},{\"id\":\"r2\",\"name\":\"高清\"}]}");
        // The access and input URLs point at the server's own channels. The signature sig-7 must
        // reappear when the access channel opens, and the video and audio URLs must be copied onto
        // the view.
        server.reply("query", "{\"code\":0,\"accessUrl\":\"" + server.channelUrl("/access") + "\",\"signature\":\"sig-7\","
                + "\"videoUrl\":\"rtmp://phone-7/video\",\"audioUrl\":\"rtmp://phone-7/audio\",\"inputUrl\":\"" + server.channelUrl("/input") + "\",\"phoneType\":1}");
        server.reply("connect", "{\"code\":0}");
        server.reply("refresh", "{\"code\":0}");
        // the session ends (onStop) with a disconnect; answered, it leaves no error behind for a later test
        server.reply("disconnect", "{\"code\":0}");
        server.reply("resolution", "{\"code\":0}");
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the advert name and file that the last test creates, and restores PLAY_PREPARE
        // for later tests.
        DataUtils.getSharedInstance(RuntimeEnvironment.getApplication()).putPreferences("advert_name", "");
        new File(Constants.ADVERT_PATH, "ad.mp4").delete();
        Constants.PLAY_PREPARE = true;
        if (videoView != null) {
            videoView.onStop();
        }
    }

    /** What CloudPhonePlayActivity does: its layout's view, the bundle of onCyStarted, CloudPhoneManager.start. */
    private void enter() {
        // A plain Activity hosts the play layout, so the test needs no CloudPhonePlayActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.veltevio.privilin.R.layout.hm_play_layout);
        videoView = activity.findViewById(com.veltevio.privilin.R.id.gameView);
        Bundle bundle = new Bundle();
        bundle.putString("phoneId", "7");
        bundle.putString("accessKeyId", "YOUR_ACCESS_KEY_ID");
        bundle.putSerializable("screenOritention", ScreenOrientation.LANDSCAPE);
        bundle.putString("token", TOKEN);
        bundle.putBoolean("isShowSettingView", true);
        manager = new CloudPhoneManager();
        // The listener logs "success" or "fail " plus the message into init, so tests compare
        // init.toString() with the whole expected list.
        manager.start(activity.getApplicationContext(), bundle, videoView, new OnInitCallBackListener() {
            @Override
            public void success() {
                init.add("success");
            }

            @Override
            public void fail(String message) {
                init.add("fail " + message);
            }
        });
    }

    /** The player's status JSON as the video view hands it to its UI listener. */
    private void status(int status, String data) throws Exception {
        // Wraps status and data as a JSON object under the STATUS and DATA keys and passes its
        // string form straight to HmcpPlayerStatus.
        manager.HmcpPlayerStatus(new JSONObject().put(StatusCallbackUtil.STATUS, status).put(StatusCallbackUtil.DATA, data).toString());
    }

    /**
     * Counts exact matches only, so "open /input" does not count "open /access sig-7".
     */
    private int heardTimes(String entry) {
        return Collections.frequency(server.channels, entry);
    }

    private boolean heard(final String entry) throws Exception {
        // Waits up to 30 s while running the main looper; it returns false if the entry never
        // arrives.
        return StandIn.runUntil(() -> server.channels.contains(entry));
    }

    private View playingPopup() throws Exception {
        enter();
        assertTrue(heard("open /input"));
        // The settings popup is expected to be showing once the input channel is open.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void entersThroughConfigureQueryConnectAndPlaysTheQueriedStream() throws Exception {
        enter();
        // The loading layout is the parent of tvTips. It must be visible right after enter() and
        // gone once the input channel opens.
        View loading = (View) videoView.findViewById(R.id.tvTips).getParent();
        assertEquals(View.VISIBLE, loading.getVisibility());

        assertTrue(heard("open /input"));
        assertEquals(View.GONE, loading.getVisibility());
        String body = "{\"accessKeyId\":\"YOUR_ACCESS_KEY_ID\",\"token\":\"" + TOKEN + "\"}";
        // The four entry calls go out in order (configure, query at the bare phone path, connect,
        // refresh), each with the same JSON body; the paths contain a double slash before 7.
        assertEquals("/phone//7/configure " + body, server.requests.get(0));
        assertEquals("/phone//7 " + body, server.requests.get(1));
        assertEquals("/phone//7/connect " + body, server.requests.get(2));
        assertEquals("/phone//7/refresh " + body, server.requests.get(3));
        assertTrue(server.channels.toString(), server.channels.contains("open /access sig-7"));
        assertEquals("[success]", init.toString());
        assertEquals("rtmp://phone-7/video", videoView.mVideoUrl);
        assertEquals("rtmp://phone-7/audio", videoView.mAudioUrl);
        assertEquals(server.channelUrl("/input"), videoView.mVInputUrl);
    }

    @Test
    public void failedQueryShowsTheViewsErrorText() throws Exception {
        // With query code 5, the listener gets the server's message, while the view shows the text
        // from configure instead.
        server.reply("query", "{\"code\":5,\"msg\":\"云机不存在\"}");
        enter();

        assertTrue(StandIn.runUntil(() -> !init.isEmpty()));
        assertEquals("[fail 云机不存在]", init.toString());
        View prompt = videoView.findViewById(R.id.relativeLayout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("云机开小差了", ((TextView) prompt.findViewById(R.id.tvPrompt)).getText().toString());
    }

    @Test
    public void popupKeysGoToThePhoneAsKeyDownAndUp() throws Exception {
        View popup = playingPopup();

        popup.findViewById(R.id.btnHome).performClick();
        // Each key click sends a keyDown and then a keyUp. The index checks below show Home's pair
        // (36) comes right before Back's pair (158).
        assertTrue(heard("/input keyUp:36"));
        popup.findViewById(R.id.btnBack).performClick();
        assertTrue(heard("/input keyUp:158"));
        int at = server.channels.indexOf("/input keyDown:36");
        assertEquals("/input keyUp:36", server.channels.get(at + 1));
        assertEquals("/input keyDown:158", server.channels.get(at + 2));
    }

    @Test
    public void pickingAResolutionRowPostsIt() throws Exception {
        View popup = playingPopup();

        popup.findViewById(R.id.rbtSecond).performClick();
        // The four entry requests come first, so the resolution post is request index 4. Its body
        // adds resolution r2, the second configured row, between accessKeyId and token.
        assertTrue(StandIn.runUntil(() -> server.requests.size() == 5));
        assertEquals("/phone//7/resolution {\"accessKeyId\":\"YOUR_ACCESS_KEY_ID\",\"resolution\":\"r2\",\"token\":\"" + TOKEN + "\"}",
                server.requests.get(4));
    }

    @Test
    public void exitAsksFirstAndLeavesOnlyOnConfirm() throws Exception {
        View popup = playingPopup();

        popup.findViewById(R.id.btnExit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Here btnYes is the cancel choice: it closes the dialog and leaves the instance socket
        // connected. btnNo, labelled 确定, is the one that leaves.
        assertEquals("确定要退出云手机吗？", ((TextView) dialog.findViewById(R.id.tvPromptInfo)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        assertTrue(!dialog.isShowing() && videoView.getWebSocketManager().isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));

        popup.findViewById(R.id.btnExit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btnNo)).getText().toString());
        dialog.findViewById(R.id.btnNo).performClick();
        // Confirming exit disconnects the instance socket and closes the input channel.
        assertTrue(!videoView.getWebSocketManager().isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));
        assertTrue(heard("close /input"));
    }

    @Test
    public void theContinuePromptReconnectsOnlyWhenTheUserContinues() throws Exception {
        playingPopup();
        videoView.disconnectInput();
        assertTrue(heard("close /input"));

        // Status 5 after the input drops shows the continue prompt. settle() runs first, so the
        // still-single open count shows nothing reconnects before the user chooses.
        status(5, "连接已断开");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("继续游戏", ((TextView) dialog.findViewById(R.id.btnYes)).getText().toString());
        StandIn.settle();
        assertEquals(1, heardTimes("open /input"));
        dialog.findViewById(R.id.btnYes).performClick();
        // Choosing 继续游戏 reopens the input, raising the open count from 1 to 2.
        assertTrue(StandIn.runUntil(() -> heardTimes("open /input") == 2));
        StandIn.settle();

        videoView.disconnectInput();
        assertTrue(StandIn.runUntil(() -> heardTimes("close /input") == 2));
        status(5, "连接已断开");
        // Choosing btnNo on the second prompt leaves the open count at 2, so no reconnect happens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        StandIn.settle();
        assertEquals(server.channels.toString(), 2, heardTimes("open /input"));
    }

    @Test
    public void statusesThatComeBeforeTheirViewsAreThereShowNothingAndDoNotThrow() throws Exception {
        playingPopup();
        // a speed check before the current resolution is known
        videoView.mCurResolution = null;
        // The speed status arrives while mCurResolution is null; the call must not throw.
        status(25, "{\"mCurrentSpeed\":100,\"mMinResolutionLevel\":\"1\"}");

        // errors while the advert plays, after an error has already taken the screen
        DataUtils.getSharedInstance(RuntimeEnvironment.getApplication()).putPreferences("advert_name", "ad.mp4");
        File advert = new File(Constants.ADVERT_PATH, "ad.mp4");
        advert.getParentFile().mkdirs();
        // An empty advert file and its saved name are enough for the statuses below to take the
        // advert path.
        new FileOutputStream(advert).close();
        status(1, "");
        status(6, "{\"errorMsg\":\"网络异常\"}");
        status(11, "{\"errorCode\":\"E11\",\"errorMessage\":\"云机异常\"}");
        status(29, "{\"errorCode\":\"E29\",\"errorMessage\":\"云机异常\"}");
        // The test passes only if none of these status calls throws and the error layout is still
        // visible at the end.
        assertEquals(View.VISIBLE, videoView.findViewById(R.id.relativeLayout).getVisibility());
    }
}
