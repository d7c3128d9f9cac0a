package com.veltevio.cloudmachine.ga;

/**
 * Receives the screenshot a script asked for (ScriptService.takeScreenShot).
 */
public interface ScreenShotCallback {
}
