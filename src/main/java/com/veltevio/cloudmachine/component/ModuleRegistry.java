package com.veltevio.cloudmachine.component;

import com.veltevio.cloudmachine.floatview.FloatViewProvider;
import com.veltevio.cloudmachine.network.RequestManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The float view factories DialogManager asks, in the order they were registered; one of each class
 * (the app's start registers its factories again when the app is created again, e.g. in tests).
 */
public class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final List<FloatViewProvider> providers = new CopyOnWriteArrayList<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(FloatViewProvider provider) {
        RequestManager.putOnce(providers, provider);
    }

    public List<FloatViewProvider> getProviders() {
        return providers;
    }
}
