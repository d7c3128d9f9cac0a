package com.veltevio.cloudmachine.time;

/**
 * The time the app reads, in milliseconds.
 */
public class Clock {
    public static long now() {
        return System.currentTimeMillis();
    }
}
