package com.veltevio.cloudmachine.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the app's protobuf requests: an HTTP POST of the request bytes to the service's URL (the
 * AppConfig2 *_SERVICE URLs and the other server URLs of the config classes) on a background thread.
 * The reply is read by the decoders registered with network.RequestManager and handed to the
 * NetCallback on the main thread, with one of the codes below.
 */
public class NetManager {
    /** The reply was read and decoded: onSuccess. */
    public static final int CODE_OK = 1000;
    /** The server refused the request's account (HTTP 401): the login has expired. */
    public static final int CODE_LOGIN_EXPIRED = 1001;
    /** The reply could not be read as a reply of any registered decoder. */
    public static final int CODE_BAD_REPLY = 1003;
    /** The server could not be reached or the connection broke off. */
    public static final int CODE_NO_NETWORK = 1005;
    // Any other HTTP status than 200 is handed on as the code itself (e.g. 404, 500).

    private static final int TIMEOUT_MS = 15000;
    private static final NetManager INSTANCE = new NetManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastRequestId = new AtomicInteger();
    private final Map<Integer, String> requestNames = new ConcurrentHashMap<>();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts an Envelope request; the reply's header.command picks its decoder. Returns false, and the
     * callback hears nothing, when there is no URL or no network to send it on.
     */
    public boolean sendRequest(String service, byte[] body, NetCallback callback) {
        return send(service, body, null, callback);
    }

    /**
     * Posts a named request (its message carries the RequestHead from newRequestId's id); the reply
     * is that request's bare reply message, read by the decoders under the request's name.
     */
    public boolean sendTrackedRequest(String service, byte[] body, NetCallback callback, int requestId) {
        return send(service, body, requestNames.remove(requestId), callback);
    }

    /** A new request id for a named request (e.g. "REQUEST_UPDATE"), kept with its name. */
    public int newRequestId(String name) {
        int id = lastRequestId.incrementAndGet();
        requestNames.put(id, name);
        return id;
    }

    private boolean send(final String url, final byte[] body, final String requestName, final NetCallback callback) {
        if (TextUtils.isEmpty(url) || !isNetworkConnected()) {
            return false;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Response response = post(url, body, requestName);
                if (callback == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code == CODE_OK) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response);
                        }
                    }
                });
            }
        });
        return true;
    }

    private Response post(String url, byte[] body, String requestName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return ResponseHandler.response(CODE_LOGIN_EXPIRED, null);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.error("NetManager", url + " answered HTTP " + status);
                return ResponseHandler.response(status, null);
            }
            return ResponseHandler.handle(readAll(connection.getInputStream()), requestName);
        } catch (IOException e) {
            Logger.error("NetManager", url + " failed: " + e);
            return ResponseHandler.response(CODE_NO_NETWORK, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static boolean isNetworkConnected() {
        Context context = AppContext.getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
