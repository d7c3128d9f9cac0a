package com.veltevio.cloudmachine.script2;

import com.veltevio.cloudmachine.ga.BinderPool;

/**
 * Hands out the script host's binder pool. The script host (the ":script" process with its
 * ScriptServiceImpl) is not part of this app, so there is no pool: callers get null and skip it.
 */
public class BinderContentProvider {

    public static BinderPool getScriptService() {
        return null;
    }
}
