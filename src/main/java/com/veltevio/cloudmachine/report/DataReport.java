package com.veltevio.cloudmachine.report;

import android.content.Context;

import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.util.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event reporting: events are stored (DataReportUtil's ReportStore) and sent in batches to
 * the report service (AppConfig2.dataReportUrl) when a screen is resumed or paused and the last upload
 * is old enough, when the store is full, or at once for an immediate event.
 * Form: DataReport.getInstance().newEvent().addExtra(key, value).setImmediate().report(eventId).
 */
public class DataReport {
    /** The device head sent with each batch (set by init). */
    public static ReportInfoProvider infoProvider;

    private static final DataReport INSTANCE = new DataReport();

    private String appKey = "";
    private String channel = "";
    private boolean sessionEnabled;

    public static DataReport getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the report key and channel the service knows the app by, and the device head of batches.
     */
    public void init(String appKey, String appSecret, String channel, ReportInfoProvider provider) {
        this.appKey = appKey == null ? "" : appKey;
        this.channel = channel == null ? "" : channel;
        infoProvider = provider;
    }

    public Event newEvent() {
        return new Event();
    }

    /** The report service's address, with the report key and channel. */
    public String getUrl() {
        return AppConfig2.dataReportUrl + "?appkey=" + appKey + "&channel=" + channel;
    }

    public void onResume(Context context) {
        upload(context, false);
    }

    public void onPause(Context context) {
        upload(context, false);
    }

    /** Whether screens count as sessions (the play screens keep it off). */
    public void setSessionEnabled(boolean enabled) {
        this.sessionEnabled = enabled;
    }

    /**
     * The process is about to end: sends what is stored (what doesn't get out stays for the next run).
     */
    public void uploadNow() {
        upload(AppContext.getContext(), true);
    }

    private void upload(Context context, boolean force) {
        // Nothing is sent before init gave the device head of a batch.
        if (infoProvider != null && context != null) {
            DataReportUtil.uploadData(context.getApplicationContext(), force);
        }
    }

    public class Event {
        private final Map<String, String> extras = new LinkedHashMap<>();
        private boolean immediate;

        public Event addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        /** Sends the event (with what else is stored) right away. */
        public Event setImmediate() {
            immediate = true;
            return this;
        }

        public void report(int eventId) {
            if (extras.isEmpty()) {
                DataReportUtil.reportEventId(eventId);
            } else {
                DataReportUtil.reportEventWithParams(eventId, extras);
            }
            if (immediate) {
                upload(AppContext.getContext(), true);
            }
        }
    }
}
