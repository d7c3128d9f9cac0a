/*
 * Builds and sends a user feedback report as command 1001. It attaches the common device header,
 * the message, the page, one contact field chosen by type, the given attachments, and optionally a
 * log file that may be zipped first. Attachment failures are logged and swallowed, so the feedback
 * itself is still sent without that file.
 */
package com.veltevio.cloudmachine.request2;

import android.os.Build;
import android.text.TextUtils;

import com.veltevio.cloudmachine.constants.ApiUrls;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.emulator.EmulatorDetector;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.FeedbackProto;
import com.google.protobuf.ByteString;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.zip.ZipUtil;

import java.io.File;
import java.util.ArrayList;

public class FeedbackRequest extends ProtoRequestBase {
    public static boolean sendFeedback(FeedbackProto.FeedbackType inputFeedbackType, String message, String contactStr, int ContactType, String feedbackPage, ArrayList<ApiResult.Attachment> attachments, String logFilePath, boolean shouldZipFile, NetCallback callback) {
        String deviceModel = Build.MODEL;
        // On an emulator, a fixed marker is appended to the model string so the report can be told
        // apart.
        if (EmulatorDetector.isEmulator()) {
            deviceModel = deviceModel + ":此设备是模拟器";
        }
        // Reads DeviceInfo's cached static fields, so DeviceInfo.initWithChannel must already have
        // run for the header to carry real values.
        ApiResult.UserInfo2 h = DeviceInfo.buildCommonHead();
        FeedbackProto.Feedback.Builder builder = FeedbackProto.Feedback.newBuilder()
                .setHead(h)
                .setContent(message)
                .setState(0)
                .setDeviceModel(deviceModel)
                .setPage(feedbackPage)
                .setFeedbackType(inputFeedbackType);
        // An empty contact, or a type other than 1, 2 or 3, sets no contact field.
        if (!TextUtils.isEmpty(contactStr)) {
            switch (ContactType) {
                case 1:
                    builder.setPrimaryContact(contactStr);
                    break;
                case 2:
                    builder.setSecondaryContact(contactStr);
                    break;
                case 3:
                    builder.setTertiaryContact(contactStr);
                    break;
                default:
                    break;
            }
        }
        if (attachments != null) {
            builder.addAllAttachments(attachments);
        }
        if (!TextUtils.isEmpty(logFilePath)) {
            File file = new File(logFilePath);
            // The zip goes beside the log. For example, "/data/logs/app.log" gives
            // "/data/logs/app.log.zip".
            String path = file.getParent() + "/" + file.getName() + ".zip";
            try {
                ApiResult.Attachment attachmentFile = null;
                // A path that does not exist adds no attachment and raises no error.
                if (file.exists()) {
                    byte[] bytes;
                    if (shouldZipFile) {
                        ZipUtil.zip(logFilePath, path);
                        Logger.debug("FeedbackRequest", "zip log suc");
                        // The archive is read back from disk after zipping, so the zip must finish
                        // before readBytes.
                        bytes = FileUtil.readBytes(path);
                    } else {
                        bytes = FileUtil.readBytes(logFilePath);
                    }
                    // File id 0 marks the log, and it is appended after any caller-supplied
                    // attachments.
                    attachmentFile = ApiResult.Attachment.newBuilder().setFileId(0).setFileType(ApiResult.FileType.FT_ZIP)
                            .setContent(ByteString.copyFrom(bytes)).build();
                    Logger.debug("FeedbackRequest", "buile file obj suc");
                }
                if (attachmentFile != null) {
                    builder.addAttachments(attachmentFile).build();
                }
            } catch (Exception e) {
                Logger.error("FeedbackRequest", e);
            }
        }
        builder.build();
        // Passing the builder makes setFeedback build the Feedback message, including everything
        // added above.
        ApiResult.Envelope fullReq = buildRequest(1001, FeedbackProto.Packet.newBuilder()
                .setVersion(0)
                .setSubType(5)
                .setFeedback(builder)
                .build().toByteArray());
        return NetManager.getInstance().sendRequest(ApiUrls.feedbackUrl, fullReq.toByteArray(), callback);
    }
}
