package com.veltevio.shadow;

import android.content.Context;

import com.veltevio.cloudmachine.util.AppContext;

/**
 * The app hosting the shadow client: its context, for the native bridge.
 */
public class ShadowHost {
    private static final ShadowHost INSTANCE = new ShadowHost();

    public static ShadowHost getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContext.getContext();
    }
}
