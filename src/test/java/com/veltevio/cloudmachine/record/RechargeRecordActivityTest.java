package com.veltevio.cloudmachine.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.pager.PagingView;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.AppServer;

/** The recharge / consume records: income (type 7) and consumption (type 3) tabs from the order server. */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordActivityTest {
    private AppServer server;
    /**
     * Holds the default zone saved in setUp so tearDown can restore it, because
     * TimeZone.setDefault changes JVM-wide state that later tests would otherwise inherit.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = StandIn.start();
        // A saved login (uid 8) must exist before the screen is built; the 401 test relies on it
        // to see the session being ended.
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(8).setToken("k8").build(), "fay");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Looks a page up by its PagingView title rather than by index, so tab order and child order
     * need not match. Only pages the pager has already added as children can be found; any other
     * title fails the test.
     */
    private static PagingView page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof PagingView && title.equals(((PagingView) child).getTitle())) {
                return (PagingView) child;
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static View row(PagingView page) {
        RecyclerView list = (RecyclerView) page.getChildAt(0);
        // A RecyclerView binds no view holders until it is measured and laid out, and nothing does
        // that in this test. Without this pass, findViewHolderForAdapterPosition(0) would return
        // null and the row lookup would throw.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeAndConsumptionTabsShowTheirRecords() throws Exception {
        // 2020-03-01 10:00 UTC, in seconds
        server.reply(4044, 7, OrderData.BalanceResponse.newBuilder()
                .setBalanceLogs(OrderData.BalanceLogs.newBuilder().addLogs(OrderData.RechargeOrder.newBuilder()
                        .setPayTime(1583056800L).setPrice("30元").setPayType("微信").setDesc("充值300云币")))
                .build());
        // Both replies are registered before the activity exists, so each tab finds its answer
        // whenever it sends its request.
        server.reply(4044, 3, OrderData.BalanceResponse.newBuilder()
                .setConsumeLogs(OrderData.ConsumeLogs.newBuilder().addLogs(OrderData.ConsumeOrder.newBuilder()
                        .setGameItem(ComboProto.GameItem.newBuilder().setName("梦幻西游")
                                .addChannel(ComboProto.ChannelItem.newBuilder().setName("官服")))
                        .setOrderNo("A1001").setBeginTime(1583056800L).setEndTime(1583060400L)
                        .setBillingTime("1小时").setPayTypes("云币|套餐卡")))
                .build());

        // setup() runs the screen through create, start and resume, which sends the income
        // request.
        RechargeRecordActivity screen = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tablayout_script);
        ViewPager pager = screen.findViewById(R.id.vp_script);
        assertEquals(2, tabs.getTabCount());
        assertEquals("收入记录", tabs.getTabAt(0).getText().toString());
        assertEquals("消费记录", tabs.getTabAt(1).getText().toString());

        PagingView income = page(pager, "收入记录");
        StandIn.runUntil(() -> income.getAdapter().getData().size() == 1);
        View recharge = row(income);
        assertEquals("充值300云币", text(recharge, R.id.tv_desc));
        assertEquals("30元", text(recharge, R.id.tv_price));
        assertEquals("微信", text(recharge, R.id.tv_pay_type));
        // The pay time was given in seconds, so this string shows it read as seconds and formatted
        // to the minute in the UTC default set in setUp.
        assertEquals("2020-03-01 10:00", text(recharge, R.id.tv_pay_time));

        // The consumption page can be looked up right after selecting the tab, but its data is
        // waited for only after the pager slides to it.
        tabs.getTabAt(1).select();
        PagingView consumption = page(pager, "消费记录");
        StandIn.runUntil(() -> {
            // the pager slides to the tab frame by frame
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Each loop turn advances the main looper by one 16 ms frame and lets the pager's
            // scroller step, so the slide to the second tab actually finishes.
            pager.computeScroll();
            return consumption.getAdapter().getData().size() == 1;
        });
        View consume = row(consumption);
        assertEquals("梦幻西游", text(consume, R.id.tv_consumer_game_title));
        assertEquals("服务单号：A1001", text(consume, R.id.tv_consumer_game_order_no));
        assertEquals("开始时间：2020-03-01 10:00", text(consume, R.id.tv_consumer_game_begin_time));
        // The end time is 3600 seconds after the begin time, so it reads exactly one hour later.
        assertEquals("结束时间：2020-03-01 11:00", text(consume, R.id.tv_consumer_game_end_time));
        assertEquals("计费时长：1小时", text(consume, R.id.tv_consumer_game_time));
        // The pipe-separated pay types come back with spaces around the separator and a trailing
        // space, and the assertion pins that exact form.
        assertEquals("云币 | 套餐卡 ", text(consume, R.id.tv_consumer_game_pay_type));

        // Requests are recorded in send order: income at setup, then consumption after the tab
        // switch.
        assertEquals(7, server.requests().get(0).type);
        assertEquals(3, server.requests().get(1).type);
    }

    @Test
    public void anExpiredLoginEndsTheSessionAndSaysSo() throws Exception {
        // Only the income request (type 7) gets the 401; it is the first request the screen sends.
        server.replyStatus(4044, 7, 401);

        Robolectric.buildActivity(RechargeRecordActivity.class).setup();
        StandIn.runUntil(() -> DialogManager.getInstance().getCurrentDialog() != null);

        // The login saved in setUp is gone, so the 401 ended the session before the dialog
        // appeared.
        assertFalse(UserSession.isLoggedIn());
        assertEquals("登录已过期，请重新登录", StandIn.dialogMessage());
    }
}
