package com.veltevio.cloudmachine.net;

/**
 * What a request's sender hears back, on the main thread: onSuccess with a reply that was read and
 * decoded (code {@link NetManager#CODE_OK}), onFailure with any other result (see NetManager's codes).
 */
public interface NetCallback {
    void onSuccess(Response response);

    void onFailure(Response response);

    void onProgress(int current, int total);
}
