/*
 * Sends requests to the clear services. Each public method builds a ClearProtocol payload and
 * nests it in a ClearMessage with result 0 and the type value that belongs to that payload. The
 * serialized message is wrapped with ID 4011 through the inherited buildRequest. Most methods send
 * to AppConfig2.CLEAR_SERVICE, while sendRefresh and sendClear send to CLEAR_STATUS_SERVICE under
 * the same ID, so MessageDecoder parses replies from both as ClearResponse. The three key-value
 * senders go through the private sendRequest helper, which adds outer type 21 next to its own
 * inner type.
 */
package com.veltevio.cloudmachine.request;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.proto.KeyValueProto;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;

/**
 * Builds and sends message type 4011 requests.
 */
public class FileRequests extends ProtoRequestBase {

    /**
     * Kind value that sendKindOne puts into its KindRequest.
     */
    private static int KIND_FIRST = 1;
    private static int KIND_SECOND = 2;

    /**
     * The text goes unchanged into a TextRequest under outer type 3. The label (type 7) and tag
     * (type 9) senders below follow the same one-string pattern with different fields.
     */
    public static boolean sendText(String text, NetCallback callback) {
        ClearProtocol.TextRequest result = ClearProtocol.TextRequest.newBuilder()
                .setText(text)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(3)
                        .setText(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendLabel(String label, NetCallback callback) {
        ClearProtocol.LabelRequest result = ClearProtocol.LabelRequest.newBuilder()
                .setLabel(label)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(7)
                        .setLabel(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendTag(String tagName, NetCallback callback) {
        ClearProtocol.TagRequest result = ClearProtocol.TagRequest.newBuilder()
                .setTag(tagName)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(9)
                        .setTag(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Index and name are always sent, while kind only decides whether value is included and is
     * never sent itself. Example: sendNamedValue(2, 50, 0, "a", cb) sends index 0 and name "a"
     * with no value, and kind 1 would add value 50. The message uses outer type 1.
     */
    public static boolean sendNamedValue(int kind, int value, int index, String name, NetCallback callback) {
        ClearProtocol.NamedValue.Builder dto = ClearProtocol.NamedValue.newBuilder()
                .setIndex(index)
                .setName(name);
        // the value is only sent for kind 1
        if (kind == 1) {
            dto.setValue(value);
        }
        ClearProtocol.NamedValue module = dto.build();
        ApiResult.Envelope container = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(1)
                        .setNamedValue(module)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, container.toByteArray(), callback);
    }

    /**
     * The long number travels as its decimal string, so 1234567890123L becomes "1234567890123" and
     * -5 becomes "-5". Code and payload stay ints, under outer type 17.
     */
    public static boolean sendNumberValue(int payload, long number, int code, NetCallback callback) {
        ClearProtocol.NumberValue details = ClearProtocol.NumberValue.newBuilder()
                .setNumber("" + number)
                .setCode(code)
                .setPayload(payload)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(17)
                        .setNumberValue(details)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Shared path for the key-value senders: the caller's inner type (4 string, 1 long, 2 flagged)
     * goes into KeyValueRequest next to the entry, and the outer ClearMessage type is always 21.
     * Example: sendKeyLong("k", 7, cb) sends inner type 1 with key k and long value 7.
     */
    private static boolean sendRequest(int type, KeyValueProto.KeyValueEntry details, NetCallback callback) {
        ClearProtocol.KeyValueRequest result = ClearProtocol.KeyValueRequest.newBuilder()
                .setType(type)
                .setEntry(details)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(21)
                        .setKeyValueRequest(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    public static boolean sendKeyValue(String key, String val, NetCallback callback) {
        return sendRequest(4, KeyValueProto.KeyValueEntry.newBuilder()
                .setKey(key)
                .setStringValue(val)
                .build(), callback);
    }

    public static boolean sendKeyLong(String key, long val, NetCallback callback) {
        return sendRequest(1, KeyValueProto.KeyValueEntry.newBuilder()
                .setKey(key)
                .setLongValue(val)
                .build(), callback);
    }

    /**
     * The entry holds only the key, with its value cleared, and goes out with inner type 2.
     */
    public static boolean sendFlagged(String key, NetCallback callback) {
        return sendRequest(2, KeyValueProto.KeyValueEntry.newBuilder()
                .setKey(key)
                .clearValue()
                .build(), callback);
    }

    /**
     * Outer type 23. The kind comes from KIND_FIRST rather than a parameter, so it is 1 on every
     * call as long as that field is not reassigned.
     */
    public static boolean sendKindOne(NetCallback callback) {
        ClearProtocol.KindRequest result = ClearProtocol.KindRequest.newBuilder()
                .setKind(KIND_FIRST)
                .build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(23)
                        .setKind(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Empty RefreshRequest under outer type 25, sent to CLEAR_STATUS_SERVICE rather than
     * CLEAR_SERVICE.
     */
    public static boolean sendRefresh(NetCallback callback) {
        ClearProtocol.RefreshRequest result = ClearProtocol.RefreshRequest.newBuilder().build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(25)
                        .setRefresh(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_STATUS_SERVICE, wrapper.toByteArray(), callback);
    }

    /**
     * Empty ClearRequest under outer type 33, also sent to CLEAR_STATUS_SERVICE.
     */
    public static boolean sendClear(NetCallback callback) {
        ClearProtocol.ClearRequest result = ClearProtocol.ClearRequest.newBuilder().build();
        ApiResult.Envelope wrapper = buildRequest(4011,
                ClearProtocol.ClearMessage.newBuilder()
                        .setResult(0)
                        .setType(33)
                        .setClear(result)
                        .build()
                        .toByteArray());

        return NetManager.getInstance().sendRequest(AppConfig2.CLEAR_STATUS_SERVICE, wrapper.toByteArray(), callback);
    }
}
