/*
 * Shows the notification centre for user 7 against an AppServer that answers the first page with
 * three messages, then checks the request, the rows, the read event and the link. Messages are
 * grouped by calendar day with a header row before each day, so three messages over two days make
 * five rows. setUp pins the default time zone to UTC, because the dates come from timestamps in
 * seconds, and registers the test on the default EventBus; tearDown undoes both.
 */
package com.veltevio.cloudmachine.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.NotificationMessageProto.NotificationMessage;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.session.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.AppServer;

/** The notification centre: a page of messages from the server, under date headers, with links. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private AppServer server;
    private TimeZone zone;
    /**
     * Collects every NotificationReadEvent posted while the test is registered on EventBus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onRead(CommonEvents.NotificationReadEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // The previous default is kept so tearDown can restore it for later tests.
        zone = TimeZone.getDefault();
        // Without a fixed zone the headers depend on the machine: 1583139600 is 09:00 on
        // 2020-03-02 in UTC but 23:00 on 2020-03-01 at UTC-10, which would put all three messages
        // under one date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = StandIn.start();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(7).setToken("k7").build(), "erin");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TimeZone.setDefault(zone);
    }

    /**
     * Timestamps are in seconds since the epoch.
     */
    private static NotificationMessage message(long seconds, String content) {
        return NotificationMessage.newBuilder().setTimestamp(seconds).setContent(content).build();
    }

    @Test
    public void showsTheMessagesUnderTheirDatesAndALinkOpensTheWebPage() throws Exception {
        // 2020-03-01 10:00 and 11:00 UTC, then 2020-03-02 09:00 UTC
        server.reply(4100, 1, NotificationResponseProto.NotificationRes.newBuilder()
                .setResult(NotificationResponseProto.NotificationList.newBuilder()
                        .addMessage(message(1583056800L, "维护通知"))
                        .addMessage(message(1583060400L, "新活动 <a href=\"http://act.example/a.html\">点此查看</a> 吧"))
                        .addMessage(message(1583139600L, "欢迎")))
                .build());

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        PagingView page = (PagingView) ((ViewGroup) screen.findViewById(R.id.layout_content)).getChildAt(0);
        RecyclerView list = (RecyclerView) page.getChildAt(0);
        // Five entries are three messages plus one header for each of the two days: header 03-01,
        // 维护通知, the link message, header 03-02, 欢迎.
        StandIn.runUntil(() -> page.getAdapter().getData().size() == 5);

        // Opening the screen posts exactly one read event.
        assertEquals(1, events.size());
        AppServer.Request request = server.requests().get(0);
        NotificationResponseProto.NotificationListResponse body = (NotificationResponseProto.NotificationListResponse) request.body;
        // The first page asks for the range 0 to 20.
        assertEquals(0, body.getTimerRange().getStart());
        assertEquals(20, body.getTimerRange().getEnd());

        // Measuring and laying out the list at 1080 by 1920 makes it create view holders for the
        // rows, so they can be looked up by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("2020-03-01", text(list, 0, R.id.tv_notification_title));
        assertEquals("维护通知", text(list, 1, R.id.tv_notification_content));
        assertEquals("2020-03-02", text(list, 3, R.id.tv_notification_title));

        TextView linkRow = (TextView) list.findViewHolderForAdapterPosition(2).itemView;
        // The a tag becomes plain text with a clickable span; the span starts at index 4, after
        // the three characters of 新活动 and a space, and covers 点此查看.
        assertEquals("新活动 点此查看 吧", linkRow.getText().toString());
        Spanned spanned = (Spanned) linkRow.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(4, spanned.getSpanStart(links[0]));
        // Clicking the span starts SimpleWebViewActivity from the application context, with the
        // link's href as the URL and its text as the title.
        links[0].onClick(linkRow);

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().endsWith("SimpleWebViewActivity"));
        assertEquals("http://act.example/a.html", web.getStringExtra("webview_url"));
        assertEquals("点此查看", web.getStringExtra("webview_title"));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
