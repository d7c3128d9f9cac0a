/*
 * A ShareAction that only writes a log line and opens no share app.
 */
package com.veltevio.cloudmachine.share.model;

import com.veltevio.cloudmachine.log.Logger;

public class ShareNothingAction implements ShareAction {
    @Override
    public void execute() {
        Logger.log("ShareNone", "Share Nothings");
    }
}
