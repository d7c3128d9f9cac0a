/*
 * Collects app-wide context in public static fields and turns each recorded event into a flat
 * string map that is sent as one analytics event through a HttpCountly instance. recordEvent reads
 * those fields at the moment it runs, so an event carries whatever values callers set before it.
 * Until init succeeds, events whose IDs pass isCacheEvent are held in a concurrent queue while
 * caching is allowed, and all other events are dropped. init then creates the sender, sets mStart
 * and drains the queue on a background thread. unInit clears the queue and returns to caching, but
 * leaves the sender and context fields as they are.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CountlyUtil {
    private static final String TAG = CountlyUtil.class.getSimpleName();
    /**
     * Assigned only in init and before mStart is set, so code that first checks mStart finds a
     * sender ready.
     */
    public static HttpCountly httpCountly = null;
    public static String mChannelId;
    public static String mExtraId;
    public static String mCloudID;
    public static String mUID;
    public static String mDeviceID;
    public static String mAccessKey;
    public static String mCtoken;

    public static String mNetworkType;
    public static String mNetStatus;
    public static String  processName;
    public static String mServerTimestamp;
    /**
     * Only used as a suffix of clientTransId, and only while it is greater than zero.
     */
    public static int mSEQ = 0;
    public static String mTransid;
    public static String mResolutionID;

    /**
     * Volatile so that recordEvent on another thread sees init's switch. True means events are
     * posted directly; false means they are cached or dropped.
     */
    public static volatile boolean mStart = false;
    /**
     * When false, events recorded before init are dropped instead of queued.
     */
    private static volatile boolean allowCache = true;
    /**
     * Shared between recording threads and the drain thread started by init, and holds
     * segmentation maps in the order they were added.
     */
    private static ConcurrentLinkedQueue<Map> eventQueue = new ConcurrentLinkedQueue<Map>();

    /**
     * Turning caching off also empties the queue, so events already held are lost rather than sent
     * by a later init.
     */
    public static void closeCache() {
        allowCache = false;
        clearCache();
    }

    public static void openCache() {
        allowCache = true;
    }

    private static void clearCache() {
        eventQueue.clear();
    }

    /**
     * Returns without effect on a null context, URL or app key, or when already started. A second
     * call therefore keeps the first sender until unInit resets mStart. Exceptions are logged, not
     * thrown.
     */
    public static void init(Context context, String serverUrl, String appKey) {
        LogUtils.i(TAG, "==init===" + serverUrl);
        try {
            if (context == null) {
                return;
            }
            if (serverUrl == null || mStart || appKey == null) {
                return;
            }
            httpCountly = new HttpCountly(context, serverUrl, appKey);
            mStart = true;
            // Draining starts after mStart is true, so new events go straight out and only earlier
            // cached ones remain in the queue.
            sendCacheEvent();
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
    }

    /**
     * Returns a device ID kept in preferences under "countly_device_id". On first use it reads the
     * system Android ID and replaces it with a random 64-bit number in hex when the ID is null,
     * shorter than 15 characters or equal to one fixed value. That number has up to 16 digits,
     * fewer when its leading bits are zero. The chosen value is stored, so later calls return the
     * same ID.
     */
    private static String getAndroidID(Context activity) {
        String androidID = DataUtils.getSharedInstance(activity).getPreferences("countly_device_id", "");
        if (!TextUtils.isEmpty(androidID)) {
            LogUtils.d(TAG, "getAndroidID in sp");
            return androidID;
        }
        androidID = Settings.Secure.getString(activity.getContentResolver(),
            Settings.System.ANDROID_ID);
        if (androidID == null || "9774d56d682e549c".equals(androidID) || androidID.length() < 15) {
            SecureRandom secure = new SecureRandom();
            androidID = new BigInteger(64, secure).toString(16);
        }
        LogUtils.d(TAG, "getAndroidID new id");
        DataUtils.getSharedInstance(activity).putPreferences("countly_device_id", androidID);
        return androidID;
    }

    /**
     * Acts only when started. After it, recordEvent goes back to caching until init runs again,
     * and that init builds a new sender.
     */
    public static void unInit() {
        LogUtils.i(TAG, "==unInit===");
        if (mStart) {
            clearCache();
            mStart = false;
        }
    }

    /**
     * An eventTimeMillis of 0 makes recordEvent stamp the event with the current time.
     */
    public static void recordEvent(String key, String segValue) {
        recordEvent(key, segValue, 0);
    }

    /**
     * Records an event with no eventData entry.
     */
    public static void recordEvent(String key) {
        recordEvent(key, null);
    }

    /**
     * Builds a new map on each call from the arguments and the current static fields. Each entry
     * is added only when its value is non-empty, so unset fields are left out rather than sent as
     * empty strings. The map then goes out directly, into the cache, or nowhere, depending on
     * mStart, allowCache and the key.
     */
    public static void recordEvent(String key, String paramSeg, long eventTimeMillis) {
        LogUtils.i(TAG, "===recordEvent==" + key);
        Map<String, String> segmentation = new HashMap<>();
        String timeStamp ;
        // A nonzero eventTimeMillis is sent as the timeStamp value as it is. Zero means the current
        // wall-clock time in milliseconds.
        if (eventTimeMillis != 0) {
            timeStamp = "" + eventTimeMillis;
        } else {
            timeStamp = String.valueOf(System.currentTimeMillis());
        }
        if (!TextUtils.isEmpty(key)) {
            segmentation.put("eventID", key);
        }
        if (!TextUtils.isEmpty(timeStamp)) {
            segmentation.put("timeStamp", timeStamp);
        }
        if (!TextUtils.isEmpty(mDeviceID)) {
            segmentation.put("deviceID", mDeviceID);
        }
        if (!TextUtils.isEmpty(mCloudID)) {
            segmentation.put("cloudID", mCloudID);
        }
        if (!TextUtils.isEmpty(mAccessKey)) {
            segmentation.put("accessKeyId", mAccessKey);
        }
        if (!TextUtils.isEmpty(mNetworkType)) {
            segmentation.put("networkType", mNetworkType);
        }
        if (!TextUtils.isEmpty(mNetStatus)) {
            segmentation.put("netStatus", mNetStatus);
        }
        if (!TextUtils.isEmpty(mChannelId)) {
            segmentation.put("channel", mChannelId);
        }
        if (!TextUtils.isEmpty(paramSeg)) {
            segmentation.put("eventData", paramSeg);
        }
        if (!TextUtils.isEmpty(mExtraId)) {
            segmentation.put("extraId", mExtraId);
        }
        // The constant is turned into a string before the emptiness check, so the check tests its
        // string form.
        if (!TextUtils.isEmpty("" + Constants.ANDROID_TYPE)) {
            segmentation.put("key", "" + Constants.ANDROID_TYPE);
        }
        if (!TextUtils.isEmpty(mUID)) {
            segmentation.put("uid", mUID);
        }
        if (!TextUtils.isEmpty(mServerTimestamp)) {
            segmentation.put("serverTimestamp", mServerTimestamp);
        }
        // For example, mTransid "abc" with mSEQ 3 gives clientTransId "abc.3", while an mSEQ of 0
        // gives plain "abc".
        if (!TextUtils.isEmpty(mTransid)) {
            String clientTransId = mTransid;
            if (mSEQ > 0) {
                clientTransId = clientTransId +"."+ mSEQ;
            }
            segmentation.put("clientTransId", clientTransId);
        }
        LogUtils.i(TAG, "===recordEvent==" + key + "==clientTransId==" + segmentation.get("clientTransId") + "==serverTimestamp==" + mServerTimestamp + "==timeStamp==" + timeStamp + "==did==" + mDeviceID + "==cid==" + mCloudID + "==accessKey==" + mAccessKey + "==networkType==" + mNetworkType +
                "==netStatus==" + mNetStatus + "==channel id==" + mChannelId + "==extra id==" + mExtraId + "==uid==" + mUID + "==eventData==" + paramSeg);
        // Posting needs the sender created by init. Events recorded earlier take the cache branch
        // below.
        if (mStart) {
            postEvent(segmentation);
        } else {
            // Not started yet: keep selected events until init() sends them
            if (allowCache) {
                if (isCacheEvent(key)) {
                    eventQueue.add(segmentation);
                    // init() may have started and drained the queue meanwhile; post the event here
                    // unless the drain has already taken it.
                    if (mStart && eventQueue.remove(segmentation)) {
                        postEvent(segmentation);
                    }
                }
            }

        }


    }

    /**
     * Sends under the fixed event name "HMCPAndroidEvent" with count 1, and the map becomes the
     * event's segmentation object. Exceptions thrown while building or starting the send are
     * logged and swallowed, so recording never fails for the caller.
     */
    private static void postEvent(Map<String, String> segmentation) {
        try {
            httpCountly.postEventData("HMCPAndroidEvent", segmentation, 1);
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
        }
    }

    /**
     * URL-encodes the message as UTF-8 and records it as event "12200" with the result as
     * eventData. If encoding throws, a fixed placeholder text is recorded instead. "12200" is in
     * the cache list, so errors reported before init are queued.
     */
    public static void recordErrorEvent(String errorMsg) {
        try {
            String error = URLEncoder.encode(errorMsg, "utf-8");
            recordEvent("12200", error);
        } catch (Exception e) {
            recordEvent("12200", "URLEncoder.encode.error");
        }

    }

    /**
     * Fixed list of event IDs matched by exact string equality. Only these are queued before init,
     * and a null key matches none of them.
     */
    private static boolean isCacheEvent(String key){
        return  "10012".equals(key)||
                "10039".equals(key)||
                "12011".equals(key)||
                "12012".equals(key)||
                "12013".equals(key)||
                "12014".equals(key)||
                "12015".equals(key)||
                "12016".equals(key)||
                "12017".equals(key)||
                "12018".equals(key)||
                "12019".equals(key)||
                "12020".equals(key)||
                "12021".equals(key)||
                "12024".equals(key)||
                "12025".equals(key)||
                "12026".equals(key)||
                "12027".equals(key)||
                "12028".equals(key)||
                "12029".equals(key)||
                "12030".equals(key)||
                "12031".equals(key)||
                "12032".equals(key)||
                "12033".equals(key)||
                "12034".equals(key)||
                "12035".equals(key)||
                "12036".equals(key)||
                "12039".equals(key)||
                "12040".equals(key)||
                "12041".equals(key)||
                "12060".equals(key)||
                "12061".equals(key)||
                "12062".equals(key)||
                "12065".equals(key)||
                "12064".equals(key)||
                "12046".equals(key)||
                "12063".equals(key)||
                "12078".equals(key)||
                "12084".equals(key)||
                "12080".equals(key)||
                "12081".equals(key)||
                "12082".equals(key)||
                "12072".equals(key)||
                "12073".equals(key)||
                "12088".equals(key)||
                "12089".equals(key)||
                "12090".equals(key)||
                "12050".equals(key)||
                "12083".equals(key)||
                "12074".equals(key)||
                "12075".equals(key)||
                "12120".equals(key)||
                "12121".equals(key)||
                "12122".equals(key)||
                "12044".equals(key)||
                "12085".equals(key)||
                "10021".equals(key)||
                "10022".equals(key)||
                "12049".equals(key)||
                "12086".equals(key)||
                "12087".equals(key)||
                "12045".equals(key)||
                "12091".equals(key)||
                "12076".equals(key)||
                "12077".equals(key)||
                "12053".equals(key)||
                "12054".equals(key)||
                "12055".equals(key)||
                "12200".equals(key)||
                "12299".equals(key)||
                "13002".equals(key)||
                "13005".equals(key)||
                "13006".equals(key)||
                "13003".equals(key)||
                "13007".equals(key)||
                "13008".equals(key)||
                "13004".equals(key)||
                "13009".equals(key)||
                "13010".equals(key)||
                "13011".equals(key)||
                "13012".equals(key)||
                "13013".equals(key)||
                "13014".equals(key)||
                "13015".equals(key)||
                "13016".equals(key);
    }

    /**
     * Drains the queue on a new thread and pauses 50 ms after each event. Each post starts another
     * thread inside HttpCountly, so the pause spaces out the starts of requests, not their
     * completions. poll removes an event before it is posted, which is what lets recordEvent's
     * remove call tell whether the drain already took it. An interrupt only cuts a pause short,
     * and the loop goes on until the queue is empty.
     */
    private static void sendCacheEvent(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!eventQueue.isEmpty()) {
                    Map event = eventQueue.poll();
                    httpCountly.postEventData("HMCPAndroidEvent", event, 1);
                    LogUtils.e(TAG, event.toString());
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

}
