/*
 * Listener that ShareParams carries for reporting a share's outcome as a ShareResult.
 */
package com.veltevio.cloudmachine.share.model;

public interface ShareCallback {
    void onResult(ShareResult result);
}
