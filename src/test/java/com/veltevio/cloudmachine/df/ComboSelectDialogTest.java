/*
 * Drives the pay-type dialog against a local server and checks three things: the query it sends,
 * the rows it renders and the plan it hands to the listener. The balance reply has to be queued
 * before the dialog is shown, because showing the dialog is what sends the query. Rows only exist
 * once the reply has filled the adapter and the list has been measured and laid out by hand.
 */
package com.veltevio.cloudmachine.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.OrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** Pay-type select: the cloud-coin row and the user's plans (4044 type 9); the one picked goes to the listener. */
@RunWith(RobolectricTestRunner.class)
public class ComboSelectDialogTest {

    @Test
    public void confirmReturnsThePickedPlan() throws Exception {
        AppServer server = StandIn.start();
        // Expiry is one year ahead, in seconds since the epoch, so neither plan is treated as
        // expired.
        long nextYear = System.currentTimeMillis() / 1000 + 365 * 24 * 3600;
        // Plan 12's remain time of 5400000 fits the expected one-hour text only if read as
        // milliseconds: 5400000 / 3600000 = 1.5, cut to whole hours.
        server.reply(4044, 9, OrderData.BalanceResponse.newBuilder()
                .setPaymentInfos(OrderData.PaymentInfos.newBuilder()
                        .addItems(ComboProto.ComboDetail.newBuilder().setId(11).setName("月卡").setValue("30天")
                                .setExpireTime(nextYear).setRemainTime(-1))
                        .addItems(ComboProto.ComboDetail.newBuilder().setId(12).setName("周卡").setValue("7天")
                                .setExpireTime(nextYear).setRemainTime(5400000)))
                .build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        ComboSelectDialog dialog = new ComboSelectDialog.Builder(activity).setListener(new ComboSelectDialog.OnComboSelectListener() {
            @Override
            public void onSelect(int id, String name) {
                picked.add(id + " " + name);
            }

            @Override
            public void onCancel() {
                picked.add("cancel");
            }
        }).build();
        dialog.show();
        final RecyclerView list = dialog.findViewById(R.id.rv_combo_select);
        // Three rows are expected: the fixed cloud-coin row plus the two plans. runUntil polls
        // because the reply arrives asynchronously.
        StandIn.runUntil(() -> list.getAdapter().getItemCount() == 3);
        // Robolectric does no layout pass here, so getChildAt would find no rows without this
        // measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Only one request is expected, so index 0 is the balance query, and its first and second
        // fields must be 1 and 0.
        OrderData.TripleRequest asked = ((OrderData.OrderMessage) server.requests().get(0).body).getTriple();
        assertEquals(1, asked.getFirst());
        assertEquals(0, asked.getSecond());
        assertEquals("云币挂机", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("周卡：7天", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("剩余时长：1小时", ((TextView) list.getChildAt(2).findViewById(R.id.tv_remain_time)).getText().toString());

        // Tapping the third row picks plan 12. Idling runs the posted selection, and laying out
        // again rebinds the rows so iv_select reflects it.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildAt(2).findViewById(R.id.iv_select).isSelected());
        dialog.findViewById(R.id.tv_confirm).performClick();

        // Confirm reports only the picked plan, exactly once, and onCancel is never reached.
        assertEquals("[12 周卡]", picked.toString());
        assertTrue(!dialog.isShowing());
    }
}
