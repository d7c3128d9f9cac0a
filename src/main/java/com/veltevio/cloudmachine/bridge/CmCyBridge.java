/*
 * Wraps a package name and a parameter string in a UserInfo message, nests it in a ClearResponse
 * with code 0 and request id 19, frames that through the inherited buildRequest as request 4011,
 * and posts the bytes to the API URL.
 */
package com.veltevio.cloudmachine.bridge;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.config2.ServerUrls;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;

public class CmCyBridge extends ProtoRequestBase {

    // 将参数打包后发送给云机，返回请求是否成功发出
    public static boolean sendPassUserInfo(String pkgName, String params, NetCallback netCallback) {
        ClearProtocol.UserInfo userInfo = ClearProtocol.UserInfo.newBuilder()
                .setPkgName(pkgName)
                .setParams(params)
                .build();

        ClearProtocol.ClearResponse response = ClearProtocol.ClearResponse.newBuilder()
                .setCode(0)
                .setRequestId(19)
                .setUserInfo(userInfo)
                .build();

        // The reply reaches the caller only through netCallback, and the returned boolean is all
        // the caller learns at once.
        ApiResult.Envelope envelope = buildRequest(4011, response.toByteArray());
        return NetManager.getInstance().sendRequest(ServerUrls.apiUrl, envelope.toByteArray(), netCallback);
    }
}
