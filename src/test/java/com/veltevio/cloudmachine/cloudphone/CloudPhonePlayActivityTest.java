/*
 * Drives CloudPhonePlayActivity against a phone object attached to a PlaySession's server. setUp
 * queues replies for configure, connect, refresh and disconnect. Each test then queues a query
 * reply naming the channels and the video URL, and starts the screen through
 * CloudPhoneLauncher.launch or AppStart.enterMachine. The assertions read the requests the phone
 * side received (configure, then the bare device path, then connect), the channels it opened, and
 * what the session recorded as heard or as a tip. tearDown closes the session and every screen
 * AppStart opened, and uninitialises CountlyUtil before the next test.
 */
package com.veltevio.cloudmachine.cloudphone;

import static com.veltevio.cloudmachine.StandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;
import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.cloudphone.launch.CloudPhoneLauncher;
import com.veltevio.cloudmachine.cloudphone.play.CloudPhonePlayActivity;
import com.veltevio.cloudmachine.play.PlaySession;
import com.veltevio.cloudmachine.proto.ClearProtocol;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.CloudPhoneStandIn;
import standin.ServerHost;

/** The cloud-phone session, from the machine detail's enter reply (CloudPhoneLauncher.launch) on. */
@RunWith(RobolectricTestRunner.class)
public class CloudPhonePlayActivityTest {
    /**
     * Supplies the server the phone attaches to, the detail value passed to launch, and the heard
     * log and tip the assertions read.
     */
    private PlaySession session;
    private CloudPhoneStandIn phone;

    @Before
    public void setUp() throws Exception {
        session = new PlaySession();
        phone = CloudPhoneStandIn.start(session.server);
        // Every info list in this configure reply is empty, so it carries no data point for
        // analytics; the test that expects analytics queues its own configure reply.
        phone.reply("configure", "{\"code\":0,\"setDataInfo\":[],\"interactiveTalkInfo\":[],\"switchInfo\":[],\"tipsInfo\":[],\"resolutionInfo\":[]}");
        phone.reply("connect", "{\"code\":0}");
        phone.reply("refresh", "{\"code\":0}");
        // the session ends (onStop) with a disconnect; answered, it leaves no error behind for a later test
        phone.reply("disconnect", "{\"code\":0}");
    }

    @After
    public void tearDown() throws Exception {
        session.close();
        AppStart.closeAll();
        CountlyUtil.unInit();
    }

    /**
     * Queues the query reply: the access and input URLs are channels on the phone side, the
     * signature is sig-7, and videoUrl is whatever the caller passes, so an empty string drives
     * the no-stream path.
     */
    private void query(String videoUrl) {
        phone.reply("query", "{\"code\":0,\"accessUrl\":\"" + phone.channelUrl("/access") + "\",\"signature\":\"sig-7\",\"videoUrl\":\""
                + videoUrl + "\",\"audioUrl\":\"rtmp://phone-7/audio\",\"inputUrl\":\"" + phone.channelUrl("/input") + "\",\"phoneType\":1}");
    }

    private CloudPhonePlayActivity enter(String videoUrl) {
        query(videoUrl);
        // The config carries device id 7, a display name, the package, a token and the session;
        // the session then opens the screen and returns the created activity.
        CloudPhoneLauncher.launch(new CloudPhoneLauncher.LaunchConfig(false, 7L, "天天挂机", "com.game.one", "cy-token", null, false, session),
                session.detail);
        return session.open(CloudPhonePlayActivity.class);
    }

    @Test
    public void fromTheLaunchConfigTheScreenConfiguresQueriesConnectsAndPlaysTheUrls() throws Exception {
        CloudPhoneVideoView view = enter("rtmp://phone-7/video").findViewById(R.id.gameView);

        // The test waits for the input channel to open before it reads the request list, so
        // indexes 0 to 2 are settled when checked.
        assertTrue(runUntil(() -> phone.channels.contains("open /input")));
        assertTrue(phone.requests.get(0).startsWith("/phone//7/configure "));
        // The query goes to the device path with no suffix, which is why this prefix ends in a
        // space straight after 7.
        assertTrue(phone.requests.get(1).startsWith("/phone//7 "));
        assertTrue(phone.requests.get(2).startsWith("/phone//7/connect "));
        assertEquals("rtmp://phone-7/video", view.mVideoUrl);
        assertTrue(session.heard.toString(), session.heard.contains("entered false"));
    }

