package com.veltevio.cloudmachine.cloudline;

/**
 * Holds the line of the machine being entered: the launcher stores it just before it starts the
 * play screen, which reads it back instead of taking it from the intent.
 */
public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    private CloudLine line;

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public void setLine(CloudLine line) {
        this.line = line;
    }

    public CloudLine getLine() {
        return line;
    }
}
