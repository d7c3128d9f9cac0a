package com.veltevio.cloudmachine.api;

import com.veltevio.cloudmachine.constants.ApiUrls;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptResponseProto;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;

/**
 * The app server's script requests. Each returns whether the request went out; the reply reaches
 * the callback decoded (command 2202: a ScriptListBody, 2201: a ScriptDetailResponse).
 */
public class ScriptApi extends ProtoRequestBase {

    /**
     * A page (start, count) of the scripts the user uin may run in the session of token: the
     * user's own (private) ones and the public ones.
     */
    public static boolean queryScripts(int start, int count, long uin, String token, NetCallback callback) {
        ScriptListProto.ScriptListQuery query = ScriptListProto.ScriptListQuery.newBuilder()
                .setStart(start)
                .setCount(count)
                .setUin(uin)
                .setToken(token == null ? "" : token)
                .build();
        ApiResult.Envelope request = buildRequest(2202, query.toByteArray());
        return NetManager.getInstance().sendRequest(ApiUrls.scriptListUrl, request.toByteArray(), callback);
    }

    /**
     * A page (start, count) of the scripts of one game, by its name and package.
     */
    public static boolean fetchScripts(int start, int count, String name, String pkg, NetCallback callback) {
        ScriptListProto.ScriptListQuery query = ScriptListProto.ScriptListQuery.newBuilder()
                .setStart(start)
                .setCount(count)
                .setName(name == null ? "" : name)
                .setPkg(pkg == null ? "" : pkg)
                .build();
        ApiResult.Envelope request = buildRequest(2202, query.toByteArray());
        return NetManager.getInstance().sendRequest(ApiUrls.scriptListUrl, request.toByteArray(), callback);
    }

    /**
     * The details of one script (command 2201: a ScriptDetailResponse).
     */
    public static boolean requestScriptDetail(int scriptId, NetCallback callback) {
        ScriptResponseProto.ScriptDetailQuery query = ScriptResponseProto.ScriptDetailQuery.newBuilder()
                .setId(scriptId)
                .build();
        ApiResult.Envelope request = buildRequest(2201, query.toByteArray());
        return NetManager.getInstance().sendRequest(ApiUrls.scriptListUrl, request.toByteArray(), callback);
    }
}
