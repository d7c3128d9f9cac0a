package com.veltevio.cloudmachine.report;

import static org.junit.Assert.assertEquals;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ReportProtos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AppServer;

/** Events go to the report service and leave the store once it took them. */
@RunWith(RobolectricTestRunner.class)
public class DataReportTest {

    @Test
    public void immediateEventIsSentWithTheDeviceHeadAndLeavesTheStore() throws Exception {
        AppServer server = StandIn.start();
        // An upload an earlier test left in flight in this JVM (its reply never came) would hold this one.
        DataReportUtil.uploading = false;
        server.replyRaw("/datareport.php", "1".getBytes("UTF-8"));
        DataReport.getInstance().init("report-key", "", "7", () ->
                ApiResult.UserInfo2.newBuilder().setChannelId(7).build());
        // This ReportStore is used only to watch the stored records drain.
        final ReportStore store = new ReportStore(RuntimeEnvironment.getApplication());

        // Event 1700 is not immediate, yet it reaches the server in the same single request as the
        // immediate event 1000. The immediate report therefore uploads the pending event along
        // with it.
        DataReport.getInstance().newEvent().report(1700);
        DataReport.getInstance().newEvent().addExtra("channelId", "7").setImmediate().report(1000);
        StandIn.runUntil(() -> store.loadRecords().isEmpty());

        List<AppServer.Request> requests = server.requests();
        assertEquals(1, requests.size());
        assertEquals("/datareport.php", requests.get(0).path);
        ReportProtos.ReportRequest sent = ReportProtos.ReportRequest.parseFrom(requests.get(0).bytes);
        assertEquals("REQUEST_DATA_REPORT", sent.getHeader().getCmd());
        // The channel id 7 comes from the supplier passed to init, not from the extra added to the
        // event.
        assertEquals(7, sent.getClientInfo().getChannelId());
        assertEquals(1700, sent.getEvent(0).getEventId());
        ReportProtos.ExEventData event = sent.getExEvent(0);
        assertEquals(1000, event.getEventId());
        assertEquals("channelId", event.getParam(0).getKey());
        assertEquals("7", event.getParam(0).getValue());
        assertEquals(0, store.loadRecords().size());
    }
}
