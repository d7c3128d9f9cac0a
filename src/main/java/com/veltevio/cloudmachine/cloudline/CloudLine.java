/*
 * Abstract description of one cloud-device line: it holds the order flag, device id, app and
 * package names, token, whitelisted packages and a test flag, plus a Listener for release, entry,
 * hang-up and error callbacks. Each subclass names its line type through resolveType, and the
 * constructor stores that result in type.
 */
package com.veltevio.cloudmachine.cloudline;

import java.util.List;

public abstract class CloudLine {
    public boolean newOrder = false;
    public long deviceId = 0;
    public LineType type;
    public String appName = "";
    public String packageName = "";
    public String token = "";
    public List<String> whiteListPackages;
    public boolean testEnter;

    public Listener listener;

    public CloudLine(boolean newOrder, long deviceId, String appName, String packageName, String token, List<String> whiteListPackages, boolean testEnter, Listener listener) {
        this.newOrder = newOrder;
        this.deviceId = deviceId;
        this.appName = appName;
        this.packageName = packageName;
        this.token = token;
        this.testEnter = testEnter;
        this.listener = listener;
        // Runs during construction, before whiteListPackages is set and before subclass fields are
        // initialized. Implementations must not read them.
        this.type = resolveType();
        this.whiteListPackages = whiteListPackages;
    }

    /**
     * The result is stored once in type, so later changes to subclass state do not update it.
     */
    public abstract LineType resolveType();

    public interface Listener {
        void onRelease();

        void onEnterFailed(long deviceId, int errorCode);

        void onUnfinishedHangUp();

        void onEntered(boolean newOrder);

        void onError(int errorCode, String errorMessage);
    }

    public enum LineType {
        LONGJINGYUN,
        HAIMAYUN
    }
}
