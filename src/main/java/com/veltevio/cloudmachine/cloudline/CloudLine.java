package com.veltevio.cloudmachine.cloudline;

import java.util.List;

/**
 * Base for a cloud connection line. Subclasses supply the line type.
 */
public abstract class CloudLine {
    public boolean connected = false;
    public long timeout = 0;
    public LineType type;
    public String primaryUrl = "";
    public String secondaryUrl = "";
    public String accessKey = "";
    public List<String> nodes;
    public boolean enabled;

    public Listener listener;

    public CloudLine(boolean connected, long timeout, String primaryUrl, String secondaryUrl, String accessKey, List<String> nodes, boolean enabled, Listener listener) {
        this.connected = connected;
        this.timeout = timeout;
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        this.accessKey = accessKey;
        this.enabled = enabled;
        this.listener = listener;
        // Runs during construction, before nodes is set and before subclass fields are
        // initialized. Implementations must not read them.
        this.type = resolveType();
        this.nodes = nodes;
    }

    public abstract LineType resolveType();

    public interface Listener {
        void onStart();

        void onProgress(long elapsedTime, int retryTime);

        void onStop();

        void onResult(boolean success);

        void onError(int errorCode, String errorMessage);
    }

    public enum LineType {
        LONGJINGYUN,
        HAIMAYUN
    }
}
