/*
 * Buffers analytics events in a local ReportStore as serialized protobuf records and uploads them
 * in batches of at most 100 to the report URL. reportEvent and reportEventWithParams stamp an
 * event with the current Unix time in seconds. They insert it as type 1 (EventData) or type 2
 * (ExEventData with key/value params), then force an upload once 100 or more records are stored.
 * uploadData is throttled by a stored last-success time and guarded by the shared uploading flag.
 * On a reply body of "1" it saves that time and deletes the sent id range. appContext is set only
 * by uploadData, and forced uploads from the report methods pass that stored value.
 */
package com.veltevio.cloudmachine.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.ReportProtos;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.NetManager;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.request3.ProtoRequestBase;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.log.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataReportUtil extends ProtoRequestBase {

    /**
     * Set true just before a batch is sent and cleared by either callback, by a false send result
     * or by an exception; volatile so a reset made on a callback thread is seen by the next
     * uploadData call, which does nothing while it is true.
     */
    public static volatile boolean uploading = false;
    public static ReportStore reportStore;

    /**
     * Minimum gap in seconds between non-forced uploads, measured against the last successful
     * upload time kept in preferences; 180 is three minutes.
     */
    public static long reportIntervalSec = 180;

    /**
     * Unix seconds taken at the start of the latest upload attempt; it is written to preferences
     * only when the server answers "1".
     */
    private static int lastReportTime = 0;

    private static SharedPreferences prefs;

    /**
     * Context from the most recent uploadData call, reused by forced uploads in the report methods
     * and by removeUploaded.
     */
    private static Context appContext;

    public static void reportEvent(int eventId, String key) {
        try {
            reportStore = new ReportStore(AppContext.getContext());
            int timeNow;
            // Milliseconds are cut to whole seconds so the time fits an int; the same value is the
            // stored record time and the event time.
            timeNow = (int) (System.currentTimeMillis() / 1000);
            byte [] storedData;
            // A null or empty key yields an EventData with no key entry; any other key becomes its
            // single key.
            if (key == null || key.equals("")) {
                storedData = ReportProtos.EventData.newBuilder()
                        .setTime(timeNow)
                        .setEventId(eventId)
                        .build().toByteArray();
            } else {
                storedData = ReportProtos.EventData.newBuilder()
                        .setTime(timeNow)
                        .setEventId(eventId)
                        .addKey(key)
                        .build().toByteArray();
            }
            // Type 1 tells uploadData to read the record back with getReportData and add it as a
            // plain event.
            reportStore.insert(timeNow, 1, storedData);
            // Checking after the insert means the record that brings the store to 100 triggers an
            // upload that ignores the interval.
            if (isStoreFull()) {
                uploadData(appContext, true);
            }
        } catch (Exception e){
            // Failures in building, storing or uploading are only printed, never rethrown to the
            // caller.
            e.printStackTrace();
        }
    }

    public static void reportEventWithParams(int eventId, Map<String, String> params) {
        try {
            reportStore = new ReportStore(AppContext.getContext());
            int timeNow;
            timeNow = (int) (System.currentTimeMillis() / 1000);
            ReportProtos.ExEventData.Builder builder = ReportProtos.ExEventData.newBuilder().setTime(timeNow)
                    .setEventId(eventId);
            Set<String> keys = params.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    // A null value is stored as an empty string, so setValue always receives a
                    // string.
                    String value = params.get(key) == null ? "" : params.get(key);
                    builder.addParam(ReportProtos.ParamEntry.newBuilder()
                            .setKey(key)
                            .setValue(value)
                            .build());
                }
            }
            byte [] storedData = builder.build().toByteArray();
            // Type 2 tells uploadData to read the record with getReportDetail and add it as an
            // ExEvent.
            reportStore.insert(timeNow, 2, storedData);
            if (isStoreFull()) {
                uploadData(appContext, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEventId(int eventId) {
        reportEvent(eventId, null);
    }

    public static CopyOnWriteArrayList<ReportRecord> loadStoredEvents(Context context) {
        // Replaces the shared reportStore with one bound to the given context and returns every
        // stored record; uploadData uses the ids of the first and last elements as its delete
        // range.
        reportStore = new ReportStore(context);
        return reportStore.loadRecords();
    }

    /**
     * Synchronized so one caller at a time checks and sets uploading; the reply arrives later
     * through the callback, so the flag, not the lock, keeps a second batch from starting until
     * the first one ends.
     */
    public static synchronized void uploadData(Context context, boolean force) {
        // The debug logs in this method are skipped on the PI_CY platform; the logs inside the
        // loop and callbacks are not gated.
        boolean enableLog = DataReport.infoProvider.getInfo().getPlatform() != ApiResult.Platform.PI_CY;
        if (enableLog) {
            Logger.debug("DataReportUtil", "uploadData isUploading " + uploading);
        }
        if (!uploading) {
            try {
                if (prefs == null) {
                    // The preferences file is opened on the first call and kept in the static
                    // field afterwards.
                    prefs = context.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
                }
                lastReportTime = (int) (System.currentTimeMillis() / 1000);
                // 0 when no upload has succeeded yet, so the first difference is the whole current
                // time and passes the interval check.
                int lastTimeSp = prefs.getInt("dataReport", 0);
                appContext = context;

                if (enableLog) {
                    Logger.debug("DataReportUtil", "duration: " + (lastReportTime - lastTimeSp));
                }

                // Example: stored 1000, now 1200 gives 200 > 180, so it uploads; now 1150 gives
                // 150, so nothing is sent unless forced. Math.abs also lets an upload through when
                // the stored time is ahead of the clock.
                if (Math.abs(lastReportTime - lastTimeSp) > reportIntervalSec || force) {
                    /*
                     * 加载已存的event 调用接口上报，返回成功，删除已上报的event 返回失败，什么都不做
                     */
                    CopyOnWriteArrayList<ReportRecord> storedEvents = loadStoredEvents(context);
                    // Only the first 100 records go out per call; the rest stay stored for a later
                    // upload.
                    if (storedEvents.size() > 100) {
                        storedEvents = new CopyOnWriteArrayList<>(storedEvents.subList(0, 100));
                    }
                    if (storedEvents.size() > 0) {
                        uploading = true;
                        // The first and last ids of this batch are captured as finals so the
                        // success callback can delete exactly this range.
                        final int firstRecordId = storedEvents.get(0).getId();
                        final int lastRecordId = storedEvents.get(storedEvents.size() - 1).getId();
                        ReportProtos.ReportRequest.Builder builder = null;
                        builder = ReportProtos.ReportRequest.newBuilder()
                                .setClientInfo(DataReport.infoProvider.getInfo())
                                .setHeader(newRequest("REQUEST_DATA_REPORT"));
                        if (builder != null) {
                            for (ReportRecord record : storedEvents) {
                                int type = record.getType();
                                // Type 1 records become events and type 2 records become ExEvents;
                                // records of any other type are not added to the request.
                                if (type == 1) {
                                    ReportProtos.EventData eventData = record.getReportData();
                                    if (eventData != null) {
                                        builder.addEvent(eventData);
                                        String key = "";
                                        // Only the first key is logged; an event stored without a
                                        // key logs an empty string.
                                        if (eventData.getKeyList() != null && eventData.getKeyList().size() > 0) {
                                            key = eventData.getKey(0);
                                        }
                                        Logger.debug("DataReportUtil", "event key " + eventData.getEventId() + ", " + key);
                                    }
                                } else if (type == 2) {
                                    ReportProtos.ExEventData data = record.getReportDetail();
                                    builder.addExEvent(data);
                                    Logger.debug("DataReportUtil", "event key Ex " + data.getEventId());
                                }
                            }
                            ReportProtos.ReportRequest request = builder.build();
                            // The request id from the header made by newRequest is passed with the
                            // call; a false return means nothing was dispatched, so the flag is
                            // cleared right after.
                            boolean result = NetManager.getInstance().sendTrackedRequest(DataReport.getInstance().getUrl(),
                                    request.toByteArray(), new NetCallback() {
                                @Override
                                public void onSuccess(Response response) {
                                    uploading = false;
                                    Logger.debug("DataReportUtil", "response data " + response.data);
                                    byte[] replyStr = (byte[]) response.data;
                                    // A null body ends with uploading cleared but nothing saved or
                                    // deleted, so the records are sent again next time.
                                    if (response.data != null) {
                                        String reponseStr = new String(replyStr);
                                        Logger.debug("DataReportUtil", "reponseStr:" + reponseStr);
                                        // Only a body of exactly "1" counts as success: the
                                        // attempt time is saved, which restarts the interval, and
                                        // the sent records are deleted; any other body keeps them.
                                        if (reponseStr.equals("1")) {
                                            prefs.edit().putInt("dataReport", lastReportTime).apply();
                                            Logger.debug("DataReportUtil", "upload success");
                                            removeUploaded(firstRecordId, lastRecordId);
                                        } else {
                                            Logger.debug("DataReportUtil", "result no correct upload failed");
                                        }
                                    }
                                }

                                @Override
                                public void onProgress(int current, int count) {

                                }

                                @Override
                                public void onFailure(Response response) {
                                    // Failure leaves the stored records and the saved time
                                    // untouched, so the same batch is retried on a later call.
                                    uploading = false;
                                    Logger.debug("DataReportUtil", "onFailure upload failed" + response.code + ", "  + response.data);
                                }
                            }, request.getHeader().getRequestId());
                            if (!result) {
                                uploading = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                uploading = false;
                e.printStackTrace();
            }
        }
    }

    public static boolean isStoreFull() {
        // Loads every record just to count them, so each report call reads the whole store; the
        // limit of 100 matches the batch cap in uploadData.
        CopyOnWriteArrayList<ReportRecord> records = loadStoredEvents(AppContext.getContext());
        return records.size() >= 100;
    }

    /**
     * Ids of 0 or below are treated as no range and nothing is deleted; the store is rebuilt on
     * appContext.
     */
    private static void removeUploaded(int firstId, int lastId) {
        reportStore = new ReportStore(appContext);
        if (firstId > 0 && lastId > 0) {
            reportStore.deleteRange(firstId, lastId);
        }
    }
}
