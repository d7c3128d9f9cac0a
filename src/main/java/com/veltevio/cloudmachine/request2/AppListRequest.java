/*
 * Reports a list of app descriptions for the signed-in user as command 2222, wrapped in the
 * standard envelope from the inherited buildRequest. Success or failure of sending is whatever
 * NetManager.sendRequest returns.
 */
package com.veltevio.cloudmachine.request2;

import com.veltevio.cloudmachine.constants.ApiUrls;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.AppInfoProto;
import com.veltevio.cloudmachine.proto.AppListProto;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.session.UserSession;

import java.util.List;

public class AppListRequest extends ProtoRequestBase {
    public static boolean sendAppList(List<AppInfoProto.AppInfo> packageInfoList, NetCallback callback) {
        // The session's uin and key go inside the report body alongside the apps, apart from
        // whatever the envelope header carries.
        AppListProto.Report token = AppListProto.Report.newBuilder()
                .addAllApps(packageInfoList)
                .setUid(UserSession.getInstance().getUin())
                .setToken(UserSession.getInstance().getKey())
                .build();
        ApiResult.Envelope fullReq = buildRequest(2222, AppListProto.Packet.newBuilder()
                .setVersion(0)
                .setSubType(1)
                .setReport(token)
                .build().toByteArray());
        // The reply to this command is decoded by ResponseParser's 2222 case.
        return NetManager.getInstance().sendRequest(ApiUrls.appListUrl, fullReq.toByteArray(), callback);
    }
}