    @Test
    public void fromTheAppsStartACloudPhoneOrderConfiguresQueriesConnectsAndPlays() throws Exception {
        // the service's data point is the app server's stand-in: analytics starts with the configure reply
        phone.reply("configure", "{\"code\":0,\"setDataInfo\":[{\"k\":\"data_point_url\",\"v\":\"http://" + ServerHost.get()
                + "\"},{\"k\":\"data_point_appkey\",\"v\":\"key-1\"}],\"interactiveTalkInfo\":[],\"switchInfo\":[],\"tipsInfo\":[],\"resolutionInfo\":[]}");
        // The query reply has to be queued before enterMachine, because entering sends configure
        // and then the query at once.
        query("rtmp://phone-7/video");
        CloudPhoneVideoView view = AppStart.enterMachine(session.server, ClearProtocol.EnterCloudResponse.newBuilder()
                .setDeviceId("7").setAppId(5).setOrderId("GJ-1").setToken("cloud-token").setCloudPhonePartner(1).build())
                .findViewById(R.id.gameView);

        assertTrue(runUntil(() -> phone.channels.contains("open /input")));
        assertTrue(phone.requests.get(0).startsWith("/phone//7/configure "));
        assertTrue(phone.requests.get(1).startsWith("/phone//7 "));
        assertTrue(phone.requests.get(2).startsWith("/phone//7/connect "));
        assertEquals("rtmp://phone-7/video", view.mVideoUrl);
        // A request on /i at the app server shows that analytics started from the data_point_url
        // that the configure reply carried.
        assertTrue(runUntil(() -> session.server.requests().stream().anyMatch(request -> request.path.equals("/i"))));
    }

    @Test
    public void aMessageOfType4WithCode100FinishesTheScreen() throws Exception {
        CloudPhonePlayActivity activity = enter("rtmp://phone-7/video");
        assertTrue(runUntil(() -> phone.channels.contains("open /access sig-7")));

        // The payload is a JSON string nested inside the JSON message; a type 4 message whose
        // payload code is 100 is what makes the screen finish.
        phone.send("/access", "{\"type\":4,\"payload\":\"{\\\"code\\\":100}\"}");
        assertTrue(runUntil(activity::isFinishing));
    }

    @Test
    public void anEntryWithoutAStreamTimesOutWithItsTip() throws Exception {
        // With an empty videoUrl the session still hears the entry reported as entered false, but
        // no tip appears at first.
        enter("");
        assertTrue(runUntil(() -> session.heard.contains("entered false")));
        assertNull(session.tip());

        // idleFor advances the paused main looper by ten seconds, which runs the delayed task that
        // posts the timeout tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("进入云机失败，请10s后再进入云机", session.tip());
    }

    @Test
    public void aScriptRunTheBridgeCannotSendGoesOverThePhonesMessageChannel() throws Exception {
        enter("rtmp://phone-7/video");
        assertTrue(runUntil(() -> phone.channels.contains("open /access sig-7")));

        // Script 5 has to reach the phone over the /access message channel, so the test waits
        // until some channel entry mentions run_script.
        CyScriptRunner.getInstance().runScript(5);
        assertTrue(runUntil(() -> phone.channels.toString().contains("run_script")));
        String sent = null;
        // The loop keeps the last matching entry, in case more than one channel line mentions
        // run_script.
        for (String channel : phone.channels) {
            if (channel.contains("run_script")) {
                sent = channel;
            }
        }
        // Entries are recorded as the channel path, a space, then the text, so the prefix is cut
        // before parsing; the payload is itself a JSON string that holds cmd and script_id.
        JSONObject message = new JSONObject(sent.substring("/access ".length()));
        assertEquals("PAY_TYPE", message.getString("type"));
        JSONObject command = new JSONObject(message.getString("payload"));
        assertEquals("run_script", command.getString("cmd"));
        assertEquals(5, command.getInt("script_id"));
    }
}
