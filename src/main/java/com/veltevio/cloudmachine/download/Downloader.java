/*
 * Streams an HTTP response into a file, resuming a partial download when the server honours a byte
 * range, and reports progress after each buffer through an optional callback. The boolean overload
 * wraps the full version and turns its returned exception into success or failure. The full
 * version never throws; it hands back whatever exception it caught.
 */
package com.veltevio.cloudmachine.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file over HTTP, on the calling thread.
 */
public class Downloader {
    private static final int TIMEOUT_MS = 15000;

    public static boolean download(String url, String path) {
        // Offset 0 sends no Range header and a null callback skips progress reports; success is a
        // null result.
        return download(url, path, 0, null) == null;
    }

    /**
     * With downloadedLength > 0 the rest is asked for from that offset and appended, when the server
     * answers with a range; otherwise the file is written anew. Returns null on success, else the error.
     */
    public static Exception download(String url, String path, int downloadedLength, DownloadListener.ProgressCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (downloadedLength > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
            }
            int code = connection.getResponseCode();
            // Any other status returns an error before the file is opened, so an existing partial
            // file stays as it was.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return new IOException("HTTP " + code + " for " + url);
            }
            // Only a 206 answer appends; a 200 means the whole body came, so counting restarts at
            // 0 and the file is truncated. Example: resume at 1000, answer 206 with Content-Length
            // 500, max 1500; an unknown length gives max -1, which turns progress reports off.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            int done = append ? downloadedLength : 0;
            int length = connection.getContentLength();
            int max = length < 0 ? -1 : done + length;
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (callback != null && max > 0) {
                        callback.onProgress(max, done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return null;
        } catch (Exception e) {
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
