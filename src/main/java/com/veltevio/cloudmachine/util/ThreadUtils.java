package com.veltevio.cloudmachine.util;

public class ThreadUtils {
    /**
     * Sleeps the calling thread; an interrupt ends the sleep early and is kept on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
