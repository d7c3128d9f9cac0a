/*
 * Sends feedback through FeedbackRequest.sendFeedback to the StandIn server, then checks what the
 * caller hears back and what the server received. The first test writes a UTF-8 log into the app's
 * files directory and sends it with the feedback. It then unzips the one attachment from the
 * captured request and compares its bytes with what was written. The second test queues an error
 * status instead of a packet and expects that status as the failure code. Each test queues its
 * reply before sending, so the answer is ready when the request arrives.
 */
package com.veltevio.cloudmachine.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.FeedbackProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import standin.AppServer;

/** Feedback with its log zipped, as the server gets it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {

    @Test
    public void feedbackReachesTheServerWithTheZippedLog() throws Exception {
        AppServer server = StandIn.start();
        // The queued packet has sub-type 5, and the reply's data is later checked for that same
        // value, which proves the decoded server answer reached the callback.
        server.reply(1001, 5, FeedbackProto.Packet.newBuilder().setSubType(5).build());
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "play.log");
        FileOutputStream out = new FileOutputStream(log);
        out.write("黑屏 at 12:00".getBytes("UTF-8"));
        out.close();

        StandIn.Reply reply = new StandIn.Reply();
        // The phone string becomes the secondary contact and the primary contact stays empty, as
        // checked below; sendFeedback returns true without waiting for the answer, which is
        // awaited next.
        assertTrue(FeedbackRequest.sendFeedback(FeedbackProto.FeedbackType.FT_NONE, "进游戏后黑屏", "13800000000", 2,
                "play", null, log.getPath(), true, reply));
        // Only after this wait can the success field be read; the second test reads the failure
        // through the same await.
        reply.await();
        assertEquals(5, ((FeedbackProto.Packet) reply.success.data).getSubType());

        List<AppServer.Request> requests = server.requests();
        assertEquals(1, requests.size());
        assertEquals(1001, requests.get(0).command);
        FeedbackProto.Packet packet = (FeedbackProto.Packet) requests.get(0).body;
        assertEquals(5, packet.getSubType());
        FeedbackProto.Feedback feedback = packet.getFeedback();
        assertEquals("进游戏后黑屏", feedback.getContent());
        assertEquals("13800000000", feedback.getSecondaryContact());
        assertEquals("", feedback.getPrimaryContact());
        assertEquals("play", feedback.getPage());
        // startsWith rather than equals, so the model field may carry more text after Build.MODEL.
        assertTrue(feedback.getDeviceModel().startsWith(Build.MODEL));
        assertEquals(1, feedback.getAttachmentsCount());
        ApiResult.Attachment attachment = feedback.getAttachments(0);
        assertEquals(ApiResult.FileType.FT_ZIP, attachment.getFileType());
        // The attachment content is a whole zip archive; its first entry is named after the log
        // file alone, not its full path.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(attachment.getContent().toByteArray()));
        assertEquals("play.log", zip.getNextEntry().getName());
        // 64 bytes is enough for the short log line; read returns the count actually read, so n
        // bounds the decoded string.
        byte[] text = new byte[64];
        int n = zip.read(text);
        assertEquals("黑屏 at 12:00", new String(text, 0, n, "UTF-8"));
    }

    @Test
    public void aRefusedFeedbackIsHeardWithItsStatus() throws Exception {
        // Status 500 is queued for the same 1001/5 pair, so this request ends in failure instead
        // of a packet.
        StandIn.start().replyStatus(1001, 5, 500);

        StandIn.Reply reply = new StandIn.Reply();
        // No log path and false are passed, so no file is read; the call still returns true
        // because the failure only comes later through the reply.
        assertTrue(FeedbackRequest.sendFeedback(FeedbackProto.FeedbackType.FT_NONE, "卡顿", "", 0, "play", null, null, false, reply));

        assertEquals(500, reply.await().failure.code);
    }
}
