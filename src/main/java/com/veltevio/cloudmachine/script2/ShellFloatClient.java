package com.veltevio.cloudmachine.script2;

import com.veltevio.cloudmachine.ga.FloatService;

/**
 * The float service of the shell server (RuntimeMode.SHELL_SERVER). The app has no shell server, so
 * there is no client: ScriptRuntimeManager.getFloatService gives null in that mode.
 */
public class ShellFloatClient {

    public static FloatService getInstance() {
        return null;
    }
}
