/*
 * Opens My machines as a logged-in user with orders from a 4010 reply and finds the list inside
 * the content layout. It checks the rows, the detail launch, and the clear-all flow through the
 * confirm dialog. A successful clear reloads the list, which then holds a single empty-state row,
 * and the clear button becomes invisible. A refused clear toasts the server's message and leaves
 * both the list and the button unchanged. tearDown logs out so the saved user does not carry into
 * the next test.
 */
package com.veltevio.cloudmachine.dp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.cloudmachine.AppStart;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.detail.MachineDetailActivity;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.session.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.AppServer;

/** My machines: the user's orders (4010 type 3); a tap opens one, clear-all empties the history (4011 type 23). */
@RunWith(RobolectricTestRunner.class)
public class MyMachineActivityTest {
    /**
     * Set by open so that tests can reach views outside the list, such as the title bar.
     */
    private MyMachineActivity activity;

    @After
    public void tearDown() {
        UserSession.logout();
    }

    /**
     * Every order has status 3 and one game with one channel; only the id and game name differ
     * between them.
     */
    private static MyGameRecord.MyGameOrder order(String id, String game) {
        return MyGameRecord.MyGameOrder.newBuilder().setOrderId(id).setStatus(3)
                .setGame(ComboProto.GameItem.newBuilder().setName(game)
                        .addChannel(ComboProto.ChannelItem.newBuilder().setName("官方")))
                .build();
    }

    /** Opens my machines for a logged-in user over the server's orders; the list once it shows them. */
    private RecyclerView open(AppServer server, MyGameRecord.MyGameOrder... orders) throws Exception {
        // The user is saved before the activity starts, so it exists in the session when the list
        // loads.
        UserSession.saveUser(AccountProto.UserProfile.newBuilder().setUid(42).setToken("key-42").build(), "alice");
        server.reply(4010, 3, MyGameRecord.MyMachineResponse.newBuilder()
                .setOrderList(MyGameRecord.OrderList.newBuilder().addAllOrders(Arrays.asList(orders))).build());
        activity = Robolectric.buildActivity(MyMachineActivity.class).setup().get();
        RecyclerView rows = AppStart.findList(activity.findViewById(R.id.layout_content));
        // An item of view type Integer.MIN_VALUE is the empty-state row here, so the wait also
        // requires a real order row at index 0.
        StandIn.runUntil(() -> rows.getAdapter().getItemCount() == orders.length && rows.getAdapter().getItemViewType(0) != Integer.MIN_VALUE);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void ordersOpenTheirDetailAndClearAllEmptiesTheList() throws Exception {
        AppServer server = StandIn.start();
        final RecyclerView rows = open(server, order("GJ-1", "王者荣耀"), order("GJ-2", "阴阳师"));
        // The title bar's right layout holds the clear button; its first child is what gets
        // clicked.
        View clear = activity.findViewById(R.id.title_bar_right_layout);

        assertEquals("阴阳师", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        rows.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MachineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order travels as a serializable extra, and tapping the second row must open GJ-2.
        assertEquals("GJ-2", ((MyGameRecord.MyGameOrder) detail.getSerializableExtra("intent_key_my_game")).getOrderId());

        // Both replies are queued before the click: the clear (4011 type 23) and then the reload
        // (4010 type 3) with no orders.
        server.reply(4011, 23, ClearProtocol.ClearResponse.getDefaultInstance());
        server.reply(4010, 3, MyGameRecord.MyMachineResponse.getDefaultInstance());
        ((ViewGroup) clear).getChildAt(0).performClick();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.common_dialog_btn_pos).performClick();
        // An empty reload leaves one item, and that item has the empty-state view type.
        StandIn.runUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getAdapter().getItemViewType(0) == Integer.MIN_VALUE);

        // Requests from the list load are also recorded, so the loop keeps the last one with
        // command 4011.
        AppServer.Request cleared = null;
        for (AppServer.Request request : server.requests()) {
            if (request.command == 4011) {
                cleared = request;
            }
        }
        assertEquals(23, cleared.type);
        // With the list empty, the clear button turns invisible.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void aRefusedClearToastsTheServersMessageAndKeepsTheList() throws Exception {
        AppServer server = StandIn.start();
        final RecyclerView rows = open(server, order("GJ-1", "王者荣耀"));

        // A nonzero code with a message makes the server refuse the clear.
        server.reply(4011, 23, ClearProtocol.ClearResponse.newBuilder().setCode(5).setMsg("清空失败，请稍后再试").build());
        ((ViewGroup) activity.findViewById(R.id.title_bar_right_layout)).getChildAt(0).performClick();
        ((View) DialogManager.getInstance().getCurrentDialog()).findViewById(R.id.common_dialog_btn_pos).performClick();
        // The toast only appears after the asynchronous reply, so the test waits for its text.
        StandIn.runUntil(() -> "清空失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("清空失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The list still has its one order, so a refused clear does not reload or empty it.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_right_layout).getVisibility());
    }
}
