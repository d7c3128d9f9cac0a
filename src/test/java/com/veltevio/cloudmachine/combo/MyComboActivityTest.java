/*
 * Tests MyComboActivity with a local AppServer that answers request 4044 type 9 with one plan.
 * setUp saves a logged-in user and queues that reply. It then builds the activity, waits until the
 * list holds four rows, and measures and lays out the list so that getChildAt returns real views.
 * One test reads the plan's texts and the web pages its buttons start. The other posts recharge
 * events and checks the reloaded empty state. tearDown destroys the activity and logs out.
 */
package com.veltevio.cloudmachine.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.module.common.CommonEvents;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.session.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AppServer;

/** My plans: the user's combo cards (4044 type 9), their renew and add-machine pages, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class MyComboActivityTest {
    private AppServer server;
    private ActivityController<MyComboActivity> controller;
    private MyComboActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42").build(), "alice");
        // The plan has id 11, card number C-11 and two machines; its expiry is the current time in
        // seconds plus 86400, one day ahead.
        server.reply(4044, 9, OrderData.BalanceResponse.newBuilder()
                .setPaymentInfos(OrderData.PaymentInfos.newBuilder()
                        .addItems(ComboProto.ComboDetail.newBuilder().setId(11).setName("月卡").setCardDesc("30天")
                                .setCardNo("C-11").setMachineCount(2).setRemainTime(-1)
                                .setExpireTime(System.currentTimeMillis() / 1000 + 86400)))
                .build());
        controller = Robolectric.buildActivity(MyComboActivity.class).setup();
        activity = controller.get();
        // findList is used to reach the RecyclerView somewhere inside layout_content.
        rows = AppStart.findList(activity.findViewById(R.id.layout_content));
        // the header, the plan, the add-machine row and the buyers' tip
        StandIn.runUntil(() -> rows.getAdapter().getItemCount() == 4);
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // step getChildAt would return null; 1080 by 1920 leaves room for all four rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
    }

    @After
    public void tearDown() {
        controller.destroy();
        UserSession.logout();
    }

    @Test
    public void plansOpenTheirRenewAndAddMachinePages() {
        // The first request's body is an OrderMessage, and its triple must start at 0.
        OrderData.TripleRequest asked = ((OrderData.OrderMessage) server.requests().get(0).body).getTriple();
        assertEquals(0, asked.getFirst());
        // Row 1 is the plan, under the header at row 0; the card type text is the name and the
        // description joined by one space.
        assertEquals("月卡 30天", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_card_type)).getText().toString());
        assertEquals("2台设备", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_machine_count)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(3)).getText().toString().startsWith("购卡用户"));

        rows.getChildAt(1).findViewById(R.id.tv_renew).performClick();
        Intent renew = shadowOf(activity).getNextStartedActivity();
        // The renew page URL comes from AppConfig2, built from plan id 11 and card number C-11,
        // and its title repeats the card number.
        assertEquals(AppConfig2.getRenewUrl(11, "C-11"), renew.getStringExtra("webview_url"));
        assertEquals("套餐续费：(卡号C-11)", renew.getStringExtra("webview_title"));

        // Row 2 is the add-machine row, whose button starts the add-machine web page.
        rows.getChildAt(2).findViewById(R.id.tv_add_new_machine).performClick();
        assertEquals(AppConfig2.getAddMachineUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void aRechargeReloadsThePlans() throws Exception {
        // An empty reply replaces the plan reply, so the reload leaves only the header and the
        // empty-state row.
        server.reply(4044, 9, OrderData.BalanceResponse.getDefaultInstance());
        // Events are posted with code 1 and then code 0, yet only one more request is expected
        // (two in all), so only one of the two events reloads the plans.
        EventBus.getDefault().post(new CommonEvents.RechargeResultEvent().setCode(1));
        EventBus.getDefault().post(new CommonEvents.RechargeResultEvent().setCode(0));
        StandIn.runUntil(() -> rows.getAdapter().getItemCount() == 2);
        // The list has to be laid out again so the new rows are bound before getChildAt.
        rows.layout(0, 0, 1080, 1920);

        assertEquals(2, server.requests().size());
        View state = rows.getChildAt(1);
        // The empty state shows both the tip text and the no-data layout.
        assertTrue(state.findViewById(R.id.tv_my_combo_tips).isShown());
        assertEquals(View.VISIBLE, state.findViewById(R.id.layout_no_data).getVisibility());
    }
}
