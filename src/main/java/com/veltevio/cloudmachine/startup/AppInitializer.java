package com.veltevio.cloudmachine.startup;

import android.app.Application;

/**
 * The application from its first moment (FlamingoApp.attachBaseContext), before its onCreate runs
 * InitManager: code run in between (content providers, static set-up) reaches it through AppContext.
 */
public class AppInitializer {
    private static Application application;

    public static void attach(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
