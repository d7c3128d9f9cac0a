package com.veltevio.cloudmachine.script2;

/**
 * The keys under which the script host's binder pool keeps its clients' binders.
 */
public class ScriptServiceImpl {

    public static String getScriptClientKey() {
        return "script_client";
    }

    public static String getFloatClientKey() {
        return "float_client";
    }
}
