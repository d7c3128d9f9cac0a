/*
 * statusAfter builds an order with the given status and a stop time in epoch seconds offset from
 * now, and returns the status that stopExpiredMachine leaves. Status 2 with a stop time in the
 * past becomes 3; a future stop time, a stop time of 0, or status 1 all leave the status as it
 * was.
 */
package com.veltevio.cloudmachine.util;

import static org.junit.Assert.assertEquals;

import com.veltevio.cloudmachine.proto.MyGameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MachineUtil.stopExpiredMachine: a running machine whose stop time (seconds) has come is stopped. */
@RunWith(RobolectricTestRunner.class)
public class MachineUtilTest {

    private static int statusAfter(int status, long stopTimeFromNowSeconds) {
        // An offset of 0 gives a stop time of 0 rather than now; the test expects such an order to
        // keep its status.
        long stopTime = stopTimeFromNowSeconds == 0 ? 0 : System.currentTimeMillis() / 1000 + stopTimeFromNowSeconds;
        MyGameRecord.MyGameOrder order = MyGameRecord.MyGameOrder.newBuilder().setStatus(status).setStopTime(stopTime).build();
        return MachineUtil.stopExpiredMachine(order).getStatus();
    }

    @Test
    public void onlyARunningMachinePastItsStopTimeStops() {
        // One second in the past is enough: status 2 becomes 3.
        assertEquals(3, statusAfter(2, -1));
        assertEquals(2, statusAfter(2, 120));
        assertEquals(2, statusAfter(2, 0));
        assertEquals(1, statusAfter(1, -1));
    }
}
