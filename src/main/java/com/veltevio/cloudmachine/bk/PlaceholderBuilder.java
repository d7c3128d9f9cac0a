/*
 * Keeps one shared style for the blank placeholders: an enabled flag and title, message, button
 * and background colours. Each setter stores its value on the single instance and returns it, so
 * calls can be chained, e.g. getInstance().setEnabled(true).setTitleColor(c). A field left unset
 * keeps its Java default (false or 0).
 */
package com.veltevio.cloudmachine.bk;

/**
 * The style of the app's blank placeholders (no data, no network): set once at start (InitManager).
 */
public class PlaceholderBuilder {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PlaceholderBuilder INSTANCE = new PlaceholderBuilder();

    private boolean enabled;
    private int titleColor;
    private int messageColor;
    private int buttonColor;
    private int backgroundColor;

    public static PlaceholderBuilder getInstance() {
        return INSTANCE;
    }

    public PlaceholderBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PlaceholderBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public PlaceholderBuilder setMessageColor(int color) {
        messageColor = color;
        return this;
    }

    public PlaceholderBuilder setButtonColor(int color) {
        buttonColor = color;
        return this;
    }

    public PlaceholderBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }
}
