package com.veltevio.cloudmachine.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.bridge.CmCyBridge;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.proto.NotificationMessageProto;
import com.veltevio.cloudmachine.proto.NotificationResponseProto;
import com.veltevio.cloudmachine.proto.OrderData;
import com.veltevio.cloudmachine.proto.PlayerProto;
import com.veltevio.cloudmachine.request2.GuideConfigRequest;
import com.veltevio.cloudmachine.util.MachineUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AppServer;

/**
 * Each request family's job end to end: sender, NetManager, the stand-in server, the reply decoder,
 * the callback on the main thread reading the reply as its caller reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    /**
     * Fails unless exactly one request was recorded, so a sender that sends twice or retries also
     * fails its test.
     */
    private AppServer.Request onlyRequest() {
        List<AppServer.Request> requests = server.requests();
        assertEquals(1, requests.size());
        return requests.get(0);
    }

    @Test
    public void pingBringsTheBalance() throws Exception {
        server.reply(4044, 1, OrderData.BalanceResponse.newBuilder()
                .setBalanceInfo(OrderData.BalanceInfo.newBuilder().setAmount(12.5)).build());

        StandIn.Reply reply = new StandIn.Reply();
        // Each send method returns a boolean that must be true. The result arrives later through
        // reply, so await must come before any field of reply is read.
        assertTrue(ControlRequests.sendPing(reply));
        reply.await();

        // as CloudMachineUserManager.requestBalance reads it
        assertEquals(1000, reply.success.code);
        assertEquals(12.5, ((OrderData.BalanceResponse) reply.success.data).getBalanceInfo().getAmount(), 0);
        // The callback must run on the main thread, where the callers that update views read it.
        assertTrue(reply.onMainThread);
        AppServer.Request request = onlyRequest();
        assertEquals("/ygj_yunbi_status", request.path);
        // For this family the recorded body is an OrderMessage with its ping field set.
        assertTrue(((OrderData.OrderMessage) request.body).hasPing());
    }

    @Test
    public void labelBringsTheScreenshotUrl() throws Exception {
        server.reply(4011, 7, ClearProtocol.ClearResponse.newBuilder()
                .setScreenshotInfo(ClearProtocol.ScreenshotInfo.newBuilder().setUrl("http://img/shot.png")).build());

        StandIn.Reply reply = new StandIn.Reply();
        assertTrue(FileRequests.sendLabel("order-7", reply));
        reply.await();

        // as MachineDetailPresenter's screenshot request reads it
        ClearProtocol.ClearResponse proto = (ClearProtocol.ClearResponse) reply.success.data;
        assertEquals(0, proto.getCode());
        assertEquals("http://img/shot.png", proto.getScreenshotInfo().getUrl());
        AppServer.Request request = onlyRequest();
        assertEquals("/GuaJiOperation.php", request.path);
        // The string passed to sendLabel arrives unchanged as the ClearMessage label.
        assertEquals("order-7", ((ClearProtocol.ClearMessage) request.body).getLabel().getLabel());
    }

    @Test
    public void timerRangeBringsThatPageOfNotifications() throws Exception {
        server.reply(4100, 1, NotificationResponseProto.NotificationRes.newBuilder()
                .setResult(NotificationResponseProto.NotificationList.newBuilder()
                        .addMessage(NotificationMessageProto.NotificationMessage.newBuilder().setContent("维护通知"))
                        .addMessage(NotificationMessageProto.NotificationMessage.newBuilder().setContent("新游戏上线")))
                .build());

        StandIn.Reply reply = new StandIn.Reply();
        // The start and end arguments, 20 and 40, arrive unchanged as the request's timer range.
        assertTrue(TimerRequests.sendTimerRange(20, 40, reply));
        reply.await();

        // as NotificationPresenter reads it
        NotificationResponseProto.NotificationRes body = (NotificationResponseProto.NotificationRes) reply.success.data;
        assertEquals(0, body.getErrorCode());
        assertEquals("新游戏上线", body.getResult().getMessage(1).getContent());
        AppServer.Request request = onlyRequest();
        assertEquals("/guaji_message", request.path);
        NotificationResponseProto.TimerRange range = ((NotificationResponseProto.NotificationListResponse) request.body).getTimerRange();
        assertEquals(20, range.getStart());
        assertEquals(40, range.getEnd());
    }

    @Test
    public void valueOnChannelBringsTheRunningMachines() throws Exception {
        // Stop times are compared in seconds, so now is divided down from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // All three orders have status 2. A has stop time 0, B stopped a minute ago, and C stops
        // an hour from now.
        server.reply(4010, 3, MyGameRecord.MyMachineResponse.newBuilder()
                .setOrderList(MyGameRecord.OrderList.newBuilder()
                        .addOrders(order("A", 2, 0))
                        .addOrders(order("B", 2, now - 60))
                        .addOrders(order("C", 2, now + 3600)))
                .build());

        StandIn.Reply reply = new StandIn.Reply();
        assertTrue(ValueRequests.sendValueOnChannel(2, 0, 50, reply));
        reply.await();

        // as MainPresenter's hanging status reads it: B's stop time has passed, so B has stopped
        List<MyGameRecord.MyGameOrder> orders = ((MyGameRecord.MyMachineResponse) reply.success.data).getOrderList().getOrdersList();
        StringBuilder running = new StringBuilder();
        for (MyGameRecord.MyGameOrder order : orders) {
            // Only A and C keep status 2, so the order whose stop time has passed gets another
            // status back. A's zero stop time does not count as passed.
            if (MachineUtil.stopExpiredMachine(order).getStatus() == 2) {
                running.append(order.getGame().getName());
            }
        }
        assertEquals("AC", running.toString());
        // The channel argument 2 and value argument 50 come back in the ValueEntry; the 0 argument
        // is not checked here.
        MyGameRecord.ValueEntry entry = ((MyGameRecord.GameRecordMessage) onlyRequest().body).getValueEntry();
        assertEquals(2, entry.getChannel());
        assertEquals(50, entry.getValue());
    }

    /**
     * Builds an order holding only a game name, a status and a stop time, which is all
     * stopExpiredMachine is tested on.
     */
    private static MyGameRecord.MyGameOrder order(String game, int status, long stopTime) {
        return MyGameRecord.MyGameOrder.newBuilder()
                .setGame(ComboProto.GameItem.newBuilder().setName(game))
                .setStatus(status)
                .setStopTime(stopTime)
                .build();
    }

    @Test
    public void passUserInfoBringsTheCloudMachinesAnswer() throws Exception {
        server.reply(4011, 19, ClearProtocol.ClearResponse.newBuilder()
                .setUserInfo(ClearProtocol.UserInfo.newBuilder().setParams("{\"auth_result\":0}")).build());

        StandIn.Reply reply = new StandIn.Reply();
        // The first argument, "1234", is carried in the request as the user info's pkgName.
        assertTrue(CmCyBridge.sendPassUserInfo("1234", "{\"cmd\":\"auth\"}", reply));
        reply.await();

        // as CloudPlayActivity's auth step reads it
        assertEquals("{\"auth_result\":0}", ((ClearProtocol.ClearResponse) reply.success.data).getUserInfo().getParams());
        AppServer.Request request = onlyRequest();
        assertEquals("/GuaJiOperation.php", request.path);
        // The bridge's request body is parsed as a ClearResponse, the same message type the cloud
        // side answers with, rather than as a ClearMessage.
        ClearProtocol.ClearResponse sent = ClearProtocol.ClearResponse.parseFrom(request.body.toByteString());
        assertEquals("1234", sent.getUserInfo().getPkgName());
    }

    @Test
    public void guideConfigBringsThePlayer() throws Exception {
        server.reply(2204, 1, PlayerProto.PlayerResponse.newBuilder()
                .setPlayer(PlayerProto.Player.newBuilder().setLevel(7).setLevelName("黄金")).build());

        StandIn.Reply reply = new StandIn.Reply();
        assertTrue(GuideConfigRequest.sendGuideConfig(reply));
        reply.await();

        // as CoolPlayerUserManager.refreshPlayer reads it (device.ResponseParser decodes 2204)
        PlayerProto.Player player = ((PlayerProto.PlayerResponse) reply.success.data).getPlayer();
        assertEquals(7, player.getLevel());
        assertEquals("黄金", player.getLevelName());
        // Only the path is checked, since sendGuideConfig takes no arguments to carry in the body.
        assertEquals("/guide_config.php", onlyRequest().path);
    }
}
