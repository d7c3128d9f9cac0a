/*
 * Sends one analytics event per call to the server URL plus "/i?" as a form-style POST body, each
 * send on its own thread. postEventData packs the event name, count, timestamp, hour, day of week
 * and segmentation into a JSON object. ConnectionProcessor places that object inside an
 * "events=[...]" array next to the app key and a second, later timestamp. Both timestamps come
 * from currentTimestampMs, whose static lastTsMs is shared by all instances, so the values it
 * hands out in one process are unique and increasing. Failed sends are not retried; they only
 * raise the static errorCount and are logged.
 */
package com.privilin.hmcp.utils;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCountly {
    private static final String TAG = "HttpCountly";
    private static final String KEY_KEY = "key";
    private static final String COUNT_KEY = "count";
    private static final String SUM_KEY = "sum";
    private static final String DUR_KEY = "dur";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String HOUR = "hour";
    private static final String DAY_OF_WEEK = "dow";
    private static final String SEGMENTATION_KEY = "segmentation";
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 3000;
    private static final int READ_TIMEOUT_IN_MILLISECONDS = 3000;
    private Context mContext;

    private final String serverURL_;
    /**
     * Counts non-2xx responses and exceptions across all instances. It is raised under the class
     * lock because many sending threads can run at once.
     */
    public static int errorCount = 0;
    private final String appKey;
    /**
     * Last value returned by currentTimestampMs, guarded by the class lock that the synchronized
     * method takes.
     */
    private static long lastTsMs = 0L;
    protected static String salt;

    /**
     * Copied into every event built by toJSON: sum is always written, dur only when positive. Both
     * start at 0.0, so by default events carry "sum":0.0 and no "dur".
     */
    public double sum;
    public double dur;

    public HttpCountly(Context context, String serverURL, String appKey) {
        this.mContext = context;
        this.serverURL_ = serverURL;
        this.appKey = appKey;
    }


    /**
     * Returns true as soon as the sending thread is started, so the result says nothing about
     * delivery.
     */
    public boolean postEventData(String key, Map<String, String> segmentation, int count)  {
        JSONObject json= toJSON( key,  count,  currentTimestampMs(),currentHour(), currentDayOfWeek(), segmentation);
        ConnectionProcessor cp = new ConnectionProcessor(json.toString());
        new Thread(cp).start();
        return true;
    }


    // Returns strictly increasing timestamps across calls
    static synchronized long currentTimestampMs() {
        // For example, if the last value was 1000 and the clock reads 998 or 1000, the loop yields
        // 1001, so a clock that steps back still gives increasing values.
        long ts = System.currentTimeMillis();
        while (lastTsMs >= ts) {
            ts++;
        }
        lastTsMs = ts;
        return ts;
    }

    static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Calendar numbers the days from Sunday as 1 to Saturday as 7, so the arithmetic gives 0 for
     * Sunday up to 6 for Saturday. For example, Wednesday (4) becomes 3.
     */
    static int currentDayOfWeek() {
        @SuppressWarnings("WrongConstant")
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2 + 1;
        if (dow < 0) {
            dow += 7;
        }
        return dow;
    }

    /**
     * A null segmentation leaves out the segmentation key. A JSONException is logged and the
     * partly filled object is returned, so the event may be sent without its later fields.
     */
    JSONObject toJSON(String key, int count, long timestamp, int hour, int dow, Map<String, String> segmentation) {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_KEY, key);
            json.put(COUNT_KEY, count);
            json.put(TIMESTAMP_KEY, timestamp);
            json.put(HOUR, hour);
            json.put(DAY_OF_WEEK, dow);

            if (segmentation != null) {
                json.put(SEGMENTATION_KEY, new JSONObject(segmentation));
            }

            json.put(SUM_KEY, this.sum);
            if (this.dur > 0) {
                json.put(DUR_KEY, this.dur);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Got exception converting an Event to JSON", e);
        }

        return json;
    }

    /**
     * Returns the lowercase hex SHA-1 of the string's UTF-8 bytes, or null if hashing fails.
     */
    private static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        } catch (Throwable e) {
            LogUtils.e(TAG, "Cannot tamper-protect params" + e);
        }
        return hash;
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two hex digits, high nibble first, then lowercases the result. For
     * example, 0xAF becomes "af", and a 20-byte digest gives 40 characters. Masking with 0xFF
     * keeps a negative byte from giving a negative array index.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars).toLowerCase();
    }

    /**
     * The body is written inside this method, with connect and read timeouts of 3 seconds each. If
     * writing throws an IOException, the connection is disconnected and the exception is rethrown
     * to run, which counts it as a failure.
     */
    URLConnection urlConnectionForEventData(String eventData) throws IOException {
        String urlStr = this.serverURL_ + "/i?";

        final URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLISECONDS);
        conn.setReadTimeout(READ_TIMEOUT_IN_MILLISECONDS);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");

        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        try {
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            try {
                writer.write(eventData);
                writer.flush();
            } finally {
                writer.close();
            }
            os.close();
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }

        return conn;
    }

    public class ConnectionProcessor implements Runnable {

        private String eventData;

        /**
         * Builds the body once, on the calling thread, so its timestamp, hour and day reflect when
         * the event was queued rather than when the thread runs. For example:
         * app_key=K&timestamp=1001&hour=14&dow=3&events=[{...}].
         */
        public ConnectionProcessor(String eventData) {
            String ts = Long.toString(currentTimestampMs());
            String hour = Integer.toString(currentHour());
            String dow = Integer.toString(currentDayOfWeek());
            this.eventData = "app_key=" + appKey + "&timestamp=" + ts +"&hour="+hour+"&dow="+dow+"&events=[" + eventData + "]";
        }


        /**
         * Success means a 2xx status or a connection that is not HTTP. getResponseCode waits for
         * the server's reply within the read timeout. The finally block disconnects on every path.
         * Only 4xx failures reach the last error log; other failures were already logged in the
         * blocks above.
         */
        @Override
        public void run() {
            boolean success = false;
            int responseCode = 0;

            URLConnection conn = null;

            try {
                conn = urlConnectionForEventData(eventData);
                conn.connect();

                if (conn instanceof HttpURLConnection) {
                    responseCode = ((HttpURLConnection)conn).getResponseCode();
                    success = (responseCode >= 200 && responseCode < 300);
                    if (!success) {
                        synchronized (HttpCountly.class) {
                            HttpCountly.errorCount++;
                        }
                        LogUtils.i(TAG, "HTTP error response code was " + responseCode + " from submitting event data: " + eventData);
                    }
                } else {
                    success = true;
                }
            } catch (Exception e) {
                synchronized (HttpCountly.class) {
                    HttpCountly.errorCount++;
                }
                LogUtils.e(TAG, "Got exception while trying to submit event data: " + eventData, e);
            } finally {
                if (conn != null && conn instanceof HttpURLConnection) {
                    ((HttpURLConnection)conn).disconnect();
                }
            }

            if (success) {
                LogUtils.d(TAG, "ok ->"+eventData);
            } else if(responseCode>=400&&responseCode<500){
                LogUtils.e(TAG, "fail "+responseCode+" ->"+eventData);
            }
        }

    }


}
