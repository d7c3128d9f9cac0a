/*
 * Logs the message of any uncaught throwable, then hands the thread and throwable to the handler
 * captured at construction. A throwable without a message is logged as "null".
 */
package com.veltevio.cloudmachine;

import com.veltevio.cloudmachine.log.Logger;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public GlobalExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.log("GlobalExceptionHandler", "" + e.getMessage());
        defaultHandler.uncaughtException(t, e);
    }
}
