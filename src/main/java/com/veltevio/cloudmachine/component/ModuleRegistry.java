package com.veltevio.cloudmachine.component;

import com.veltevio.cloudmachine.floatview.FloatViewProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The float view factories DialogManager asks, in the order they were registered.
 */
public class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final List<FloatViewProvider> providers = new CopyOnWriteArrayList<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(FloatViewProvider provider) {
        providers.add(provider);
    }

    public List<FloatViewProvider> getProviders() {
        return providers;
    }
}
