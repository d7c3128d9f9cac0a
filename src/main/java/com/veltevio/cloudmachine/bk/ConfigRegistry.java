/*
 * Holds one shared set of four PhoneParams providers, a callback, screen width and height, and x/y
 * offsets, reached through a lazily created process-wide instance. Callers get it with
 * getInstance, fill it through init, then read the providers and sizes back through the getters.
 * Until init runs, the getters return null providers and zero sizes. Each provider interface hands
 * back a PhoneParams; Callback declares no methods and has no getter.
 */
package com.veltevio.cloudmachine.bk;

public class ConfigRegistry {

    public interface ConfigProvider {
        PhoneParams provide();
    }

    public interface ControlProvider {
        PhoneParams provide();
    }


    public interface DefaultProvider {
        PhoneParams provide();
    }

    public interface ExitProvider {
        PhoneParams provide();
    }

    public interface Callback {
    }

    private ConfigProvider config;
    private ControlProvider control;
    private DefaultProvider defaults;
    private Callback callback;
    private ExitProvider exit;

    private int width;

    private int height;
    private int offsetX;
    private int offsetY;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ConfigRegistry instance;

    public static ConfigRegistry getInstance() {
        if (instance == null) {
            synchronized (ConfigRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new ConfigRegistry();
                }
            }
        }
        return instance;
    }

    public void init(ConfigProvider config, ControlProvider control, DefaultProvider defaults, Callback callback, ExitProvider exit, int width, int height) {
        // The short form sets both offsets to -1.
        init(config, control, defaults, callback, exit, width, height, -1, -1);
    }

    /**
     * Every call replaces all nine values, nulls included, so a later init drops everything an
     * earlier one stored.
     */
    public void init(ConfigProvider config, ControlProvider control, DefaultProvider defaults, Callback callback, ExitProvider exit, int width, int height, int offsetX, int offsetY) {
        this.config = config;
        this.control = control;
        this.defaults = defaults;
        this.callback = callback;
        this.exit = exit;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public ConfigProvider getConfig() {
        return config;
    }

    public ControlProvider getControl() {
        return control;
    }

    public DefaultProvider getDefaults() {
        return defaults;
    }

    public ExitProvider getExit() {
        return exit;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
