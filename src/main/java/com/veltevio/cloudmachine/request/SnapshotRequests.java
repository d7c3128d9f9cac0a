/*
 * Sends a snapshot query: an empty SnapshotQuery is nested in a GameRecordMessage with result 0
 * and type 5 and wrapped with ID 4010 through buildRequest. The envelope bytes then go to
 * NetManager for AppConfig2.GAME_RECORD_SERVICE with the caller's callback.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 4010 snapshot requests.
 */
public class SnapshotRequests extends ProtoRequestBase {

    /**
     * No query fields are set, so type value 5 and the snapshotQuery field are all the request
     * carries.
     */
    public static boolean sendSnapshotRequest(NetCallback callback) {
        MyGameRecord.SnapshotQuery result = MyGameRecord.SnapshotQuery.newBuilder().build();
        // It shares ID 4010 and GAME_RECORD_SERVICE with ValueRequests, so replies decode as
        // MyMachineResponse.
        ApiResult.Envelope wrapper = buildRequest(4010,
                MyGameRecord.GameRecordMessage.newBuilder()
                        .setResult(0)
                        .setType(5)
                        .setSnapshotQuery(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.GAME_RECORD_SERVICE, wrapper.toByteArray(), callback);
    }
}
