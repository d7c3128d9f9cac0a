package com.veltevio.cloudmachine.ga;

/**
 * What a running script sends back to the script editor (ScriptService.sendCallbackToIDE).
 */
public class CallbackInfo {
}
