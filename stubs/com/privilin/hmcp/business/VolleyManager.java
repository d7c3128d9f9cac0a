// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the cloud API's HTTP client: POSTs a bean as JSON (fastjson) with HttpURLConnection on a background thread and answers the listener on the main thread. Fixed hosts follow the "cloudmachine.server.host" setting (standin.ServerHost).
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.ServerHost;

public class VolleyManager {
    private static final String TAG = "VolleyManager";
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean responseFlag;
    private String url;

    public VolleyManager(Context context) {
    }

    /** true: each reply reaches the listener; false: requests are sent and their replies dropped. */
    public void setResponseFlag(boolean flag) {
        responseFlag = flag;
    }

    public void setURL(String url) {
        this.url = ServerHost.redirect(url);
    }

    /** A 2xx reply is parsed into resultClass (null for an empty body); anything else is an error. */
    public void postRequest(Object body, final Class<? extends BaseResult> resultClass, final OnVolleyListener listener) {
        final String target = url;
        final String json = JSON.toJSONString(body);
        final boolean reply = responseFlag;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        answer(reply, listener, null, code, "HTTP " + code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    String text = bytes.toString("UTF-8");
                    answer(reply, listener, text.trim().isEmpty() ? null : JSON.parseObject(text, resultClass), 0, null);
                } catch (Exception e) {
                    LogUtils.e(TAG, "POST " + target, e);
                    answer(reply, listener, null, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void answer(boolean reply, final OnVolleyListener listener, final BaseResult result,
                        final int errorCode, final String errorMessage) {
        if (!reply || listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorMessage == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
