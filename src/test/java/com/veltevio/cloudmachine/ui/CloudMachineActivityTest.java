package com.veltevio.cloudmachine.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;
import com.veltevio.cloudmachine.fi.PageCallbacks;
import com.veltevio.cloudmachine.fl.BannerData;
import com.veltevio.cloudmachine.fl.NewsData;
import com.veltevio.cloudmachine.fl.NotificationData;
import com.veltevio.cloudmachine.fl.TextData;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;
import com.veltevio.cloudmachine.proto.ReportProtos;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.proto.UserActionProto;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.request2.UserActionRequest;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;
import com.veltevio.cloudmachine.sdk.ConfigProvider;
import com.veltevio.cloudmachine.sdk.InitOptions;
import com.veltevio.cloudmachine.session.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppServer;

/** The SDK's screen as the host opens it: its rows from the host's pages, their pages and downloads, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class CloudMachineActivityTest {

    /** A host that gives the SDK its rows (extra callbacks) and hears it exit. */
    static class Host implements InitOptions, InitOptions.ExtraCallbacks, InitOptions.ExitListener,
            PageCallbacks.PageLoadListener {
        /**
         * Rows handed out for page 0; tests add to this list before opening the screen.
         */
        final List<ListItem> rows = new ArrayList<>();
        /**
         * Pages the screen asked for, in order.
         */
        final List<Integer> pages = new ArrayList<>();
        /**
         * Counts onExit calls; one back press should bring it to 1.
         */
        int exits;

        @Override
        public ExitListener getExitListener() {
            return this;
        }

        @Override
        public ExtraCallbacks getExtras() {
            return this;
        }

        @Override
        public void onExit() {
            exits++;
        }

        @Override
        public void onDataLoaded(int page, int offset, DataCallback<ListItem> callback) {
            pages.add(page);
            // Only page 0 gets the rows, and any later page gets an empty list.
            callback.onLoaded(page == 0 ? rows : Collections.<ListItem>emptyList());
        }
    }

    private final Host host = new Host();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // the SDK as a host with rows of its own sets it up
        CloudMachineSdk.getInstance().init(false, "星帆云机", "", new ConfigProvider() {
            @Override
            public ApiResult.UserInfo2 getConfig() {
                return ApiResult.UserInfo2.newBuilder().setChannelId(7).build();
            }
        }, "", "", host);
    }

    /**
     * The list is measured and laid out by hand at 480x800, so that its rows exist as child views
     * the tests can find and click.
     */
    private RecyclerView openScreen() {
        ActivityController<CloudMachineActivity> controller = Robolectric.buildActivity(CloudMachineActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.pretender_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void openActivityStartsTheSdkScreenAndReportsIt() throws Exception {
        // The report endpoint answers "1"; the init below sets channel "7", which the report must
        // carry as a parameter.
        server.replyRaw("/datareport.php", "1".getBytes("UTF-8"));
        DataReport.getInstance().init("report-key", "", "7", () -> ApiResult.UserInfo2.getDefaultInstance());
        CloudMachineSdk.getInstance().openActivity();

        // openActivity starts the screen from the application, so its intent is on the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudMachineActivity.class.getName(), intent.getComponent().getClassName());
        StandIn.runUntil(() -> !server.requests().isEmpty());
        ReportProtos.ReportRequest sent = ReportProtos.ReportRequest.parseFrom(server.requests().get(0).bytes);
        // The first extra event must have id 2000000 and a channel entry of 7; if the check fails,
        // its message prints the whole param list.
        assertEquals(2000000, sent.getExEvent(0).getEventId());
        assertTrue(sent.getExEvent(0).getParamList().toString(), sent.getExEvent(0).getParamList().contains(
                ReportProtos.ParamEntry.newBuilder().setKey("channel").setValue("7").build()));
    }

    @Test
    public void rowsComeFromTheHostsPagesAndOpenTheirPages() {
        final List<String> taps = new ArrayList<>();
        // Three rows added in this order become the list's three children: banner, news, text.
        host.rows.add(new BannerData(Arrays.asList(BannerInfo.BannerItem.newBuilder()
                .setImageUrl("").setLinkUrl("http://news.example/event.html").build())));
        host.rows.add(new NewsData(BannerInfo.NewsItem.newBuilder().setTitle("新版本上线")
                .setImageUrl("").setLinkUrl("http://news.example/1.html").build()));
        host.rows.add(new TextData("关于我们", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taps.add("about");
            }
        }));
        RecyclerView list = openScreen();

        // Opening the screen asked the host for page 0 only.
        assertEquals(Arrays.asList(0), host.pages);
        assertEquals(3, list.getChildCount());
        assertEquals("新版本上线", ((TextView) list.getChildAt(1).findViewById(R.id.pretender_title)).getText().toString());
        assertEquals("关于我们", ((TextView) list.getChildAt(2).findViewById(R.id.pretender_text)).getText().toString());

        ViewPager banners = list.getChildAt(0).findViewById(R.id.pretender_view_pager);
        // The banner's first page is clicked through the ViewPager's first child, and its link
        // opens in the web view screen.
        banners.getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/event.html", page.getStringExtra("webview_url"));
        // A news row opens its link, with its title as the page title.
        list.getChildAt(1).performClick();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://news.example/1.html", page.getStringExtra("webview_url"));
        assertEquals("新版本上线", page.getStringExtra("webview_title"));
        // A text row runs its own click listener instead of opening a page.
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("about"), taps);
    }

    @Test
    public void backLeavesTheScreenAndTellsTheHost() {
        ActivityController<CloudMachineActivity> controller = Robolectric.buildActivity(CloudMachineActivity.class).setup();

        // Back finishes the screen and tells the host's exit listener exactly once.
        controller.get().onBackPressed();

        assertTrue(controller.get().isFinishing());
        assertEquals(1, host.exits);
    }

    /**
     * Adds one notice with open_type 1 and the given url, opens the screen, and returns the first
     * view in the notice flipper; the notice is the list's only row because it is the only one
     * added.
     */
    private TextView noticeRow(String url) throws Exception {
        host.rows.add(new NotificationData(Arrays.asList(
                new JSONObject().put("text", "新游戏上线，点击下载").put("open_type", 1).put("url", url))));
        ViewFlipper flipper = openScreen().getChildAt(0).findViewById(R.id.pretender_notification);
        return (TextView) flipper.getChildAt(0);
    }

    @Test
    public void noticeDownloadsItsApkAndOpensTheInstaller() throws Exception {
        byte[] apk = "PK-apk-bytes".getBytes("UTF-8");
        server.replyRaw("/files/game.apk", apk);
        TextView notice = noticeRow("http://127.0.0.1:" + server.port() + "/files/game.apk");
        assertEquals("新游戏上线，点击下载", notice.getText().toString());

        notice.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The download completes later, so the test waits for a started activity instead of
        // checking at once.
        StandIn.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer opens as a VIEW intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Exactly one file is saved in the app's external Download folder, and its bytes match
        // those served.
        File[] saved = new File(app.getExternalFilesDir("Download").getPath()).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void failedNoticeDownloadSaysSoAndLeavesNoFile() throws Exception {
        // Nothing is served at missing.apk, so the download fails.
        TextView notice = noticeRow("http://127.0.0.1:" + server.port() + "/files/missing.apk");

        notice.performClick();
        StandIn.runUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A failed download starts nothing and leaves the Download folder empty.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download").getPath()).listFiles().length);
    }

    @Test
    public void sdkRequestsCarryTheUserAndTheirRepliesAreDecoded() throws Exception {
        // The saved user with uid 5 is what the request header must carry.
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(5).setToken("k5").build(), "dave");
        UserActionProto.Packet reply = UserActionProto.Packet.newBuilder().setSubType(1)
                .setAction(UserActionProto.Action.newBuilder().setType(3).setParam(9)).build();
        // The reply is decoded to its packet type, so the heard data equals the queued packet.
        server.reply(1067, 1, reply);

        StandIn.Reply heard = new StandIn.Reply();
        assertTrue(UserActionRequest.sendUserAction(3, 9, heard));
        heard.await();

        assertEquals(reply, ((Response) heard.success).data);
        // The raw request bytes parse as an Envelope, whose header carries the uid both as a
        // number and as the account's string uid.
        ApiResult.Header header = ApiResult.Envelope.parseFrom(server.requests().get(0).bytes).getHeader();
        assertEquals(5, header.getUid());
        assertEquals("5", header.getAccount().getUid());
        // Logs out afterwards so that the saved user does not reach other tests.
        UserSession.logout();
    }
}
