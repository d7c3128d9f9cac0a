/*
 * Application entry point. AppInitializer is attached once the base context exists, the full
 * startup sequence runs in InitManager.init during onCreate, and configuration changes are
 * forwarded to the ComponentManager singleton.
 */
package com.veltevio.cloudmachine;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.startup.AppInitializer;

public class FlamingoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        InitManager.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.attach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ComponentManager.getInstance().onConfigurationChanged(newConfig);
    }
}
