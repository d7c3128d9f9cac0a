package com.veltevio.cloudmachine.script2;

import com.veltevio.cloudmachine.ga.ScriptService;

/**
 * The script runner of the shell server (RuntimeMode.SHELL_SERVER). The app has no shell server, so
 * there is no client: ScriptRuntimeManager.getScriptService gives null in that mode.
 */
public class ShellScriptClient {

    public static ScriptService getInstance() {
        return null;
    }
}
