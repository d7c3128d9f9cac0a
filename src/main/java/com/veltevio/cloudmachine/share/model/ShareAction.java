/*
 * Entry point of one share target; execute() starts sharing to that target.
 */
package com.veltevio.cloudmachine.share.model;

public interface ShareAction{
    void execute();
}
