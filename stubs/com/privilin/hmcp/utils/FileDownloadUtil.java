// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): fetches a picture URL into the app's cache; DataUtils then maps the URL to the file's path.
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadUtil {
    /**
     * true when the picture is already here. Otherwise the download starts on a new thread and
     * false is returned; a later call gives true once it has finished.
     */
    public boolean downloadImage(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final DataUtils data = DataUtils.getSharedInstance(context);
        String path = data.getPreferences(url, "");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return true;
        }
        final File file = new File(new File(context.getCacheDir(), "hmcp_images"), CryptoUtils.md5(url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    data.putPreferences(url, file.getPath());
                } catch (Exception e) {
                    LogUtils.e("FileDownloadUtil", "download " + url, e);
                    file.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
        return false;
    }
}
