/*
 * Sends game-record value requests. Each method fills a ValueEntry or an IndexedValue and nests it
 * in a GameRecordMessage with result 0 and type 3 or 1. It wraps the message with ID 4010 through
 * buildRequest and sends the envelope bytes to AppConfig2.GAME_RECORD_SERVICE. sendValue is a
 * shortcut into sendValueOnChannel that sends no channel.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.MyGameRecord;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 4010 value requests.
 */
public class ValueRequests extends ProtoRequestBase {

    public static boolean sendValue(int payloadValue, int mainId, NetCallback callback) {
        // The arguments shift position: payloadValue becomes the entry type and mainId the value.
        // So sendValue(2, 40, cb) sends type 2, value 40 and no channel.
        return sendValueOnChannel(-1, payloadValue, mainId, callback);
    }

    /**
     * Any secVal other than -1, 0 included, is written as the channel, so -1 itself can never be
     * sent as a channel value.
     */
    public static boolean sendValueOnChannel(int secVal, int typeInt, int val, NetCallback callback) {
        // -1 leaves the channel unset
        MyGameRecord.ValueEntry details = (secVal == -1
                ? MyGameRecord.ValueEntry.newBuilder()
                    .setValue(val)
                    .setType(typeInt)
                    .build()
                : MyGameRecord.ValueEntry.newBuilder()
                    .setValue(val)
                    .setChannel(secVal)
                    .setType(typeInt)
                    .build());
        ApiResult.Envelope wrapper = buildRequest(4010,
                MyGameRecord.GameRecordMessage.newBuilder()
                        .setResult(0)
                        .setType(3)
                        .setValueEntry(details)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.GAME_RECORD_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Outer type 1 carries an IndexedValue that pairs key with the single int passed as values.
     */
    public static boolean sendIndexedValue(int key, int values, NetCallback callback) {
        MyGameRecord.IndexedValue details = MyGameRecord.IndexedValue.newBuilder()
                .setValue(values)
                .setKey(key)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4010,
                MyGameRecord.GameRecordMessage.newBuilder()
                        .setResult(0)
                        .setType(1)
                        .setIndexedValue(details)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.GAME_RECORD_SERVICE, wrapper.toByteArray(), callback);
    }
}
