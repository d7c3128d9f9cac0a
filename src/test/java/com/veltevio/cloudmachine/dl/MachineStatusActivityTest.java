/*
 * Opens the machine status screen for one order id and feeds it three records from the local
 * server. It then checks the request tag, each row's text, colour and date visibility, and the
 * first row's date and time. The records are one hour and one day apart, so the first two share a
 * day and the third falls on the day before.
 */
package com.veltevio.cloudmachine.dl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.proto.ClearProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.AppServer;

/** Machine status: the order's records (4011 type 9) as a timeline, newest first and highlighted. */
@RunWith(RobolectricTestRunner.class)
public class MachineStatusActivityTest {

    @Test
    public void rowsShowEachRecordWithTheDateOnTheFirstOfItsDay() throws Exception {
        AppServer server = StandIn.start();
        Calendar day = Calendar.getInstance();
        // Fixed local time 10:30. The leftover milliseconds from the current time vanish after
        // dividing by 1000.
        day.set(2026, Calendar.MARCH, 2, 10, 30, 0);
        // Record times are sent in whole seconds.
        long t = day.getTimeInMillis() / 1000;
        server.reply(4011, 9, ClearProtocol.ClearResponse.newBuilder()
                .setRecordList(ClearProtocol.RecordList.newBuilder()
                        .addRecord(ClearProtocol.OrderRecord.newBuilder().setTime(t).setContent("结束挂机"))
                        .addRecord(ClearProtocol.OrderRecord.newBuilder().setTime(t - 3600).setContent("开始挂机"))
                        .addRecord(ClearProtocol.OrderRecord.newBuilder().setTime(t - 86400).setContent("创建订单")))
                .build());
        // The order id extra is what the activity sends as the query tag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineStatusActivity.class)
                .putExtra("INTENT_KEY_OF_ORDER_ID", "GJ-1");
        MachineStatusActivity activity = Robolectric.buildActivity(MachineStatusActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.machine_status_recycler_view);
        StandIn.runUntil(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals("GJ-1", ((ClearProtocol.ClearMessage) server.requests().get(0).body).getTag().getTag());
        // The background timeline line is expected to be visible once records are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.machine_status_bg_line).getVisibility());
        String[] contents = {"结束挂机", "开始挂机", "创建订单"};
        // Row 0 shows its date. Row 1 is 09:30 on the same day, so its date is hidden as
        // INVISIBLE, which still keeps its space. Row 2 is 10:30 a day earlier, so it shows its
        // date again.
        int[] dates = {View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        int green = activity.getResources().getColor(R.color.common_green);
        for (int i = 0; i < 3; i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.holder_machine_status_content);
            assertEquals(contents[i], content.getText().toString());
            // Only the newest row, index 0, uses the green text colour.
            assertEquals(i == 0, content.getCurrentTextColor() == green);
            assertEquals(dates[i], list.getChildAt(i).findViewById(R.id.holder_machine_status_date).getVisibility());
        }
        // The date is expected in year-month-day form with zero padding.
        assertEquals("2026-03-02", ((TextView) list.getChildAt(0).findViewById(R.id.holder_machine_status_date)).getText().toString());
        // The time is checked against an HH:mm format of the same Calendar in the default locale,
        // so the check holds in any time zone.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(day.getTime()),
                ((TextView) list.getChildAt(0).findViewById(R.id.holder_machine_status_time)).getText().toString());
    }
}
